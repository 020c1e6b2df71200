/*
 * Callbacks for a query that returns a CoachDetail on success or a nullable message on failure.
 */
package com.dalrerel.cloudcoach.coach.view

import com.dalrerel.cloudcoach.coach.model.CoachDetail
import com.dalrerel.cloudcoach.comm.view.BaseView

interface QueryCoachCanCancelView : BaseView {
  fun onQuerySuccess(t: CoachDetail?)
  fun onQueryFail(t: String?)

}
