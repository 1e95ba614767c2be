// Stand-in for the Getui push SDK's GTNotificationMessage, which no registry serves: a notification
// the SDK itself would show. The app only logs it; this stand-in's connection delivers
// pass-through messages only, so nothing builds one.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String title;
    private final String content;

    public GTNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "GTNotificationMessage{title=" + title + ", content=" + content + "}";
    }
}
