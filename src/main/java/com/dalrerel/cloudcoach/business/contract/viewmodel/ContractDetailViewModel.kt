/*
 * Drives the contract detail screen. The base CommFilterViewModel loads the main record through
 * getMethod, getParams, parseData and handleRefresh. The action methods (delete file, upload
 * images, lock, unlock, void, forward) post to their own server method with doPost. On success
 * each one chains into request(), and that result is what the view receives. The lookup methods
 * (attachments, payment plan, status types) post with doPostNoDialog and parse the response into a
 * model. The fields id, fileid and files are shared state that callers must set before calling the
 * methods that read them.
 */
package com.dalrerel.cloudcoach.business.contract.viewmodel

import com.dalrerel.cloudcoach.business.contract.model.ContractDetailEntity
import com.dalrerel.cloudcoach.business.contract.model.ContractDetailFjModel
import com.dalrerel.cloudcoach.business.contract.model.ContractPaymentPlanEntity
import com.dalrerel.cloudcoach.business.contract.model.ContractStatusTypeEntity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils.alert
import com.dalrerel.cloudcoach.im.utils.parseArray
import com.dalrerel.cloudcoach.im.utils.parseObject
import com.dalrerel.cloudcoach.im.utils.toJSONString

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

/**
 * Each method casts the hosting view to the callback interface it needs, such as DelView, AddView,
 * RefreshItemView or RefreshListView. If the view does not implement that interface, the cast
 * throws ClassCastException when the method is called.
 */
class ContractDetailViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {

    /**
     * Server method names passed as the first argument to doPost or doPostNoDialog. Each request
     * body is the params map serialized with toJSONString.
     */
    companion object {

         // 获取上传文件信息
         const val GET_FILEMSG_AJAX = "PP.AppContract.getfilesmsg_ajax"

         const val CON_UPLOAD_FILE = "PP.AppContract.con_uploadfile"

         const val DELETE_UPLOAD_FILE = "PP.AppContract.uploadfile_del"

         const val GET_CONTRACT_GATHER = "PP.AppContract.get_contarct_gather"

         const val FORWARD_METHOD = "PP.AppContract.replace_principalid"

         const val LOCK_METHOD = "PP.AppContract.upislock"

         const val INVALID_METHOD = "PP.AppContract.upstatus"

         /**
          * Holds the same method string as LOCK_METHOD. Both lock and unlock post to LOCK_METHOD
          * and differ only in the islock value.
          */
         const val UN_LOCK_METHOD = "PP.AppContract.upislock" // 解锁

         const val GET_CONTRACT_STATUS = "PP.AppCommInterface.getContractStatus"
    }

    //合同id
    var id: String? = ""

    //附件id
    var fileid: String? = ""

    //图片
    var files: ArrayList<HashMap<String,String>> = ArrayList<HashMap<String, String>>()


    /**
     * Names the server method for the main detail load, which is sent with the map built by
     * getParams.
     */
    override fun getMethod(): String {
        return "PP.AppContract.ContractDetail"
    }

    override fun getParams(): MutableMap<String, Any> {
        val map = HashMap<String,Any>()
        map["token"] = token
        // A null id is sent as an empty contractid rather than omitted.
        map["contractid"] = id ?: ""

        return map
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    /**
     * The flatMap into Observable.just passes each item through unchanged. Every emitted item goes
     * to refreshComplete and any error message goes to refreshFail.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val refreshView: RefreshItemView<Any> = view as RefreshItemView<Any>
        observable?.flatMap {
            Observable.just(it)
        }?.subscribe(object : RxSubscriber<Any>() {
            override fun _onError(msg: String?) {
                refreshView.refreshFail(msg)
            }

            override fun _onNext(t: Any?) {
                refreshView.refreshComplete(t)
            }
        })
    }

    /**
     * Logs the raw JSON, then wraps the single ContractDetailEntity parsed from it in an
     * Observable.
     */
    override fun parseData(json: String): Observable<Any> {
        Log.d("**************",json);
        return Observable.just(parseObject(json, ContractDetailEntity::class.java))
    }

    /**
     * 删除文件
     */
    fun deleteFile() {
        val params = HashMap<String,Any>()
        params["token"] = token
        params["contractid"] = id ?: ""
        // fileid must name the attachment to remove before deleteFile is called, and contractid
        // comes from the id field.
        params["fileid"] = fileid.toString()
        val delView = this.view as DelView
        // The delete response itself is discarded: once it succeeds, request() runs and its result
        // is what reaches onDelSuccess. If doPost returns null, the safe-call chain subscribes to
        // nothing and the view gets no callback.
        doPost(DELETE_UPLOAD_FILE, params.toJSONString())?.flatMap{
            this.request()
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onError(msg: String?) {
                delView.onDelFail(msg)
            }

            override fun _onNext(t: Any?) {
                delView.onDelSuccess(t)
            }

        })
    }

    /**
     * 上传图片
     */
    fun uploadImage() {
        val params = HashMap<String,Any>()
        params["token"] = token
        params["contractid"] = id ?: ""
        // The whole files list of string maps is serialized into the body, so files must be filled
        // before uploadImage runs.
        params["files"] = files
        val addView = this.view as AddView
        // As with deleteFile, onAddSuccess receives the output of request(), not the upload
        // response.
        doPost(CON_UPLOAD_FILE,params.toJSONString())?.flatMap {
            this.request()
        }?.subscribe(object : RxSubscriber<Any>() {
            override fun _onError(msg: String?) {
                addView.onAddFail(msg)
            }

            override fun _onNext(t: Any?) {
                addView.onAddSuccess(t)
            }

        })
    }

