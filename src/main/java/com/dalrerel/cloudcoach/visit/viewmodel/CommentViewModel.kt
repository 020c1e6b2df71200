/*
 * Runs the comment screen of a visit. It lists the visit's comments, loads one comment's detail
 * and its praise list, posts comments and replies with pictures, deletes and praises comments or
 * replies, and updates an app message. Each action puts the token and its ids into a map,
 * serializes the map to JSON and posts it under one of the method-name constants. The response is
 * parsed into an entity, and the result or error message goes to the view, which is cast from
 * baseView or getView() to the interface that action needs. The list load works through the
 * CacheViewModel overrides getMethod, getParams, parseData, handleLoad and handleRefresh.
 * memberChoose holds the members picked with @: refreshMemberChooseed prunes it against the typed
 * text, and sendComment sends its keys as senders.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.manager.FileImageManager
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.utils.Base64
import com.dalrerel.cloudcoach.visit.model.VisitCommentDetailEntity
import com.dalrerel.cloudcoach.visit.model.VisitCommentDetailEntity.CommenderUsersEntity
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity
import com.dalrerel.cloudcoach.visit.view.CommentView
import com.dalrerel.cloudcoach.visit.view.VisitPraiseView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class CommentViewModel(baseView: BaseView) : CacheViewModel(baseView) {
    var visitId: String? = null
    /**
     * Entries are removed by each member's id, and their keys are joined into the senders list, so
     * keys are expected to be member ids.
     */
    val memberChoose = HashMap<String, Member>()//被@选中的人员

    fun refreshMemberChooseed(content: String) {
        val keys = ArrayList<String>()
        memberChoose.values.map {
            if (!content.contains("@" + it.name)) {
                // A member with a null id queues the empty key for removal.
                keys.add(it.id ?: "")
            }
        }
        keys.map {
            memberChoose.remove(it)
        }
    }

    companion object {
        const val LIST_METHOD = "pp.visit.visitCommentList"

        const val DETAIL_METHOD = "pp.visit.visitCommentDetail"

        const val SEND_COMMENT = "pp.visit.addVisitComment"

        const val REPLY_COMMENT = "pp.visit.addCommentReply"

        const val DEL_COMMENT = "pp.visit.deleteVisitComment"

        const val DEL_REPLY = "pp.visit.deleteVisitReply"

        const val PRAISE_COMMENT = "pp.visit.praiseVisitComment"

        const val PRAISE_REPLY = "pp.visit.praiseVisitReply"

        const val PRAISE_LIST_METHOD = "pp.visit.visitCommentPraiseList"

        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"

    }

    override fun getMethod(): String {
        return LIST_METHOD
    }

    /**
     * visitId should be set before a list load. If it is null, an empty visit_id is sent.
     */
    override fun getParams(): MutableMap<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["visit_id"] = visitId ?: ""
        return params
    }

    /**
     * A response that is not a VisitCommentEntity makes the cast in flatMap throw, and RxJava
     * routes that throw to _onError, so the view gets loadFail.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        val view = getView() as LoadItemView<VisitCommentEntity>
        observable?.flatMap {
            Observable.just(it as VisitCommentEntity)
        }?.subscribe(object : RxSubscriber<VisitCommentEntity>() {
            override fun _onNext(t: VisitCommentEntity?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

    /**
     * Works the same way as handleLoad, but reports to the view's refresh callbacks.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val view = getView() as RefreshItemView<Any>
        observable?.flatMap {
            Observable.just(it as VisitCommentEntity)
        }?.subscribe(object : RxSubscriber<VisitCommentEntity>() {
            override fun _onNext(t: VisitCommentEntity?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * Logs the raw response, parses it and runs convert. It then stamps the current visitId on
     * each comment, so every comment carries the visit it was listed under.
     */
    override fun parseData(data: String): Observable<Any> {
        Log.d("*************", data)
        val entity = JSONExtension.parseObject(data, VisitCommentEntity::class.java)
        entity.convert()
        entity.comment?.map {
            it.visitId = visitId
        }
        return Observable.just(entity)
    }

    /**
     * The reply text is Base64-encoded. The pictures are compressed and uploaded first. Only after
     * that does the reply post run, with the uploaded images added as files. The response is
     * parsed and converted into a CommentEntity for onSendReplySuccess. A failed upload or post
     * goes to onFail.
     */
    fun sendReply(commentId: String?, content: String?, parentId: String?, picList: ArrayList<String>?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["comment_id"] = commentId ?: ""
        params["parent_id"] = parentId ?: ""
        params["content"] = Base64.encode(content ?: "")
        val view = baseView as CommentView
        getCompressImageList(picList)?.flatMap {
            // The params map is changed here, after the upload has finished, so the posted JSON
            // contains the uploaded image array.
            params["files"] = it
            doPostNoDialog(REPLY_COMMENT, JSONExtension.toJSONString(params))
        }?.map {
            val data = JSONExtension.toJSONString(it)
            Log.d("***", data)
            val entity = JSONExtension.parseObject(data, VisitCommentEntity.CommentEntity::class.java)
            entity.convert()
            entity
        }?.subscribe(object : RxSubscriber<VisitCommentEntity.CommentEntity>() {
            override fun _onNext(t: VisitCommentEntity.CommentEntity?) {
                view.onSendReplySuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    /**
     * Joins the chosen ids with commas. For example, ids 7 and 9 give "7,9", in whatever order the
     * HashMap iterates them. An empty selection gives null.
     */
    private fun getAtUserIds(): String? {
        return if (memberChoose.size >= 1) {
            val builder = StringBuilder()
            memberChoose.keys.map {
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(it)
            }
            builder.toString()
        } else {
            null
        }
    }

    /**
     * Works the same way as sendReply. It also sends the @-chosen member ids as senders, or an
     * empty string when nobody is chosen.
     */
    fun sendComment(visitId: String?, content: String?, picList: ArrayList<String>?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["visit_id"] = visitId ?: ""
        params["content"] = Base64.encode(content ?: "")
        params["senders"] = getAtUserIds() ?: ""
        val view = baseView as CommentView
        getCompressImageList(picList)?.flatMap {
            params["files"] = it
            doPostNoDialog(SEND_COMMENT, JSONExtension.toJSONString(params))
        }?.map {
            val data = JSONExtension.toJSONString(it)
            Log.d("***", data)
            val entity = JSONExtension.parseObject(data, VisitCommentEntity.CommentEntity::class.java)
            entity.convert()
            entity
        }?.subscribe(object : RxSubscriber<VisitCommentEntity.CommentEntity>() {
            override fun _onNext(t: VisitCommentEntity.CommentEntity?) {
                view.onSendCommentSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    /**
     * Compresses and uploads the pictures, then emits one JSON array of the uploaded image
     * entities. The work runs on a new thread and the result is delivered on the main thread. An
     * upload whose result is false fails the chain with image_upload_error.
     */
    private fun getCompressImageList(picList: ArrayList<String>?): Observable<String>? {
        // The seed item only starts the chain, and its value is never used.
        return Observable.just("").map {
            FileImageManager.getInstance().compressImageFile(picList)
        }.flatMap {
            FileImageManager.getInstance().uploadFile1(it)
        }.flatMap {
            val imgs = ArrayList<CommImageEntity>()
            // Any single failed image fails the whole batch, so no partial list is ever emitted.
            for (image in it) {
                if (!image.result) {
                    // If context is null, the error carries a null message.
                    return@flatMap Observable.error<String>(Throwable(context?.getString(R.string.image_upload_error)))
                }
                imgs.add(image)
            }
            Observable.just(JSONExtension.toJSONString(imgs))
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
    }

    /**
     * Loads one comment's detail and passes it to refreshComplete, or passes the error to
     * refreshFail.
     */
    fun loadDetail(commentId: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["comment_id"] = commentId ?: ""
        val view = baseView as RefreshItemView<VisitCommentDetailEntity>
        doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(params))?.map {
            val data = JSONExtension.toJSONString(it)
            Log.d("***", data)
            val entity = JSONExtension.parseObject(data, VisitCommentDetailEntity::class.java)
            // The requested id is assigned before convert runs, so the entity holds that id
            // whatever the response carried.
            entity.id = commentId
            entity.convert()
            entity
        }?.subscribe(object : RxSubscriber<VisitCommentDetailEntity>() {
            override fun _onNext(t: VisitCommentDetailEntity?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * Uses doPost rather than doPostNoDialog. The response body is only logged. On success the
     * view receives the commentId that was passed in, not anything taken from the response.
     */
    fun delComment(commentId: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["id"] = commentId ?: ""
        val view = baseView as CommentView
        doPost(DEL_COMMENT, JSONExtension.toJSONString(params))?.map {
            val data = JSONExtension.toJSONString(it)
            Log.d("***", data)
            data
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onDelSuccess(commentId)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    /**
     * Works like delComment, but posts to the reply endpoint and reports onDelReplySuccess with
     * the given replyId.
     */
    fun delReply(replyId: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["id"] = replyId ?: ""
        val view = baseView as CommentView
        doPost(DEL_REPLY, JSONExtension.toJSONString(params))?.map {
            val data = JSONExtension.toJSONString(it)
            Log.d("***", data)
            data
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onDelReplySuccess(replyId)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    /**
     * The response is parsed and converted into a CommentEntity and handed to onPraiseSuccess.
     */
    fun praise(commentId: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["id"] = commentId ?: ""
        val view = baseView as VisitPraiseView
        doPost(PRAISE_COMMENT, JSONExtension.toJSONString(params))?.map {
            val data = JSONExtension.toJSONString(it)
            val entity = JSONExtension.parseObject(data, VisitCommentEntity.CommentEntity::class.java)
            entity.convert()
            entity
        }?.subscribe(object : RxSubscriber<VisitCommentEntity.CommentEntity>() {
            override fun _onNext(t: VisitCommentEntity.CommentEntity?) {
                view.onPraiseSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onPraiseFail(msg)
            }
        })
    }

    /**
     * The response is parsed as a ReplyEntity rather than a CommentEntity. Errors go to the same
     * onPraiseFail as praise.
     */
    fun praiseReply(replyId: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["id"] = replyId ?: ""
        val view = baseView as VisitPraiseView
        doPost(PRAISE_REPLY, JSONExtension.toJSONString(params))?.map {
            val data = JSONExtension.toJSONString(it)
            val entity = JSONExtension.parseObject(data, VisitCommentEntity.ReplyEntity::class.java)
            entity.convert()
            entity
        }?.subscribe(object : RxSubscriber<VisitCommentEntity.ReplyEntity>() {
            override fun _onNext(t: VisitCommentEntity.ReplyEntity?) {
                view.onPraiseReplySuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onPraiseFail(msg)
            }
        })
    }

    /**
     * The response is parsed as an array of praising users and given to refreshComplete as the
     * list.
     */
    fun loadPraiseList(commentId: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["comment_id"] = commentId ?: ""
        val view = baseView as RefreshListView<CommenderUsersEntity?>
        doPostNoDialog(PRAISE_LIST_METHOD, JSONExtension.toJSONString(params))?.map {
            val data = JSONExtension.toJSONString(it)
            Log.d("***", data)
            JSONExtension.parseArray(data, CommenderUsersEntity::class.java)
        }?.subscribe(object : RxSubscriber<List<CommenderUsersEntity?>>() {
            override fun _onNext(t: List<CommenderUsersEntity?>?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * Unlike the other actions, a null id is turned into the text "null" by toString, not into an
     * empty string. The response object is passed on as a string to loadSucessComplete.
     */
    fun editeMessage(id: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["messageid"] = id.toString()
        val view = getView() as LoadSucessView
        doPost(UPDATA_MESSAGE, JSONExtension.toJSONString(params))?.flatMap {
            Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(t: String?) {
                view.loadSucessComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

}
