/*
 * Supplies the thumbnails shown in a photo grid. It keeps its own list, filled by copying in
 * setDataList, creates one item view per image and loads each thumbnail URL through PhotoManager.
 * The item count is the size of that list.
 */
package com.dalrerel.cloudcoach.im.widget.photoview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.im.R;
import com.dalrerel.cloudcoach.im.manager.PhotoManager;
import com.dalrerel.cloudcoach.im.model.ThemeImage;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

    private final LayoutInflater mLayoutInflater;
    private ArrayList<ThemeImage> list = new ArrayList<>();
    private Context context;
    private boolean canDel = true;

    public PhotoAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Returns the internal list itself, not a copy; editing it changes what the grid binds,
     * without any notification.
     */
    public ArrayList<ThemeImage> getList() {
        return list;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list have
     * no effect. It does not notify the view; the caller must call notifyDataSetChanged, as
     * PhotoView does.
     */
    public void setDataList(List<ThemeImage> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.selected_photo_item, parent, false);

        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder  holder, final int position) {
        final ThemeImage image = list.get(position);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) context;
            }
        });
        PhotoManager.Companion.setImage(context,holder.img,image.getThumb_url());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
