// Stand-in for the Tencent IM SDK 3.x/4.x old TIM API (com.tencent.imsdk; Central only serves 5.1.62, whose API lacks these members): a conversation with a peer or group.
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The user or group id on the other side. */
    public String getPeer() {
        return peer;
    }

    /**
     * Sends the message; fails with 6014 when not logged in and 10007 for a group the user has not
     * joined. As with the real service, the sender's own message listeners do not receive it.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final TIMManager manager = TIMManager.getInstance();
        manager.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!manager.isLoggedIn()) {
                    callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                } else if (type == TIMConversationType.Group && !TIMGroupManager.getInstance().isMember(peer)) {
                    callback.onError(TIMGroupManager.ERR_NO_PERMISSION, "not a member of group " + peer);
                } else {
                    msg.setConversation(TIMConversation.this);
                    callback.onSuccess(msg);
                }
            }
        });
    }
}
