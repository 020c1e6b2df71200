package com.dalrerel.cloudcoach.comm.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder;

import java.util.List;

/**
 * BaseAdapter's data list accessors, declared in Java so that Kotlin callers may both call
 * getDataList()/setDataList() and read or assign dataList.
 */
public abstract class DataListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public abstract List<T> getDataList();

    public abstract void setDataList(List<T> list);
}
