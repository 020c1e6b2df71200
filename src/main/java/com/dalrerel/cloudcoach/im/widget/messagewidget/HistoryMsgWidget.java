/*
 * Shows a chat-history message as a chat bubble with a title and a summary line, and opens the
 * history viewer with the whole Message when tapped. The constructors inflate the layout through
 * init. bindData fills the texts, installs the click listener, and picks a left or right bubble by
 * direction. The position, list view and expand-state map are set from outside through the setters
 * and kept in fields.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerel.cloudcoach.im.R;
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent;
import com.dalrerel.cloudcoach.im.utils.IntentUtils;
import com.dalrerel.cloudcoach.im.utils.Utils;

import io.rong.imlib.model.Message;

public class HistoryMsgWidget extends LinearLayout {
    LinearLayout rootView;
    TextView chatRecordTitle;
    TextView extraText;
    private LayoutInflater inflater;
    private SparseBooleanArray expandStatus;
    private int position;
    private ListView listView;
    private Context context;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }


    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setExpandStatus(SparseBooleanArray expandStatus) {
        this.expandStatus = expandStatus;
    }

    public HistoryMsgWidget(Context context) {
        super(context);
        init(context);
    }

    public HistoryMsgWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HistoryMsgWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.history_msg_widget, this);
        chatRecordTitle = (TextView) view.findViewById(R.id.chatRecordTitle);
        extraText = (TextView) view.findViewById(R.id.extraText);
        rootView = (LinearLayout) view.findViewById(R.id.rootView);
        this.context = context;
    }

    /**
     * The message is captured by the click listener and handed whole to the history viewer, not
     * just an id.
     */
    public void bindData(final Message message) {
        if (message == null) return;
        HistoryMessageContent messageContent = (HistoryMessageContent) message.getContent();
        // Empty fields are skipped, so a reused widget keeps its earlier title or summary when the
        // new message lacks one.
        if (!TextUtils.isEmpty(messageContent.content)) {
            extraText.setText(messageContent.content);
        }
        if (!TextUtils.isEmpty(messageContent.title)) {
            chatRecordTitle.setText(messageContent.title);
        }
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.INSTANCE.startViewHistory(getContext(), message);
            }
        });
        // A sent message gets the right bubble with 15 dp on the right and 10 dp on the other
        // sides. A received one mirrors this with 15 dp on the left.
        if (message.getMessageDirection()== Message.MessageDirection.SEND) {
            rootView.setPadding(Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 15), Utils.INSTANCE.dip2px(context, 10));
            rootView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            rootView.setPadding(Utils.INSTANCE.dip2px(context, 15), Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 10));
            rootView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
    }
}
