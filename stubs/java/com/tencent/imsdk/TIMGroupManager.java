// Stand-in for the Tencent IM SDK 3.x/4.x old TIM API (com.tencent.imsdk; Central only serves 5.1.62, whose API lacks these members): group membership.
package com.tencent.imsdk;

import java.util.HashSet;
import java.util.Set;

/** Keeps the groups the logged-in user has joined; logout leaves them all. */
public class TIMGroupManager {

    static final int ERR_NO_PERMISSION = 10007;

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private final Set<String> joined = new HashSet<>();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * This stub ignores the reason and joins any group id at once once logged in, while the real
     * SDK sends the join request and its reason to the IM server.
     */
    public void applyJoinGroup(final String groupId, String reason, final TIMCallBack callback) {
        final TIMManager manager = TIMManager.getInstance();
        manager.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!manager.isLoggedIn()) {
                    callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                synchronized (joined) {
                    joined.add(groupId);
                }
                callback.onSuccess();
            }
        });
    }

    public void quitGroup(final String groupId, final TIMCallBack callback) {
        final TIMManager manager = TIMManager.getInstance();
        manager.runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean wasMember;
                synchronized (joined) {
                    wasMember = joined.remove(groupId);
                }
                if (callback == null) {
                    return;
                }
                if (!manager.isLoggedIn()) {
                    callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                } else if (!wasMember) {
                    callback.onError(ERR_NO_PERMISSION, "not a member of group " + groupId);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    boolean isMember(String groupId) {
        synchronized (joined) {
            return joined.contains(groupId);
        }
    }

    void leaveAll() {
        synchronized (joined) {
            joined.clear();
        }
    }
}
