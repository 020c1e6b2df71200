/*
 * Sends requests to server methods, named by the constants in the companion object, and reports
 * each result to the screen held in baseView. Every request body is a JSON map that includes the
 * session token from getToken. Each public method first casts baseView to the one view interface
 * it reports to, so the attached view must implement that interface. Replies reach the view either
 * as a list parsed from the response or as the response's toString text, through the success or
 * failure callback of that interface. When doPost or doPostNoDialog returns null, the safe calls
 * skip subscribing, so no callback runs.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.weekly.view.SaveView
import com.dalrerel.cloudcoach.weekly.view.WeeklyAnswerView
import com.dalrerel.cloudcoach.weekly.view.WeeklyGoOnView
import com.dalrerel.cloudcoach.weekly.view.WeeklyQuestionView
import com.dalrerel.cloudcoach.weekly.view.WeeklyShareView

import io.reactivex.rxjava3.core.Observable

class WeeklyAiViewModel (baseView: BaseView): ViewModel(baseView){

    /**
     * Builds a body holding only the token. The response is written back out to JSON and parsed as
     * an array, so any response that serializes as a JSON array is turned into a list.
     */
    fun getFiveQuestionData(){
        var data = HashMap<String, Any?>()
        data["token"] = getToken()
        val view = baseView as WeeklyQuestionView
        doPostNoDialog(GET_FIVE_QUESTIOON_DATA,
            JSONExtension.toJSONString(data))?.map{
            JSONExtension.parseArray(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<Any>() {
            override fun _onNext(model: Any) {
                // Depends on JSONExtension.parseArray yielding an ArrayList, since the value typed
                // Any is cast to one here.
                view.onQuestionSuccess(model as ArrayList<Any?>)
            }

            override fun _onError(msg: String) {
                view.onQuestionFail(msg)
            }
        })
    }

    /**
     * Writes the token into the caller's map itself, replacing any "token" entry already there,
     * before the map is serialized.
     */
    fun getVisitSuggestData(data: HashMap<String, Any?>){
        data["token"] = getToken()
        val view = baseView as SaveView
        // The flatMap turns each response into a single string with Observable.just, so the view
        // gets t.toString() rather than a parsed object.
        doPost(VISIT_AI_METHOD,
            JSONExtension.toJSONString(data))?.flatMap { t ->
            Observable.just(t.toString())
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(model: String) {
                view.onSaveSuccess(model)
            }

            override fun _onError(msg: String) {
                view.onSaveFail(msg)
            }
        })
    }

    /**
     * Same flow as getVisitSuggestData, except the request goes to RECOMMEND_AI_METHOD.
     */
    fun getRecommendSuggestData(data: HashMap<String, Any?>){
        data["token"] = getToken()
        val view = baseView as SaveView
        doPost(RECOMMEND_AI_METHOD,
            JSONExtension.toJSONString(data))?.flatMap { t ->
            Observable.just(t.toString())
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(model: String) {
                view.onSaveSuccess(model)
            }

            override fun _onError(msg: String) {
                view.onSaveFail(msg)
            }
        })
    }

    /**
     * Same flow as getVisitSuggestData, except the request goes to GET_PROJECT_AI_METHOD.
     */
    fun getProjectAiSuggestData(data: HashMap<String, Any?>){
        data["token"] = getToken()
        val view = baseView as SaveView
        doPost(GET_PROJECT_AI_METHOD,
            JSONExtension.toJSONString(data))?.flatMap { t ->
            Observable.just(t.toString())
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(model: String) {
                view.onSaveSuccess(model)
            }

            override fun _onError(msg: String) {
                view.onSaveFail(msg)
            }
        })
    }

    /**
     * The in-projected value type lets callers pass a map such as MutableMap<String, Any>, which
     * can still accept the String token.
     */
    fun getSuggestData(data: MutableMap<String, in String>){
        data["token"] = getToken()
        val view = baseView as SaveView
        doPost(WEEKLY_AI_METHOD,
            JSONExtension.toJSONString(data))?.flatMap { t ->
            Observable.just(t.toString())
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(model: String) {
                view.onSaveSuccess(model)
            }

            override fun _onError(msg: String) {
                view.onSaveFail(msg)
            }
        })
    }

    /**
     * Sends the token plus the given text to GUESS_METHOD and gives the parsed list to
     * WeeklyAnswerView.
     */
    fun getGuesstData(text: String){
        var data = HashMap<String, Any?>()
        data["token"] = getToken()
        data["text"] = text
        val view = baseView as WeeklyAnswerView
        doPostNoDialog(GUESS_METHOD,
            JSONExtension.toJSONString(data))?.map{
            JSONExtension.parseArray(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<Any>() {
            override fun _onNext(model: Any) {
                view.onAnswerSuccess(model as ArrayList<Any?>)
            }

            override fun _onError(msg: String) {
                view.onAnswerFail(msg)
            }
        })
    }

    /**
     * Sends the same body to the same method as getGuesstData and reports the same way. The only
     * difference is that it calls doPost instead of doPostNoDialog.
     */
    fun refreshGuesstData(text: String){
        var data = HashMap<String, Any?>()
        data["token"] = getToken()
        data["text"] = text
        val view = baseView as WeeklyAnswerView
        doPost(GUESS_METHOD,
            JSONExtension.toJSONString(data))?.map{
            JSONExtension.parseArray(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<Any>() {
            override fun _onNext(model: Any) {
                view.onAnswerSuccess(model as ArrayList<Any?>)
            }

            override fun _onError(msg: String) {
                view.onAnswerFail(msg)
            }
        })
    }

    /**
     * Posts the caller's map, with the token added, to ANSWER_METHOD and gives the response text
     * to WeeklyGoOnView.
     */
    fun getAnwserData(data: MutableMap<String, in String>){
        data["token"] = getToken()
        val view = baseView as WeeklyGoOnView
        doPost(ANSWER_METHOD,
            JSONExtension.toJSONString(data))?.flatMap { t ->
            Observable.just(t.toString())
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(model: String) {
                view.onWeeklySuccess(model)
            }

            override fun _onError(msg: String) {
                view.onWeeklyFail(msg)
            }
        })
    }

    /**
     * The server method comes from the url argument rather than a constant, and results go to the
     * same WeeklyGoOnView callbacks used by getAnwserData.
     */
    fun getTryDownLoadQuestionData(data: HashMap<String, Any?>,url:String){
        data["token"] = getToken()
        val view = baseView as WeeklyGoOnView
        doPost(url,
            JSONExtension.toJSONString(data))?.flatMap {
            Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(model: String) {
                view.onWeeklySuccess(model)
            }

            override fun _onError(msg: String) {
                view.onWeeklyFail(msg)
            }
        })
    }

    /**
     * Posts the caller's map, with the token added, to SHARE_MESSAGE and reports the response text
     * or the error message to WeeklyShareView.
     */
    fun shareMessage(data: MutableMap<String, in String>){
        data["token"] = getToken()
        val view = baseView as WeeklyShareView
        doPost(SHARE_MESSAGE,
            JSONExtension.toJSONString(data))?.flatMap {
            Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(model: String) {
                view.onShareSuccess(model)
            }

            override fun _onError(msg: String) {
                view.onShareFail(msg)
            }
        })
    }

    /**
     * These strings are passed as the first argument of doPost or doPostNoDialog to pick the
     * server method. Their exact case is kept as written, for example "pp.VisitAi" next to
     * "pp.visitAi".
     */
    companion object {
        const val GUESS_METHOD = "pp.commonAi.guess"
        const val ANSWER_METHOD = "pp.commonAi.get_guess_answer"
        const val GET_FIVE_QUESTIOON_DATA = "pp.visitAi.get_question"
        const val WEEKLY_AI_METHOD = "pp.weeklyAi.suggest"
        const val VISIT_AI_METHOD = "pp.VisitAi.get_suggest"
        const val RECOMMEND_AI_METHOD = "pp.recommendAi.get_suggest"
        const val GET_PROJECT_AI_METHOD = "pp.projectAi.suggest"
        const val SHARE_MESSAGE = "pp.commonAi.transfer_message"
    }
}
