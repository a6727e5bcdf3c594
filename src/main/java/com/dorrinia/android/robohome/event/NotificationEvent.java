package com.dorrinia.android.robohome.event;

/**
 * Asks the screen in front to open a broadcast message: its content type and data (as
 * ContentActivity takes them) and its index in MessageManager's message list. Posted by
 * MessageManager once a message opened from a push notification has been loaded. Immutable.
 */
public final class NotificationEvent {

    private final String type;
    private final String data;
    private final int messageId;

    public NotificationEvent(String type, String data, int messageId) {
        this.type = type;
        this.data = data;
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    /** Index of the message in MessageManager.getMessages(). */
    public int getMessageId() {
        return messageId;
    }
}
