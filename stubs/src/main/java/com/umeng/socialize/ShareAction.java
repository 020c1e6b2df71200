// Stand-in for Umeng share (not served by Maven Central; a sharing service that can't be had here):
// open() shows no board, and share() reports a failure, never a share that didn't happen.
package com.umeng.socialize;

import android.app.Activity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener l) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener l) {
        callback = l;
        return this;
    }

    public void open() {
    }

    public void share() {
        if (callback != null) {
            callback.onError(platform, new UnsupportedOperationException("share service not available"));
        }
    }
}
