/*
 * Caches the image view of one grid item, so binding does not search the item layout each time.
 */
package com.dalrerel.cloudcoach.im.widget.photoview;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.im.R;

class PhotoHolder extends RecyclerView.ViewHolder {

    ImageView img;

    public PhotoHolder(final View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.img);
    }
}
