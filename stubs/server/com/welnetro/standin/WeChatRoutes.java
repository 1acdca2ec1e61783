package com.welnetro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * WeChat's own OAuth paths (api.weixin.qq.com), plain: the code WeChat issued for one of its accounts (wechat_accounts in
 * seed.json) gives that account's openid and a token, the token and openid give its user info. Nothing reaches WeChat.
 */
final class WeChatRoutes {
    private WeChatRoutes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // code → access_token, openid
        server.route("/sns/oauth2/access_token", call -> {
            JsonObject account = account(data, "code", call.param("code"));
            if (account == null) return error(40029, "invalid code");
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", "token-" + account.get("openid").getAsString());
            answer.addProperty("expires_in", 7200);
            answer.addProperty("refresh_token", "refresh-" + account.get("openid").getAsString());
            answer.add("openid", account.get("openid"));
            answer.addProperty("scope", "snsapi_userinfo");
            return StandInServer.json(answer);
        });
        // the user info of the account the token was issued for
        server.route("/sns/userinfo", call -> {
            JsonObject account = account(data, "openid", call.param("openid"));
            if (account == null || !call.param("access_token").equals("token-" + call.param("openid"))) {
                return error(40001, "invalid credential");
            }
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"openid", "nickname", "headimgurl", "unionid"}) answer.add(key, account.get(key));
            return StandInServer.json(answer);
        });
    }

    private static JsonObject account(JsonObject data, String key, String value) {
        for (JsonElement e : StandInServer.array(data, "wechat_accounts")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", msg);
        return StandInServer.json(answer);
    }
}
