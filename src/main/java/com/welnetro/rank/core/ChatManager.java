/*
 * Wraps the IM SDK as one shared instance for a quiz room: init configures and starts the SDK and
 * registers this object as its message listener, login signs a user in, joinGroups enters a chat
 * group and then a question group, and sendGroupMessage posts text to the chat group. Incoming
 * messages arrive in onNewMessages, which parses JSON text according to the group that sent it and
 * forwards the result to the single ChatListener. The two group id fields are the shared state:
 * login, logout and rejoining clear them, each one is set only after its join succeeds, and they
 * decide both where messages are sent and how received text is routed.
 */
package com.welnetro.rank.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welnetro.rank.bean.ChatMessage;
import com.welnetro.rank.bean.RankAnswer;
import com.welnetro.rank.bean.RankQuestion;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.rtmp.TXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SDK's message listener interface so init can register the singleton itself;
 * onNewMessages is the entry point for every incoming batch.
 */
public class ChatManager implements TIMMessageListener {

    private static final String TAG = "b";

    /**
     * Created once at class load; getInstance hands out this same object.
     */
    private static final ChatManager INSTANCE = new ChatManager();

    /**
     * Id of the chat group whose join succeeded, or empty when none; sendGroupMessage refuses to
     * send while it is empty, and text from this peer is decoded as chat. It stays null until
     * login, logout or joinGroups first assigns it.
     */
    private String groupId;
    /**
     * Id of the question group whose join succeeded, or empty; text from this peer is decoded as
     * quiz events.
     */
    private String questionGroupId;

    private TIMSdkConfig sdkConfig;