    /**
     * 锁定合同
     */
    fun lock() {
        val params = HashMap<String,Any>()
        params["token"] = token
        params["contractid"] = id ?: ""
        // An islock value of "1" locks the contract; unlock sends "2" to the same server method.
        params["islock"] = "1"
        val refreshView = this.view as RefreshItemView<Any>
        doPost(LOCK_METHOD,params.toJSONString())?.flatMap {
            request()
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onError(msg: String?) {
                refreshView.refreshFail(msg)
            }

            override fun _onNext(t: Any?) {
                // After a successful lock the user sees a toast and the view gets the reloaded
                // data. OnBackRefreshContractDetail is then posted on the default EventBus, so
                // other subscribers can reload too.
                alert(context, "操作成功")
                refreshView.refreshComplete(t)
                EventBus.getDefault().post(Event.OnBackRefreshContractDetail())
            }
        })
    }

    /**
     * 解锁合同
     */
    fun unlock() {
        val params = HashMap<String,Any>()
        params["token"] = token
        params["contractid"] = id ?: ""
        params["islock"] = "2"
        val refreshView = this.view as RefreshItemView<Any>
        doPost(LOCK_METHOD,params.toJSONString())?.flatMap {
            request()
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onError(msg: String?) {
                refreshView.refreshFail(msg)
            }

            override fun _onNext(t: Any?) {
                alert(context, "操作成功")
                refreshView.refreshComplete(t)
                EventBus.getDefault().post(Event.OnBackRefreshContractDetail())
            }
        })
    }

    /**
     * 作废合同
     */
    fun invalid() {
        val params = HashMap<String,Any>()
        params["token"] = token
        params["contractid"] = id ?: ""
        val refreshView = this.view as RefreshItemView<Any>
        // Sends only token and contractid to upstatus, with no status value in the body. The
        // success path matches lock: toast, view refresh, event.
        doPost(INVALID_METHOD,params.toJSONString())?.flatMap{
            request()
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onError(msg: String?) {
                refreshView.refreshFail(msg)
            }

            override fun _onNext(t: Any?) {
                alert(context, "操作成功")
                refreshView.refreshComplete(t)
                EventBus.getDefault().post(Event.OnBackRefreshContractDetail())
            }

        })
    }

    /**
     * 获取附件信息
     */
    fun getFjData(contractid: String?) {
        val params = HashMap<String,Any>()
        params["token"] = token
        // Uses the contractid argument, not the id field, so it can run before id is set.
        params["contractid"] = contractid ?: ""
        val refreshView = this.view as RefreshItemView<ContractDetailFjModel>
        // The raw response is turned back into a JSON string and parsed into
        // ContractDetailFjModel. No loading dialog is shown.
        doPostNoDialog(GET_FILEMSG_AJAX,params.toJSONString())?.flatMap {
            Observable.just(parseObject(it.toJSONString(), ContractDetailFjModel::class.java))
        }?.subscribe(object : RxSubscriber<ContractDetailFjModel>() {
            override fun _onNext(t: ContractDetailFjModel?) {
                refreshView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                refreshView.refreshFail(msg)
            }

        })
    }

    /**
     * 获取回款计划
     */
    fun getContractGather(contractid: String?) {
        val params = HashMap<String,Any>()
        params["token"] = token
        params["contractid"] = contractid ?: ""
        // The payment plan goes to a list view, unlike the other calls here, which use a
        // single-item view.
        val listView = this.view as RefreshListView<Any>
        doPostNoDialog(GET_CONTRACT_GATHER,params.toJSONString())?.flatMap {
             // Parses the response as an array, so t is a List of ContractPaymentPlanEntity rather
             // than one object.
             Observable.just(parseArray(it.toJSONString(), ContractPaymentPlanEntity::class.java))
        }?.subscribe(object : RxSubscriber<List<ContractPaymentPlanEntity>>() {

            override fun _onNext(t: List<ContractPaymentPlanEntity>?) {
                listView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                listView.refreshFail(msg)
            }

        })
    }

    /**
     * 转发
     */
    fun forward(userid: String?) {
        val params = HashMap<String,Any>()
        params["token"] = token
        params["contractid"] = id ?: ""
        // A null userid is sent as an empty principalid. The contract comes from the id field.
        params["principalid"] = userid ?: ""
        val refreshView = this.view as RefreshItemView<Any>
        // On success it follows the same sequence as lock: request() reload, toast,
        // refreshComplete and the OnBackRefreshContractDetail event.
        doPost(FORWARD_METHOD,params.toJSONString())?.flatMap {
            request()
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onError(msg: String?) {
                refreshView.refreshFail(msg)
            }

            override fun _onNext(t: Any?) {
                alert(context, "操作成功")
                refreshView.refreshComplete(t)
                EventBus.getDefault().post(Event.OnBackRefreshContractDetail())
            }

        })
    }

    /**
     * 获取合同状态类型
     */
    fun getContractStatusType() {
        // Only the token is sent, because the status type list does not depend on a particular
        // contract.
        val params = HashMap<String,Any>()
        params["token"] = token
        val  refreshView = this.view as RefreshItemView<Any>
        doPostNoDialog(GET_CONTRACT_STATUS,params.toJSONString())?.flatMap{
            // Parses the response into a single ContractStatusTypeEntity, which reaches the view
            // through refreshComplete without a dialog.
            Observable.just(parseObject(it.toJSONString(), ContractStatusTypeEntity::class.java))
        }?.subscribe(object : RxSubscriber<ContractStatusTypeEntity>(){
            override fun _onNext(t: ContractStatusTypeEntity?) {
                refreshView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                refreshView.refreshFail(msg)
            }

        })
    }

}
