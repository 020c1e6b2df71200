/*
 * Shows items in one horizontally scrolling row: a GridView inside a HorizontalScrollView, with
 * one column per item so the grid never wraps. The grid's total width is set by hand to count ×
 * (column width + spacing). Item views come from the caller's OnGetView callback through the inner
 * adapter. setList and both add methods reset the column count, resize the grid, refresh it and
 * post a scroll to the right end.
 */
package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.utils.Log

class HorizontalList(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private var mInflater: LayoutInflater
    private val mGridView: GridView
    private val mScrollView: HorizontalScrollView
    var mAdapter: MyAdapter<Any?>? = null
    /**
     * Used as pixels by the GridView setters and in the width formula in setWidth and
     * getBodyWidth.
     */
    private var cWidth = 90
    private var hSpacing = 10
    var ongetView: OnGetView? = null

    init {
        mInflater = LayoutInflater.from(context)
        val view = mInflater.inflate(R.layout.comm_horizontallist_main, this)
        mGridView = view.findViewById(R.id.mGridView)
        // A fully transparent selector, so touched items show no highlight.
        mGridView.selector = ColorDrawable(0x0000)
        mScrollView = view.findViewById(R.id.mScrollView)
        mScrollView.isHorizontalScrollBarEnabled = false
        mAdapter = MyAdapter(context)

        mGridView.setColumnWidth(cWidth) // 设置列表项宽
        mGridView.setHorizontalSpacing(hSpacing) // 设置列表项水平间距
        // With NO_STRETCH, columns keep exactly cWidth, so the width computed in setWidth matches
        // the content.
        mGridView.setStretchMode(GridView.NO_STRETCH)
        mGridView.setAdapter(mAdapter)

        mGridView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                Log.i("onScroll", "" + visibleItemCount)
            }

        })
    }

    fun getList(): MutableList<Any?> {
        return mAdapter!!.mylist
    }

    fun setList(list: List<Any?>) {
        mAdapter?.setList(list)
        // One column per item keeps every item in a single row; for example, 5 items give 5
        // columns.
        mGridView.numColumns = mAdapter!!.count // 设置列数量=列表集合数
        setWidth()
    }

    private fun setWidth() {
        // For example, 5 items × (90 + 10) = 500 wide. This is set explicitly, so the scroll view
        // can scroll past the screen edge.
        val w = mAdapter!!.count * (cWidth + hSpacing) // 计算GridView总宽度
        val params = LayoutParams(w, LayoutParams.WRAP_CONTENT)
        mGridView.layoutParams = params
        mAdapter!!.notifyDataSetChanged()
        // Shows the newest end of the row after every resize.
        scrollToRight()
    }

    fun getBodyWidth(): Long {
        // Uses the same formula as setWidth, but it holds only if cWidth and hSpacing haven't
        // changed since the last resize.
        return ((mAdapter?.count!!*(cWidth+hSpacing)).toLong())
    }

    fun notifyDataSetChanged() {
        mAdapter!!.notifyDataSetChanged()
        setWidth()
    }

    fun setColWidth(dp: Int) {
        cWidth = dp
        mGridView.setColumnWidth(cWidth) // 设置列表项宽
        mGridView.setHorizontalSpacing(hSpacing) // 设置列表项水平间距
        mGridView.setStretchMode(GridView.NO_STRETCH)
        // Setting the adapter again rebinds the grid to the new column width. The grid's total
        // width isn't recomputed until the next setWidth.
        mGridView.adapter = mAdapter
    }

    fun setColSpace(dp: Int) {
        // Only stored here. The grid gets it on the next setColWidth, and the width formula uses
        // it on the next resize.
        this.hSpacing = dp
    }

    fun setOnGetView(ongetView: OnGetView) {
        this.ongetView = ongetView
    }

    fun add(t: Any?) {
        mAdapter?.mylist?.add(t)
        mGridView.numColumns = mAdapter!!.count // 设置列数量=列表集合数
        setWidth()
    }

    private fun scrollToRight() {
        // Posted, so the scroll runs after the relayout caused by the new layout params.
        Handler().post {
            mScrollView.arrowScroll(FOCUS_RIGHT)
        }
    }

    fun add(location: Int, t: Any?) {
        // location must be in 0..size, or the list throws IndexOutOfBoundsException.
        mAdapter!!.mylist.add(location, t)
        mGridView.numColumns = mAdapter!!.count // 设置列数量=列表集合数
        setWidth()
    }

    interface OnGetView {
        fun getView(arg0: Int, contentView: View?, arg2: ViewGroup?): View?
    }

    inner class MyAdapter<T>(mContext: Context) : BaseAdapter() {
        internal var mInflater: LayoutInflater
        internal var mylist: MutableList<T> = ArrayList()

        init {
            mInflater = LayoutInflater.from(mContext)
            mylist = ArrayList()
        }

        fun setList(list: List<T>?) {
            // A null list is ignored and the current items stay.
            if (null == list) {
                return
            }
            mylist.clear()
            mylist.addAll(list)
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return mylist.size
        }

        override fun getItem(arg0: Int): T {
            return mylist[arg0]
        }

        override fun getItemId(arg0: Int): Long {
            return arg0.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            // Returns no view when no OnGetView callback is set.
            return if (ongetView == null) null else ongetView!!.getView(position, convertView, parent)
        }
    }
}
