/*
 * Shows a chat message that carries a theme: expandable text, a grid of title images, a
 * participant count, the owner's avatar and an optional extra line. bindData fills these views
 * from the message content straight away and tags the widget with the message id. It then asks the
 * view model for the theme's remote details; when they arrive, the row in the list view that still
 * carries that tag is rebound with the new data. Tapping the widget or its join button asks the
 * view model to join the theme.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerel.cloudcoach.im.Im;
import com.dalrerel.cloudcoach.im.R;
import com.dalrerel.cloudcoach.im.api.CallBack;
import com.dalrerel.cloudcoach.im.manager.MessageManager;
import com.dalrerel.cloudcoach.im.manager.PhotoManager;
import com.dalrerel.cloudcoach.im.model.Group;
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent;
import com.dalrerel.cloudcoach.im.model.User;
import com.dalrerel.cloudcoach.im.viewmodel.ThemeViewModel;
import com.dalrerel.cloudcoach.im.widget.ExpandableTextView;
import com.dalrerel.cloudcoach.im.widget.photoview.PhotoView;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThemeMsgWidget extends LinearLayout {

    private LayoutInflater inflater;
    private Context context;
    private View view;
    ExpandableTextView expandView;

    TextView joinButton;
    TextView txtUserNum;
    PhotoView photoView;
    ImageView head;
    TextView expandButton;
    TextView extraText;
    /**
     * Remembers which items were expanded, so a rebind can restore that state instead of
     * collapsing. bindOther reads it and also passes it to the expandable text view.
     */
    private Map<String, Boolean> expandStatus = new HashMap<>();
    private Message message;
    private ThemeViewModel themeViewModel;
    View rootView;
    /**
     * The list that holds this widget. The callback in loadOtherInfo searches it by tag, so
     * setListView must be called before any remote detail arrives.
     */
    public ListView listView;

    public ThemeMsgWidget(Context context) {
        super(context);
        init(context);
    }

    public ThemeMsgWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThemeMsgWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.theme_msg_widget, this);
        expandView = view.findViewById(R.id.expandView);
        joinButton = view.findViewById(R.id.joinButton);
        head = view.findViewById(R.id.head);
        txtUserNum = view.findViewById(R.id.txtUserNum);
        photoView = view.findViewById(R.id.photoView);
        rootView = view.findViewById(R.id.rootView);
        expandButton = view.findViewById(R.id.expandButton);
        extraText = view.findViewById(R.id.extraText);
        this.context = context;
        themeViewModel = new ThemeViewModel(context);
        // The text view reports two things: its expand state, which shows or hides the photo grid,
        // and whether an expand button is needed, which shows or hides the separate button.
        expandView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {

            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                setExpand(isExpanded);
            }

            @Override
            public void onSetExpandButton(int visible) {
                expandButton.setVisibility(visible);
            }

        });
        // The separate button does not change any state itself; it passes the click to the text
        // view, which holds the expanded state.
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandView.onClick(v);
            }
        });

    }

    /**
     * The message is stored before bindOther, which reads its id to restore the expanded state.
     * The tag is set before loadOtherInfo, so the callback can find this row. If the content is
     * null, the widget is left unchanged.
     */
    public void bindData(Message message) {
        ThemeMessageContent messageContent = (ThemeMessageContent) message.getContent();
        if (messageContent == null) {
            return;
        }
        this.message = message;

        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                themeViewModel.joinTheme(messageContent.themeId);
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                themeViewModel.joinTheme(messageContent.themeId);
            }
        });

        setTag(MessageManager.INSTANCE.getMessageId(message));
        // An empty or null extra clears the line's text and hides it, so a reused row shows no old
        // text.
        if (!TextUtils.isEmpty((messageContent.extra))) {
            if (extraText.getVisibility() != VISIBLE) {
                extraText.setVisibility(VISIBLE);
            }
            extraText.setText(messageContent.extra);
        } else {
            extraText.setText("");
            extraText.setVisibility(GONE);
        }
        bindOther(messageContent);
        loadOtherInfo(messageContent);
    }

    public void bindOther(ThemeMessageContent themeMessageContent) {
        try {
            // A message id with no entry counts as collapsed, so setExpand(false) hides the photo
            // grid.
            setExpand((expandStatus.containsKey(MessageManager.INSTANCE.getMessageId(this.message)) ? expandStatus.get(MessageManager.INSTANCE.getMessageId(this.message)) : false));

            expandView.setText(themeMessageContent.content);

            // Builds the participant label from the count; for example, a userNum of 12 gives
            // "12人参与".
            txtUserNum.setText(String.format("%s人参与", themeMessageContent.userNum));
            // A non-empty image list fills the grid and tells the text view there is content
            // beyond the text. Otherwise the grid gets an empty list, so a reused row drops its
            // old images.
            if (themeMessageContent.titleFileList != null && themeMessageContent.titleFileList.size() > 0) {
                photoView.setDataList(themeMessageContent.titleFileList);
                expandView.setHasOtherContent(true);
            } else {
                photoView.setDataList(new ArrayList<>());
                expandView.setHasOtherContent(false);
            }
            // The avatar comes only from the local user cache; if the owner is not cached, the
            // head image keeps its previous picture.
            User user = Im.Companion.getInstance().getUserCache().getUser(themeMessageContent.ownerId);
            if (user != null) {
                PhotoManager.Companion.setUserHead(getContext(), head, user.getAvater());
            }
            expandView.setText(themeMessageContent.content, expandStatus, themeMessageContent.themeId);
            photoView.setCanDel(false);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    private void setExpand(boolean value) {
        if (value) {
            expandButton.setText(R.string.collapse_caption);
            photoView.setVisibility(VISIBLE);

        } else {
            photoView.setVisibility(GONE);
            expandButton.setText(R.string.expand_caption);
        }
    }

    private void loadOtherInfo(ThemeMessageContent themeMessageContent) {
        // The id is captured before the request, so the callback updates the row that shows this
        // message, even if this widget has since been rebound. If no row matches, the result is
        // dropped; a failure leaves the content bound locally.
        final Object messageTag = MessageManager.INSTANCE.getMessageId(message);
        themeViewModel.getRemoteThemeDetail(themeMessageContent.themeId, new CallBack() {
            @Override
            public void onSuccess(Object data) {
                Group group = (Group) data;
                ThemeMsgWidget widget = listView.findViewWithTag(messageTag);
                if (widget != null) {
                    widget.bindOther(group2ThemeMessageContent(themeMessageContent, group));
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * Overwrites the given content in place and returns the same object. The group id becomes
     * themeId, the parent id becomes groupId and the group name becomes the text. The image list
     * is replaced by a new list, which is empty when the group has none.
     */
    private ThemeMessageContent group2ThemeMessageContent(ThemeMessageContent themeMessageContent, Group group) {
        themeMessageContent.userNum = group.getUser_num();
        themeMessageContent.themeId = group.getGroupid();
        themeMessageContent.groupId = group.getParentid();
        themeMessageContent.content = group.getGroup_name();
        themeMessageContent.ownerId = group.getOwner_id();
        themeMessageContent.userNum = group.getUser_num();
        themeMessageContent.titleFileList = new ArrayList<>();
        if (group.getTitleFileList() != null) {
            themeMessageContent.titleFileList.addAll(group.getTitleFileList());
        }
        return themeMessageContent;
    }
}
