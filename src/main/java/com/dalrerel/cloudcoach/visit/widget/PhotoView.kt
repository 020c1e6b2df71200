/*
 * A compound view that shows image paths in a 3-column grid through PhotoAdapter. Every public
 * method forwards to that adapter. In the layout editor init returns before creating the holder or
 * the adapter, so each setter then does nothing through the ?. calls.
 */
package com.dalrerel.cloudcoach.visit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.visit.adapter.PhotoAdapter

import java.util.ArrayList

class PhotoView : LinearLayout {

    private var photoAdapter: PhotoAdapter? = null
    private var holder: ViewHolder? = null

    /**
     * Forwards the flag to the adapter and does nothing if the adapter was never created.
     */
    fun setLocalPath( localPath:Boolean ) {
        photoAdapter?.setLocalPath(localPath)
    }
    fun setCanDel( value: Boolean){
        photoAdapter?.setCanDel(value)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        if (isInEditMode) return
        val view = LayoutInflater.from(context).inflate(R.layout.ch_visit_photo_view, this)
        holder = ViewHolder(view)
        val manager = GridLayoutManager(context, 3)
        holder?.photoList?.layoutManager = manager
        // The grid's size is declared independent of adapter changes, so adding items does not
        // trigger a relayout of the RecyclerView itself.
        holder?.photoList?.setHasFixedSize(true)
        photoAdapter = PhotoAdapter(context)
        holder?.photoList?.adapter = photoAdapter
    }

    fun setDataList(dataList: List<String>?) {
        photoAdapter?.setDataList(dataList)
    }

    fun getDataList(): ArrayList<String> {
        // The cast only succeeds if the adapter holds its list as a java.util.ArrayList.
        return photoAdapter?.dataList as ArrayList<String>
    }

    fun setBigList(bigList: List<String>?) {
        // A null list is ignored and the adapter keeps its previous big list, whereas setDataList
        // passes null through.
        if (bigList == null) {
            return
        }
        photoAdapter?.setBigList(bigList)
    }

    class ViewHolder(view: View?) {
        var photoList: RecyclerView? = view?.findViewById(R.id.photoListView)
    }
}
