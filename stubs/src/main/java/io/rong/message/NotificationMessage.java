// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): the base of notices shown in a conversation.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public abstract class NotificationMessage extends MessageContent {
    protected NotificationMessage() {
    }
}
