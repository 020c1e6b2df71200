/*
 * Inflates the location message layout into this LinearLayout and keeps references to its location
 * text, image and root views.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerel.cloudcoach.im.R;

import io.rong.imlib.model.Message;

public class LocationMsgWidget extends LinearLayout {
    TextView locationText;
    ImageView image;
    private View rootView;

    public LocationMsgWidget(Context context) {
        super(context);
        init(context);
    }

    public LocationMsgWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocationMsgWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * The layout is inflated with this widget as its parent, so findViewById on this widget and on
     * the returned view reach the same children.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.location_msg_layout, this);
        rootView = (View) findViewById(R.id.rootView);
        locationText = (TextView) view.findViewById(R.id.locationText);
        image = (ImageView) view.findViewById(R.id.image);
        rootView = (View) view.findViewById(R.id.rootView);

    }

    public void bindData(Message message) {

    }
}
