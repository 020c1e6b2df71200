package com.dalrerel.cloudcoach.comm.view

interface SetSearchEditTextView:BaseView {
    /**
     * This is the only callback and there is no failure path; name may be null.
     */
    fun setSearchEditText(name:String?)
}
