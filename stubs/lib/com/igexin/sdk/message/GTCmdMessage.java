// Stand-in for the Getui push SDK's GTCmdMessage, which no registry serves: the result of a
// command sent to the push server. The app only receives it in a callback and logs that it came;
// this stand-in's connection never sends commands, so nothing builds one.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
