package com.dalrerel.cloudcoach.comm.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter's row holder and data list accessors, declared in Java so that Kotlin callers may call
 * getDataList()/setDataList() and read or assign dataList, with a List or a MutableList.
 */
public abstract class DataListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /** The holder of one row; Kotlin subclasses may declare it nullable or not. */
    public abstract BaseViewHolder getViewHolder(View itemView);

    /** The adapter's own list, which getDataList hands out and setDataList refills. */
    protected abstract List<T> dataListOf();

    public List<T> getDataList() {
        return dataListOf();
    }

    /**
     * Replaces the whole contents; a null list leaves it empty. Every row is redrawn.
     */
    public void setDataList(List<T> list) {
        List<T> data = dataListOf();
        if (list == data) {
            list = new ArrayList<>(list);
        }
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }
}