    /**
     * Single receiver for all events; while it is null, incoming text is dropped but still counted
     * as handled.
     */
    private ChatListener listener = null;

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the SDK config from the app id and account type with the service flag off, then
     * reports the init result to the callback synchronously, using code 1 on failure.
     */
    public void init(Context context, int sdkappid, int accounttype, ActionCallback callback) {
        sdkConfig = new TIMSdkConfig(sdkappid);
        sdkConfig.setServiceEnabled(false);
        sdkConfig.setAccoutType(accounttype);
        if (TIMManager.getInstance().init(context, sdkConfig)) {
            if (callback != null) {
                callback.onSuccess();
            }
            TXLog.d(TAG, "IM初始化成功");
        } else {
            if (callback != null) {
                callback.onError(1, "初始化失败");
            }
            TXLog.e(TAG, "IM初始化失败");
        }
        // Registration happens whether or not init succeeded.
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * Clears the config and listener and unregisters from the SDK before logging out, so no
     * callback reaches a stale listener afterwards.
     */
    public void destroy() {
        if (null != sdkConfig) {
            sdkConfig = null;
        }
        listener = null;
        TIMManager.getInstance().removeMessageListener(this);
        logout();
    }

    /**
     * Returns success at once, with group state untouched, when id is already the logged-in user;
     * id must not be null because equals is called on it. Otherwise group state is reset and the
     * result arrives asynchronously through the SDK callback.
     */
    public void login(String id, String userSig, final ActionCallback callback) {

        if (id.equals(TIMManager.getInstance().getLoginUser())) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // A fresh login has joined no groups, so stale ids must not route messages or sends.
        groupId = "";
        questionGroupId = "";

        TIMUserConfig userConfig = new TIMUserConfig();
        // The listener field is read when each status event fires, so a listener set after login
        // still receives forced-offline and signature-expiry events.
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                if (null != listener) {
                    listener.onForceOffline();
                }
            }

            @Override
            public void onUserSigExpired() {
                if (null != listener) {
                    listener.onUserSigExpired();
                }
            }
        });

        TIMManager.getInstance().login(id, userSig, userConfig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                TXLog.e(TAG, "登录失败： " + desc + "(" + code + ")");
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                TXLog.d(TAG, "登录成功");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Clears both ids first so sends and routing stop at once; the SDK logout result is not
     * observed because no callback is passed.
     */
    private void logout() {
        groupId = "";
        questionGroupId = "";

        TIMManager.getInstance().logout(null);
    }

    /**
     * Sends the text as a single text element to the chat group; with no chat group joined it
     * fails immediately with code 1 and nothing is sent.
     */
    public void sendGroupMessage(String message, final ActionCallback callback) {
        if (TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onError(1, "聊天群组不存在");
            }
            return;
        }

        final TIMMessage msg = new TIMMessage();

        TIMTextElem elem = new TIMTextElem();
        elem.setText(message);
        msg.addElement(elem);

        TIMConversationType type;
        String id;

        type = TIMConversationType.Group;
        id = groupId;

        // The raw value callback receives the sent message as Object; onSuccess casts it and
        // passes it to onSent, which only logs and reports success.
        TIMManager.getInstance().getConversation(type, id).sendMessage(msg, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object data) {
                onSent((TIMMessage) data);
            }

            @Override
            public void onError(int code, String desc) {
                TXLog.e(TAG, "[sendGroupMessage] 发送群" + groupId + "消息失败: " + desc + "(" + code + ")");
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }

            public void onSent(TIMMessage msg) {
                TXLog.d(TAG, "[sendGroupMessage] 发送群消息成功");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }


    /**
     * Both arguments must be non-null. When both ids already match, success is reported with no
     * network call; for example joinGroups("A","B") while in A and B returns at once, while
     * joinGroups("A","C") quits A and B and joins both again. The question group is requested only
     * after the chat join succeeds.
     */
    public void joinGroups(final String chatGroupId, final String questionGroup, final ActionCallback callback) {
        if (chatGroupId.equals(groupId) && questionGroup.equals(questionGroupId)) {
            if (null != callback) {
                callback.onSuccess();
            }
            return;
        }

        // Leaves the previously recorded groups first and clears the fields until the new joins
        // succeed.
        quitGroups();
        groupId = "";
        questionGroupId = "";

        TIMGroupManager.getInstance().applyJoinGroup(chatGroupId, "who care?", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                TXLog.e(TAG, "加入聊天群失败" + chatGroupId + "消息失败: " + desc + "(" + code + ")");
                // Both fields are still empty at this point unless another call set them, so this
                // quitGroups normally sends no quit request.
                quitGroups();

                if (callback != null) {
                    callback.onError(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                TXLog.d(TAG, "加入聊天群成功");
                // Recorded before the second join so that a failure there can leave the chat group
                // through quitGroups.
                groupId = chatGroupId;
                TIMGroupManager.getInstance().applyJoinGroup(questionGroup, "who care?", new TIMCallBack() {

                    @Override
                    public void onError(int code, String desc) {
                        TXLog.e(TAG, "加入问题群失败" + questionGroup + "消息失败: " + desc + "(" + code + ")");
                        // quitGroups leaves the chat group because questionGroupId is still empty,
                        // and clearing groupId afterwards leaves the state showing no group at
                        // all.
                        quitGroups();
                        groupId = "";

                        if (callback != null) {
                            callback.onError(code, desc);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        TXLog.d(TAG, "加入问题群成功");
                        // Set only once both joins have succeeded, and the callback is told last.
                        questionGroupId = questionGroup;

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a quit request for each recorded, non-empty id and ignores the results; it does not
     * clear the fields, so callers do that themselves.
     */
    public void quitGroups() {
        if (!TextUtils.isEmpty(groupId)) {
            TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {

                @Override
                public void onError(int arg0, String arg1) {

                }

                @Override
                public void onSuccess() {

                }

            });
        }
        if (!TextUtils.isEmpty(questionGroupId)) {
            TIMGroupManager.getInstance().quitGroup(questionGroupId, new TIMCallBack() {

                @Override
                public void onError(int arg0, String arg1) {
                }

                @Override
                public void onSuccess() {
                }

            });
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        boolean handled = false;
        for (TIMMessage msg : msgs) {
            // For group conversations the peer is the group id, which is compared with the two
            // recorded ids.
            String msgId = msg.getConversation().getPeer();
            TIMElem elem = msg.getElement(0);
            switch (elem.getType()) {
                case Text:
                    String message = ((TIMTextElem) elem).getText();
                    if (listener != null) {
                        // Text whose peer matches neither recorded group is ignored.
                        if (groupId.equals(msgId)) {
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                // getString throws JSONException when "type" is missing, which the
                                // catch below absorbs, so the message is dropped.
                                String type = jsonObject.getString("type");
                                if (type.equals("normal")) {
                                    // Gson parses the whole original text rather than the
                                    // JSONObject already built.
                                    ChatMessage chatMessage = new Gson().fromJson(message, new TypeToken<ChatMessage>() {
                                    }.getType());
                                    if (chatMessage != null) {
                                        listener.onChatMessage(chatMessage);
                                    }
                                }

                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (questionGroupId.equals(msgId)) {
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                String type = jsonObject.getString("type");
                                // Types other than the ones listed fall through with no event.
                                switch (type) {
                                    case "question":
                                        RankQuestion rankQuestion = new Gson().fromJson(message, new TypeToken<RankQuestion>() {
                                        }.getType());
                                        // Integer division by 1000, so a sent value of 1700
                                        // becomes 1; the local time records receipt in
                                        // milliseconds from System.currentTimeMillis.
                                        rankQuestion.setTime(rankQuestion.getTime() / 1000L);
                                        rankQuestion.setLocalTime(System.currentTimeMillis());
                                        listener.onQuestion(rankQuestion);
                                        break;
                                    case "answer":
                                        RankAnswer rankAnswer = new Gson().fromJson(message, new TypeToken<RankAnswer>() {
                                        }.getType());
                                        rankAnswer.setTime(rankAnswer.getTime() / 1000L);
                                        rankAnswer.setLocalTime(System.currentTimeMillis());
                                        listener.onAnswer(rankAnswer);
                                        break;
                                    case "winner":
                                        listener.onWinner();
                                        break;
                                    // getInt throws when a key is missing, so a missing
                                    // member_number also skips the ratio. The count is forwarded
                                    // only when positive, and the ratio whenever it is 0 or more.
                                    case "1":
                                        int number = jsonObject.getInt("member_number");
                                        if (number > 0) {
                                            listener.onMemberNumber(number);
                                        }
                                        int ratio = jsonObject.getInt("answer_ration");
                                        if (ratio > -1) {
                                            listener.onAnswerRatio(ratio);
                                        }
                                        break;
                                    // optInt defaults to 0, so a missing flag means false; a
                                    // missing groupId becomes an empty string.
                                    case "3":
                                        listener.onGroupFlag(jsonObject.optInt("flag") == 1,
                                                jsonObject.optString("groupId"));
                                        break;
                                    // Each array entry is turned into its string form, with "" as
                                    // the fallback; without an extInfo array no event is sent.
                                    case "4":
                                        JSONArray jsonArray = jsonObject.optJSONArray("extInfo");
                                        if (null != jsonArray) {
                                            List<String> members = new ArrayList<>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                members.add(jsonArray.optString(i, ""));
                                            }
                                            listener.onMembersUpdated(members, jsonObject.optString("groupId"));
                                        }
                                        break;
                                    // extInfo holds counts under keys "1" and "0"; winner is true
                                    // only when "1" is strictly larger, and the string is the
                                    // larger count. For example {"1":7,"0":3} gives (true, "7")
                                    // and {"1":2,"0":2} gives (false, "2").
                                    case "5": {
                                        JSONObject scoreObject = jsonObject
                                                .optJSONObject("extInfo");
                                        if (scoreObject != null) {
                                            int scoreRight = scoreObject.optInt("1");
                                            int scoreWrong = scoreObject.optInt("0");
                                            listener.onScoreResult(scoreRight > scoreWrong,
                                                    String.valueOf(Math.max(scoreRight, scoreWrong)));
                                        }
                                        break;
                                    }
                                    // Copies every key of extInfo as a string into a new map;
                                    // without an extInfo object no event is sent.
                                    case "6": {
                                        JSONObject extInfo = jsonObject.optJSONObject("extInfo");
                                        if (extInfo != null) {
                                            Map<String, String> data = new HashMap<>();
                                            Iterator<String> keys = extInfo.keys();
                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                String value = extInfo.optString(key);
                                                data.put(key, value);
                                            }

                                            listener.onCustomData(data);
                                        }

                                        break;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // A text message marks the list as handled, and the loop moves on to the
                    // next message.
                    handled = true;
                    break;
                case GroupSystem:
                    TIMGroupSystemElem e = (TIMGroupSystemElem) elem;
                    TIMGroupSystemElemType type = e.getSubtype();
                    switch (type) {
                        // On deletion the listener is told first, then any recorded id equal to
                        // the deleted group is cleared so sends and routing stop using it.
                        case TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE:
                            String id = e.getGroupId();
                            if (listener != null) {
                                listener.onGroupDeleted(id);
                            }
                            if (groupId.equals(id)) {
                                groupId = "";
                            }
                            if (questionGroupId.equals(id)) {
                                questionGroupId = "";
                            }

                            // Returning here ends processing of the whole batch, so later messages
                            // in the same list are not dispatched.
                            return true;
                        default:
                            break;
                    }
                    break;
            }
        }

        // False when no message in the batch had a text first element.
        return handled;
    }

    /**
     * Result channel for init, login, send and join; this class always calls onSuccess with no
     * arguments, and it uses code 1 for failures it detects itself.
     */
    public interface ActionCallback {
        void onSuccess(Object... params);

        void onError(int code, String errInfo);
    }

    /**
     * Receives every event that onNewMessages and the login status listener decode; each method
     * matches one branch of that decoding.
     */
    public interface ChatListener {
        void onAnswer(RankAnswer answer);

        void onQuestion(RankQuestion question);

        void onWinner();

        void onGroupDeleted(final String id);

        void onForceOffline();

        void onUserSigExpired();

        void onChatMessage(ChatMessage message);

        void onMemberNumber(final int number);

        void onAnswerRatio(final int ratio);

        void onGroupFlag(final boolean enable, final String groupId);

        void onMembersUpdated(final List<String> members, final String groupId);

        void onScoreResult(boolean winner, String scores);

        void onCustomData(Map<String, String> data);
    }
}
