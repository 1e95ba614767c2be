// Stand-in for the Getui push SDK's GTTransmitMessage, which no registry serves: a pass-through
// ("transmission") message as the push connection delivered it: its id and raw payload bytes.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String messageId, byte[] payload) {
        this.messageId = messageId;
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "GTTransmitMessage{messageId=" + messageId + ", payload="
                + (payload == null ? "null" : payload.length + " bytes") + "}";
    }
}
