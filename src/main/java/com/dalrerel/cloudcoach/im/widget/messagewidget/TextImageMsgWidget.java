/*
 * Shows a rich-content message as a bubble with a title, an image and a text, and opens the
 * message's URL in WebActivity when tapped. The constructors inflate the layout and keep the
 * context through init. bindData fills the views, loads the image through PhotoManager, picks the
 * bubble by direction and installs the click handler.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerel.cloudcoach.im.R;
import com.dalrerel.cloudcoach.im.activity.WebActivity;
import com.dalrerel.cloudcoach.im.manager.PhotoManager;
import com.dalrerel.cloudcoach.im.utils.Constants;
import com.dalrerel.cloudcoach.im.utils.IntentUtils;
import com.dalrerel.cloudcoach.im.utils.Utils;

import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

public class TextImageMsgWidget extends LinearLayout {
    TextView content;
    TextView title;
    ImageView image;
    private LayoutInflater inflater;
    private Context context;
    View rootView;

    public TextImageMsgWidget(Context context) {
        super(context);
        init(context);
    }

    public TextImageMsgWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextImageMsgWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.textimage_msg_layout, this);
        title = (TextView) findViewById(R.id.title);
        image = (ImageView) view.findViewById(R.id.image);
        content = (TextView) view.findViewById(R.id.content);
        rootView = (View) view.findViewById(R.id.rootView);
        this.context = context;

    }

    /**
     * A null message is ignored. The content must be a RichContentMessage, or the cast throws.
     */
    public void bindData(Message message) {
        if (message==null)return;
        final RichContentMessage msgContent = (RichContentMessage) message.getContent();
        content.setText(msgContent.getContent());
        // Sent messages get the right bubble with 15 dp on the right. Received ones get the left
        // bubble with 15 dp on the left. The other sides get 10 dp.
        if (message.getMessageDirection()== Message.MessageDirection.SEND) {
            rootView.setPadding(Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 15), Utils.INSTANCE.dip2px(context, 10));
            rootView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            rootView.setPadding(Utils.INSTANCE.dip2px(context, 15), Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 10));
            rootView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        content.setText(msgContent.getContent());
        title.setText(msgContent.getTitle());
        PhotoManager.Companion.setImage(context, image, msgContent.getImgUrl());
        // The text view carries the whole content object as its tag, so code holding that view can
        // reach the message data.
        content.setTag(msgContent);

        // The page title comes from the message title. The activity is started with the context
        // saved in init.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(Constants.Companion.getURL(), msgContent.getUrl());
                bundle.putString(Constants.Companion.getNAME(), msgContent.getTitle());
                IntentUtils.INSTANCE.startActivity(context, bundle, WebActivity.class);
            }
        });
    }
}
