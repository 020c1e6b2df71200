/*
 * Adds or saves a task. It puts the token into the caller's map, posts the map as JSON to
 * SAVE_METHOD, and turns the reply back into a JSON string for WeekAddSaveSubscriber.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.weekly.view.SaveView

import java.util.HashMap

class WeekAddViewModel(baseView: BaseView) : ViewModel(baseView) {

    fun save(data: HashMap<String, Any>) {
        // This changes the caller's map and overwrites any token key already in it.
        data["token"] = getToken()
        // The base view must implement SaveView, or this cast throws.
        val baseView = getBaseView() as SaveView
        val post = doPost(SAVE_METHOD, JSONExtension.toJSONString(data))
        // If doPost returns null, nothing is subscribed and no callback reaches the view.
        post?.map {
            JSONExtension.toJSONString(it)

        }?.subscribe(WeekAddSaveSubscriber(baseView))
    }

    companion object {

        const val SAVE_METHOD = "pp.task.task_add_or_save"

    }

}
