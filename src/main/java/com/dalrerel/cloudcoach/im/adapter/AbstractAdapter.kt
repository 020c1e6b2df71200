/*
 * Keeps a list of items for a list-style view and serves them through the adapter callbacks.
 * setList replaces the items and addListData appends them, and each then calls
 * notifyDataSetChanged so the view redraws.
 */
package com.dalrerel.cloudcoach.im.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.BaseAdapter

/**
 * Base Adapter
 */
abstract class AbstractAdapter<T>(protected var context: Context) : BaseAdapter() {
    private val listData: MutableList<T> = ArrayList()
    protected var layoutInflater: LayoutInflater

    /**
     * The primary constructor and init block run first, so the inflater exists before the items
     * are copied in. A null list leaves the adapter empty.
     */
    constructor(context: Context, listData: List<T>?) : this(context) {
        if (listData != null) {
            this.listData.addAll(listData)
        }
    }

    override fun getCount(): Int {
        return listData.size
    }

    override fun getItem(position: Int): Any? {
        return listData[position]
    }

    /**
     * Returns the adapter's own backing list typed as read-only, so it reflects later setList and
     * addListData calls.
     */
    val list: List<T>
        get() = listData

    fun setList(listData: List<T>?) {
        this.listData.clear()
        if (listData != null) {
            this.listData.addAll(listData)
        }
        notifyDataSetChanged()
    }

    fun addListData(listData: List<T>?) {
        if (listData != null) {
            this.listData.addAll(listData)
        }
        notifyDataSetChanged()
    }

    fun inflate(layoutId: Int): View {
        return layoutInflater.inflate(layoutId, null)
    }

    /**
     * Ids are positions, so an item's id changes when items before it are added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    init {
        layoutInflater = LayoutInflater.from(context)
    }
}
