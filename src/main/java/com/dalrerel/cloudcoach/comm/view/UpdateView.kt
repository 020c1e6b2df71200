/*
 * Joins BaseView with the update callbacks from ViewCallbacks into one view contract.
 */
package com.dalrerel.cloudcoach.comm.view

interface UpdateView : BaseView, ViewCallbacks.UpdateView {

}
