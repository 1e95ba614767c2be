// Stand-in for the Getui push SDK's GTNotificationMessage, which no registry serves: a notification
// the SDK itself would show. The app only logs it; this stand-in's connection delivers
// pass-through messages only, so nothing builds one.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
