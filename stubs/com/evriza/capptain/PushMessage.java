// Stand-in for the Capptain analytics SDK (outside SDK): a push message handed to the service.
package com.evriza.capptain;

public class PushMessage {

    private final String mId;
    private final String mPayload;
    private final String mSignature;
    private final String mReplyTo;

    public PushMessage(String id, String payload, String signature, String replyTo) {
        mId = id;
        mPayload = payload;
        mSignature = signature;
        mReplyTo = replyTo;
    }

    public String getId() {
        return mId;
    }

    public String getPayload() {
        return mPayload;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getReplyTo() {
        return mReplyTo;
    }
}
