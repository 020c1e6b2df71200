/*
 * Drives the visit detail screen. It loads detail and edit data, deletes or reopens a visit after
 * a yes/no dialog, sets the bottom bar's visibility and opens the completion screen. Each request
 * builds a map of the token and the visit id, with an empty string for null. It posts the map as
 * JSON, turns the response back into JSON and either parses it or passes the string on. Loads
 * report through RefreshItemView, while delete and reopen report through DelView, so the attached
 * view must implement whichever interface the called method casts to.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitCompleteActivity
import com.dalrerel.cloudcoach.visit.model.VisitDetailEntity
import com.dalrerel.cloudcoach.visit.model.VisitEditInfoEntity
import org.greenrobot.eventbus.EventBus

class VisitDetailViewModel(baseView: BaseView) : ViewModel(baseView) {
    fun loadData(visitId: String?) {
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token
        // The key is "id" for the load calls but "visitid" for delete and reopen.
        params["id"] = visitId?:""
        val view = baseView as RefreshItemView<VisitDetailEntity>
        doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(params))
            ?.map { s: Any? ->
                val ss = JSONExtension.toJSONString(s)
                Log.d("*****************", ss)
                JSONExtension.parseObject(ss, VisitDetailEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<VisitDetailEntity?>() {
                override fun _onNext(t: VisitDetailEntity?) {
                    // Writes the requested id onto the parsed detail; a null result passes through
                    // unchanged.
                    t?.id = visitId
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    fun deleteVisit(visitId: String?) {
        // Throws if the view model has no context; the dialog asks the user to confirm the delete.
        AlertDialog.Builder(context!!)
            .setTitle("温馨提示")
            .setMessage("确定要删除吗？")
            .setPositiveButton("是", DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int -> doDelete(visitId) })
            .setNegativeButton("否", DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int -> })
            .create().show()
    }

    fun reopenVisit(visitId: String?) {
        // Same confirmation pattern as deleteVisit; the reopen request is sent only when the user
        // picks yes.
        AlertDialog.Builder(context!!)
            .setTitle("温馨提示")
            .setMessage("确认要重新打开该拜访吗？")
            .setPositiveButton("是", DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> doReopen(visitId) })
            .setNegativeButton("否", null)
            .create().show()
    }

    private fun doReopen(visitId: String?) {
        // Shows the loading dialog before posting; nothing in this method hides it again.
        LoadingDialog.getInstance(context).show()
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token
        params["visitid"] = visitId?:""
        val view = baseView as DelView
        // The response is not parsed; its JSON text is passed on as is.
        doPost(REOPEN_METHOD, JSONExtension.toJSONString(params))
            ?.map { s: Any? ->
                val ss = JSONExtension.toJSONString(s)
                Log.d("*****************", ss)
                ss
            }
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    // Reopen success goes to onDelSuccess, the same callback as delete, so the
                    // view cannot tell the two apart by callback alone.
                    view.onDelSuccess(t)
                }
                override fun _onError(msg: String?) {
                    view.onDelFail(msg)
                }
            })
    }

    private fun doDelete(visitId: String?) {
        LoadingDialog.getInstance(context).show()
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token
        params["visitid"] = visitId?:""
        val view = baseView as DelView
        doPost(DELETE_METHOD, JSONExtension.toJSONString(params))
            ?.map { s: Any? ->
                val ss = JSONExtension.toJSONString(s)
                Log.d("*****************", ss)
                ss
            }
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    // Both events are posted before the view callback runs, so EventBus
                    // subscribers get the deleted id even if onDelSuccess closes the screen.
                    EventBus.getDefault().post(Event.OnDelVisit(visitId))
                    EventBus.getDefault().post(Event.OnPrijectFunnelRefresh())
                    view.onDelSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view.onDelFail(msg)
                }
            })
    }

    fun loadEditInfo(visitId: String?) {
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token
        params["id"] = visitId?:""
        val view = baseView as RefreshItemView<VisitEditInfoEntity>
        doPostNoDialog(LOAD_EDIT_INFO, JSONExtension.toJSONString(params))
            ?.map { s: Any? ->
                val ss = JSONExtension.toJSONString(s)
                Log.d("*****************", ss)
                val entity = JSONExtension.parseObject(ss, VisitEditInfoEntity::class.java)
                // The entity is converted inside map, so the view always receives converted data.
                entity.convert()
                entity
            }
            ?.subscribe(object : RxSubscriber<VisitEditInfoEntity?>() {
                override fun _onNext(t: VisitEditInfoEntity?) {
                    view.refreshComplete(t)
                }
                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    /**
     * Example traces: hasExpect=true with logic_id=0 hides the whole bar. hasExpect=false with
     * logic_id=5 shows the bar, the source view and the expectation view. hasExpect=true with
     * logic_id=5 shows the bar and source but hides the expectation. A zero or negative logic_id
     * hides the source.
     */
    fun setBottomView(visitId: Long, hasExpect: Boolean, logic_id: Long, bottomView: View, sourceView: TextView, expectView: TextView) {
        if (hasExpect && logic_id == 0L) {
            bottomView.setVisibility(View.GONE)
        } else {
            bottomView.setVisibility(View.VISIBLE)
            if (logic_id > 0) sourceView.setVisibility(View.VISIBLE) //　来源于
            else sourceView.setVisibility(View.GONE)
            if (!hasExpect) expectView.setVisibility(View.VISIBLE) // 期望
            else expectView.setVisibility(View.GONE)
        }
    }

    fun existAction(visitId: String?): Boolean {
        return false
    }

    companion object {
        /**
         * Remote method names, passed as the first argument to the post helpers.
         */
        const val DETAIL_METHOD = "pp.visit.getVisitReadyBase"
        const val REOPEN_METHOD = "pp.visit.reOpenVisit"
        const val DELETE_METHOD = "pp.visit.delete"
        const val LOAD_EDIT_INFO = "pp.visit.getVisitBase"
        /**
         * If existExpect fails, a dialog explains that the visit has no expectation yet and must
         * be filled in on the edit page first, and navigation stops; otherwise the call moves on
         * to gotoCompleteVisit.
         */
        fun gotoComplete(context: Context, view: View, visitId: String?) {
            if (!existExpect(visitId)) {
                AlertDialog.Builder(context)
                    .setTitle("温馨提示")
                    .setMessage("此拜访还没有认知期望，请先到拜访修改页面中补充后，再进行完成操作")
                    .setNegativeButton("我知道了"){ dialog: DialogInterface, i: Int -> }
                    .create().show()
                return
            }
            gotoCompleteVisit(context, visitId)
        }

        fun gotoCompleteVisit(context: Context, visitId: String?) {
            // Only the visit id is passed here; the status extra is added solely by the
            // four-argument overload.
            val bundle = Bundle()
            bundle.putString(Constants.ID, visitId)
            // Starts the activity through ActivityUtils with 0 for both animation ids, not through
            // the context parameter.
            ActivityUtils.startActivity(bundle, VisitCompleteActivity::class.java, 0, 0)
        }

        /**
         * Runs the same expectation check as gotoComplete, then starts the activity through the
         * given context with both the id and the visit status.
         */
        fun gotoCompleteVisit(context: Context, view: View, visitId: String?, visitStatus: Int) {
            if (!existExpect(visitId)) {
                AlertDialog.Builder(context)
                    .setTitle("温馨提示")
                    .setMessage("此拜访还没有认知期望，请先到拜访修改页面中补充后，再进行完成操作")
                    .setNegativeButton("我知道了"){ dialog: DialogInterface, i: Int -> }
                    .create().show()
                return
            }
            val bundle = Bundle()
            bundle.putString(Constants.ID, visitId)
            bundle.putInt(Constants.VISIT_STATUS, visitStatus)
            val intent = Intent()
            intent.setClass(context, VisitCompleteActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        fun existExpect(visitId: String?): Boolean {
            return true
        }

        fun gotoStartVisit(context: Context, visitId: Long) {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putLong(Constants.ID, visitId)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
