/*
 * Shows a follow-type chat message as a card with a title and a body text, and opens the follow
 * detail screen when the card is tapped. Each constructor inflates the layout once through init,
 * and bindData can then be called again and again, as when a list row is reused for another
 * message. On each call bindData refills the two text views, replaces the click listener, and sets
 * padding and background by message direction. The position value is only stored for the caller
 * and read back through its getter.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerel.cloudcoach.im.R;
import com.dalrerel.cloudcoach.im.model.FollowMessageContent;
import com.dalrerel.cloudcoach.utils.Base64;
import com.dalrerel.cloudcoach.im.utils.IntentUtils;
import com.dalrerel.cloudcoach.im.utils.Utils;

import io.rong.imlib.model.Message;

public class FollowMsgWidget extends LinearLayout {
    LinearLayout rootView;
    TextView chatRecordTitle;
    TextView extraText;
    private Context context;
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public FollowMsgWidget(Context context) {
        super(context);
        init(context);
    }

    public FollowMsgWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowMsgWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Inflating with this widget as the parent attaches the layout's children to it, so the
     * lookups below find them through the returned view.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.follow_msg_widget, this);
        chatRecordTitle = (TextView) view.findViewById(R.id.chatRecordTitle);
        extraText = (TextView) view.findViewById(R.id.extraText);
        rootView = (LinearLayout) view.findViewById(R.id.rootView);
        this.context = context;
    }

    /**
     * A null message changes nothing. The content must be a FollowMessageContent, or the cast
     * throws. An empty title or body skips its setText, so a reused widget keeps the text it
     * showed before.
     */
    public void bindData(Message message) {
        if (message == null) return;
        FollowMessageContent messageContent = (FollowMessageContent) message.getContent();
        if (!TextUtils.isEmpty(messageContent.content)) {
            // The body is run through the project's Base64 decoder before display.
            extraText.setText(Base64.INSTANCE.decode(messageContent.content));
        }
        if (!TextUtils.isEmpty(messageContent.title)) {
            chatRecordTitle.setText(messageContent.title);
        }
        // Each call installs a new listener that captures this message's content, so a tap always
        // opens the detail for the id of the latest bound message.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.INSTANCE.startViewFollowDetail(getContext(), messageContent.id);

            }
        });
        // dip2px of 0 gives no inset, so both directions get the same zero padding and background.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            rootView.setPadding(Utils.INSTANCE.dip2px(context, 0), Utils.INSTANCE.dip2px(context, 0), Utils.INSTANCE.dip2px(context, 0), Utils.INSTANCE.dip2px(context, 0));
            rootView.setBackgroundResource(R.drawable.theme_conversation_bg);
        } else {
            rootView.setPadding(Utils.INSTANCE.dip2px(context, 0), Utils.INSTANCE.dip2px(context, 0), Utils.INSTANCE.dip2px(context, 0), Utils.INSTANCE.dip2px(context, 0));
            rootView.setBackgroundResource(R.drawable.theme_conversation_bg);
        }
    }
}
