/*
 * Callbacks a coaching-detail screen implements to receive the results of loading a detail, of
 * cancelling, and of a status change.
 */
package com.dalrerel.cloudcoach.coach.view

import com.dalrerel.cloudcoach.coach.model.CoachDetail
import com.dalrerel.cloudcoach.comm.view.BaseView

interface CoachDetailView : BaseView {

  /**
   * The detail is nullable even on success.
   */
  fun onLoadDetailSuccess(coachDetail: CoachDetail?)

  fun onLoadDetailFail(t: String?)

  fun onCancelSuccess()

  fun onStatusChange(id: String?)
}
