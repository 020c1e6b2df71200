/*
 * Compresses and uploads images off the main thread, then reports the uploaded items as one JSON
 * string. getCompressImageList chains compression, upload and a check that every upload succeeded.
 * toJsonImageList copies fields onto matching uploads from items registered through setItemList,
 * then serializes them. EditThemeSubscriber closes the loading dialog and either posts the JSON on
 * EventBus or shows the error as a toast.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.ImageManager
import com.dalrerel.cloudcoach.project.model.CommImageEntity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class CommImageViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * Items from earlier calls to setItemList accumulate here; the list is never cleared.
     */
    private var itemList = ArrayList<CommImageEntity>()


    fun setItemList(itemList: List<CommImageEntity>){
        this.itemList.addAll(itemList)
    }

    fun getCompressImageList(list:ArrayList<CommImageEntity>?) {

        // The empty string only seeds the chain; map ignores it.
        Observable.just("").map {
            ImageManager.getInstance().compressImageFile(list)
        }.flatMap{
            ImageManager.getInstance().uploadFile1(it)
        }.flatMap{
            val imageItemList = ArrayList<CommImageEntity>()
            it.forEach { item ->
                if (!item.result) {
                    // The first failed upload aborts the batch with a localized error message.
                    return@flatMap Observable.error<String>(Throwable(context?.getString(R.string.image_upload_error)))
                }
                imageItemList.add(item)
            }
            toJsonImageList(imageItemList)
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .doOnSubscribe {
                    // Because doOnSubscribe sits after subscribeOn, the dialog is shown on the
                    // calling thread. Compression and upload run on a new thread, and results come
                    // back on the main thread.
                    showProcess()
                }.subscribe(EditThemeSubscriber())
    }


    /**
     * 动态图片数据转换成json
     */
    private fun toJsonImageList(imageItemList: List<CommImageEntity>?): Observable<String> {
        // For each uploaded item, an earlier item with the same non-null preview_url supplies its
        // type, small preview and result.
        imageItemList?.forEach { comm_imageItem ->
            itemList.forEach { oldItem ->
                if(comm_imageItem.preview_url!=null && comm_imageItem.preview_url.equals(oldItem.preview_url)){
                    comm_imageItem.type = oldItem.type
                    comm_imageItem.preview_url = oldItem.preview_url
                    comm_imageItem.preview_url_small = oldItem.preview_url_small
                    comm_imageItem.result = oldItem.result
                }
            }
        }

        // An empty upload result emits an empty string, not a JSON array.
        return if (imageItemList == null || imageItemList.isEmpty())
            Observable.just("")
        else
            Observable.just(JSONExtension.toJSONString(imageItemList))
    }




    protected fun showProcess() {

        LoadingDialog.getInstance(context).show()

    }

    protected fun hideProcess() {

        LoadingDialog.getInstance().dismiss()
    }


    inner class EditThemeSubscriber: Observer<String> {


        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(s: String) {
            hideProcess()
            EventBus.getDefault().post(Event.OnLoadImageListDataSuccess(s))

        }

        override fun onError(e: Throwable) {
            hideProcess()
            ToastUtils.alert(context, e.message)
        }

    }
}
