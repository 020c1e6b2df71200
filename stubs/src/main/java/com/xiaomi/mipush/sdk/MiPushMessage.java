// Stand-in for the Xiaomi push SDK (not served by Maven Central; push needs Xiaomi's push service, which can't be had here): one push.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;

    /** The push's payload (JSON for pushes from the IM server). */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
