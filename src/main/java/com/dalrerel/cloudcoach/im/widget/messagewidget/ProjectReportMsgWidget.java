/*
 * Shows a project report card with score, win index and risk texts, and opens the report page in
 * WebActivity. The page opens from the card's button or from a tap anywhere on the card. bindData
 * keeps the bound message and tags the widget with that message's id. Both click paths share one
 * handler.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerel.cloudcoach.im.R;
import com.dalrerel.cloudcoach.im.activity.WebActivity;
import com.dalrerel.cloudcoach.im.manager.MessageManager;
import com.dalrerel.cloudcoach.im.model.ProjectReportMessageContent;
import com.dalrerel.cloudcoach.im.utils.Constants;
import com.dalrerel.cloudcoach.im.utils.IntentUtils;

import io.rong.imlib.model.Message;

public class ProjectReportMsgWidget extends LinearLayout {
    TextView textScore;
    TextView textWinIndex;
    TextView textRisk;
    View viewButton;

    private View view;
    private LayoutInflater inflater;
    private Message message;

    public ProjectReportMsgWidget(Context context) {
        super(context);
        init(context);
    }

    public ProjectReportMsgWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProjectReportMsgWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.project_report_msg_widget, this);
        textScore = (TextView) findViewById(R.id.textScore);
        textWinIndex = (TextView) view.findViewById(R.id.textWinIndex);
        textRisk = (TextView) view.findViewById(R.id.textRisk);
        viewButton = view.findViewById(R.id.viewButton);
    }

    /**
     * The message itself must not be null, since getContent is called before any check. When the
     * content is null, the method returns before any listener, tag or text changes.
     */
    public void bindData(Message message) {
        final ProjectReportMessageContent messageContent = (ProjectReportMessageContent) message.getContent();
        if (messageContent == null) {
            return;
        }

        this.message = message;
        viewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report URL and a fixed page title travel in the Bundle under the keys from
                // Constants.
                Bundle bundle = new Bundle();
                bundle.putString(Constants.Companion.getURL(), messageContent.url);
                bundle.putString(Constants.Companion.getNAME(), "查看分析报告");
                IntentUtils.INSTANCE.startActivity(getContext(), bundle, WebActivity.class);
            }
        });
        // inflate with a non-null parent returns that parent, so this view is the widget itself. A
        // tap anywhere on the card is forwarded to the button's listener.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewButton.performClick();
            }
        });
        // The tag lets other code match this widget to its message by id.
        setTag(MessageManager.INSTANCE.getMessageId(message));
        textRisk.setText(messageContent.projectRisk);
        textScore.setText(messageContent.projectScore);
        textWinIndex.setText(messageContent.projectWinIndex);
    }

}
