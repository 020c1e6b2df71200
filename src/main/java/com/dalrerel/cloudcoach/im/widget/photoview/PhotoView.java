/*
 * Shows theme images in a three-column vertical grid backed by PhotoAdapter. setDataList replaces
 * the images and refreshes the grid, and getDataList returns the adapter's list.
 */
package com.dalrerel.cloudcoach.im.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.im.R;
import com.dalrerel.cloudcoach.im.model.ThemeImage;

import java.util.ArrayList;
import java.util.List;

public class PhotoView extends LinearLayout {

    private ViewHolder holder;

    private Context context;

    private PhotoAdapter photoAdapter;

    public void setCanDel(boolean value){
        photoAdapter.setCanDel(value);
    }

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor nothing is inflated and both holder and adapter stay null, so any
        // setter called there would fail.
        if (isInEditMode()) return;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.photo_view, this);
        holder = new ViewHolder(view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        holder.photoList.setLayoutManager(gridLayoutManager);
        holder.photoList.setHasFixedSize(true);
        photoAdapter = new PhotoAdapter(context);
        holder.photoList.setAdapter(photoAdapter);

    }

    public void setDataList(List<ThemeImage> dataList){
        // A null list is ignored and the current images stay; an empty list clears the grid.
        if(dataList == null){
            return;
        }
        // Each call makes the grid visible again, even when the list is empty.
        if(holder.photoList.getVisibility()!= VISIBLE){
            holder.photoList.setVisibility(VISIBLE);
        }
        photoAdapter.setDataList(dataList);
        photoAdapter.notifyDataSetChanged();
    }

    public ArrayList<ThemeImage> getDataList(){
        // Returns the adapter's internal list, not a copy.
        return photoAdapter.getList();
    }

    static class ViewHolder {
        RecyclerView photoList;

        ViewHolder(View view) {
            photoList = view.findViewById(R.id.photoListView);
        }

    }
}
