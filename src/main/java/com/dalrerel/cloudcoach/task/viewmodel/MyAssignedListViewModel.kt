/*
 * Reuses TaskListViewModel's list loading and supplies only the server method name it calls.
 */
package com.dalrerel.cloudcoach.task.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class MyAssignedListViewModel(baseView: BaseView) :TaskListViewModel(baseView){

    override fun getMethod():String{
        return "pp.apptask.my_dis_task"
    }

}
