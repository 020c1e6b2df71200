/*
 * Sends two clock-card requests through the base ViewModel's doPost and reports each result to the
 * attached view. getWorkCardInfo posts only the token, turns the reply into CardData and passes it
 * to a RefreshItemView. cardAdd fills in the device id, posts the clock-in fields and tells a
 * CardAddView whether it worked. Each method casts baseView to the view type it needs, so the
 * screen that owns this ViewModel must implement that interface before the method is called.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import android.os.Build
import com.dalrerel.cloudcoach.checkwork.model.CardAddData
import com.dalrerel.cloudcoach.checkwork.model.CardData
import com.dalrerel.cloudcoach.checkwork.view.CardAddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.MobileInfoUtil
import java.util.HashMap

class CheckWorkViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Remote method names passed to doPost: this one fetches the card view, card_add_method
     * submits a clock-in.
     */
    private val method = "pp.clock.card_view"
    private val card_add_method = "pp.clock.card_add"

    private val deviceId: String
        get() = "" + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10

    /**
     * If doPost returns null, the safe-call chain stops, so nothing is subscribed and the view
     * gets neither callback.
     */
    fun getWorkCardInfo() {

        val jsonObject: HashMap<String, String?> = hashMapOf()
        jsonObject.put("token", token)

        // This is an unchecked cast, so a baseView that is not a RefreshItemView throws
        // ClassCastException before any request is sent.
        val view: RefreshItemView<CardData> = baseView as RefreshItemView<CardData>
        doPost(method, JSONExtension.toJSONString(jsonObject))?.map {
            // The reply object is serialized back to JSON and parsed again, which converts the
            // generic response into CardData.
            JSONExtension.parseObject(JSONExtension.toJSONString(it), CardData::class.java)
        }?.subscribe(object : RxSubscriber<CardData>() {
            override fun _onNext(t: CardData?) {
                view.refreshComplete(t)
            }
            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })

    }

    fun cardAdd(cardAddData: CardAddData) {

        val hashParams: HashMap<String, String?> = hashMapOf()
        // The id is written onto the caller's CardAddData object, so the caller sees the new
        // device value after this call.
        cardAddData.device = MobileInfoUtil.getId()

        hashParams.put("token", this.token)
        // toString() on a null value gives the text "null", so a missing field is sent as that
        // string rather than left out.
        hashParams.put("is_site", cardAddData.is_site.toString())
        hashParams.put("site_str", cardAddData.site_str.toString())
        hashParams.put("latitude", cardAddData.latitude.toString())
        hashParams.put("longitude", cardAddData.longitude.toString())
        hashParams.put("device", cardAddData.device.toString())

        val view = baseView as CardAddView


        doPost(card_add_method, JSONExtension.toJSONString(hashParams))?.map {
            // The reply is only turned into a string and its content is never read, so any onNext
            // counts as success.
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onAddSuccess()
            }

            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }

        })
    }
}
