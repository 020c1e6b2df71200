/*
 * Drives a teacher rating screen through two independent requests. loadTags fetches a teacher's
 * tags and turns them into display labels, and commitScore posts a score with the chosen tags and
 * free text. Both put the token in a map, serialize it to JSON for doPost and report to a
 * CommitScoreView through RxSubscriber callbacks. No state is kept between calls.
 */
package com.dalrerel.cloudcoach.coach.viewmodel

import com.dalrerel.cloudcoach.coach.view.CommitScoreView
import com.dalrerel.cloudcoach.comm.model.TeacherTag
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

class CommitScoreViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        //pp.consult.teacher_value
        var TAGS_METHOD = "pp.consult.teacher_value"

        //pp.consult.teacher_score
        var COMMIT_SCORE_METHOD = "pp.consult.teacher_score"
    }


    fun loadTags(id: String?) {
        val hashMap = HashMap<String, Any?>()
        hashMap["token"] = getToken()
        // When id is null the teacher_id key is left out entirely rather than sent as null.
        if (id != null) {
            hashMap["teacher_id"] = id
        }

        val view = getView() as CommitScoreView
        doPost(TAGS_METHOD, JSONExtension.toJSONString(hashMap))?.flatMap {
            // The response is re-serialized to JSON and parsed as a TeacherTag array, which turns
            // the generic value from doPost into typed objects.
            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), TeacherTag::class.java))
        }?.flatMap {
            val tags = ArrayList<String>()
            // Each label is the name followed by the count in parentheses: name "Patient" with
            // count 3 gives "Patient(3)". A null list yields an empty label list.
            it?.forEach { tag -> tags.add("" + tag.name + "(" + tag.count + ")") }
            Observable.just(tags)
        }?.subscribe(object : RxSubscriber<List<String>>() {
            override fun _onNext(t: List<String>) {
                // Copied into a mutable list before it is handed to the view.
                view.onLoadTagSuccess(t.toMutableList())
            }

            override fun _onError(msg: String) {
                view.onLoadTagFail(msg)
            }
        })

    }

    fun commitScore(teacherId: String?, consultId: String?, score: Float?, tags: List<String>?, otherInfo: String?) {
        val hashMap = HashMap<String, Any?>()
        hashMap["token"] = getToken()
        // Null arguments are replaced with defaults (empty strings, score 0, an empty tag list),
        // so every key is always present in the request.
        hashMap["consult_id"] = consultId ?: ""
        hashMap["teacher_id"] = teacherId ?: ""
        hashMap["fen"] = score ?: 0
        hashMap["value"] = tags ?: ArrayList<String>()
        hashMap["other_value"] = otherInfo ?: ""

        val view = getView() as CommitScoreView
        doPost(COMMIT_SCORE_METHOD, JSONExtension.toJSONString(hashMap))?.flatMap {
            // The response is only re-serialized and never inspected, so any emitted value is
            // reported as success.
            Observable.just(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                view.onCommitSuccess()
            }

            override fun _onError(msg: String) {
                view.onCommitFail(msg)
            }

        })
    }

}
