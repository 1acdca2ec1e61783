package com.welnetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * The account paths (passport: log in, register with an SMS code, recover password, log out, WeChat bind state, login and
 * bind with WeChat), the my-page
 * banner, messages and notes, each built from the data in seed.json: account_users (with the password each holds),
 * account_sessions (ids of users logged in), account_qrcodes (QR-login codes), account_sms (the code last sent to each phone), account_banner,
 * account_messages and account_notes (each row carries the userIden it belongs to).
 */
final class AccountRoutes {
    private static final Random CODES = new Random();

    private AccountRoutes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // email (a phone or an e-mail address) and password = md5(password); answers the User or the reason
        server.route("/mobile/login.do", call -> {
            JsonObject user = user(data, call.param("email"));
            if (user == null) return status(0, "该账号不存在");
            if (!md5(user.get("password").getAsString()).equals(call.param("password"))) return status(0, "密码错误");
            sessions(data).add(user.get("userId"));
            return value(user);
        });
        // status 1 = not registered yet, 0 = registered
        server.route("/isExistRegister.do", call -> user(data, call.param("email")) == null
                ? status(1, "该手机号可以注册") : status(0, "该手机号已注册"));
        // sends (keeps) a 6-digit code for the phone; Register needs a new phone, FindPassword a registered one
        server.route("/mobile/mobilecapcha.do", call -> {
            String phone = call.param("phone");
            boolean registered = user(data, phone) != null;
            if ("Register".equals(call.param("capchaType")) && registered) return status(0, "该手机号已注册");
            if ("FindPassword".equals(call.param("capchaType")) && !registered) return status(0, "该手机号未注册");
            // Nothing is sent to the phone here. The six-digit code is only kept in account_sms,
            // where registerAndLogin.do and getPwd.do check it and then remove it. An SMS-code
            // service would deliver the code to the phone by text message.
            sms(data).addProperty(phone, String.format("%06d", CODES.nextInt(1000000)));
            JsonObject timing = new JsonObject();
            timing.addProperty("nextGetTiming", 60);
            JsonObject inner = new JsonObject();
            inner.add("value", timing);
            JsonObject answer = statusObject(1, "验证码已发送");
            answer.add("value", inner);
            return StandInServer.json(answer);
        });
        // email = phone, plain password, nick, capcha = the code sent to that phone; adds the user and logs in
        server.route("/mobile/registerAndLogin.do", call -> {
            String phone = call.param("email");
            if (user(data, phone) != null) return status(0, "该手机号已注册");
            if (!codeMatches(data, phone, call.param("capcha"))) return status(0, "验证码错误");
            if (call.param("password").isEmpty() || call.param("nick").isEmpty()) return status(0, "参数错误");
            int id = data.get("account_next_user").getAsInt();
            data.addProperty("account_next_user", id + 1);
            JsonObject user = new JsonObject();
            user.addProperty("userId", String.valueOf(id));
            user.addProperty("userIden", "iden-" + id);
            user.addProperty("userNick", call.param("nick"));
            user.addProperty("smallPortrait", "");
            user.addProperty("phone", phone);
            user.addProperty("email", "");
            user.addProperty("password", call.param("password"));
            StandInServer.array(data, "account_users").add(user);
            sms(data).remove(phone);
            sessions(data).add(user.get("userId"));
            return value(user);
        });
        // phone, new plain password, capcha = the code sent to that phone
        server.route("/mobile/getPwd.do", call -> {
            JsonObject user = user(data, call.param("phone"));
            if (user == null) return status(0, "该手机号未注册");
            if (!codeMatches(data, call.param("phone"), call.param("capcha"))) return status(0, "验证码错误");
            user.addProperty("password", call.param("password"));
            sms(data).remove(call.param("phone"));
            return status(1, "密码重置成功");
        });
        // ends the user's session
        server.route("/mobile/logout.do", call -> {
            JsonArray sessions = sessions(data);
            for (int i = 0; i < sessions.size(); i++) {
                if (sessions.get(i).getAsString().equals(call.param("userId"))) {
                    sessions.remove(i);
                    return status(1, "退出成功");
                }
            }
            return status(0, "用户未登录");
        });
        // qrcode = a code the server issued to a login page (account_qrcodes: code -> the userIden that confirmed it,
        // "" while waiting), userIden = the signed-in user who scanned it; confirms that page's login once
        server.route("/mobile/qrcodeLogin.do", call -> {
            JsonObject codes = data.getAsJsonObject("account_qrcodes");
            String code = call.param("qrcode");
            if (byIden(data, call.param("userIden")) == null) return status(0, "用户不存在");
            if (!codes.has(code) || !codes.get(code).getAsString().isEmpty()) return status(0, "二维码已失效");
            codes.addProperty(code, call.param("userIden"));
            return status(1, "登录成功");
        });
        // the WeChat bind state; weixinUserInfo is present only when the user has bound WeChat
        server.route("/mobile/weixinAppHandler.do", call -> {
            if (!"checkBindState".equals(call.param("action"))) return null;
            JsonObject user = byIden(data, call.param("userIden"));
            if (user == null) return status(0, "用户不存在");
            JsonObject answer = statusObject(1, "");
            if (user.has("weixin")) answer.add("weixinUserInfo", user.get("weixin"));
            return StandInServer.json(answer);
        });
        // logs in the user bound to the WeChat account (unionId), or registers one for it first
        server.route("/mobile/connectRegisterAndLoginExt.do", call -> {
            if (!"weixin".equals(call.param("connectType")) || call.param("unionId").isEmpty()) return status(0, "参数错误");
            JsonObject user = byUnionId(data, call.param("unionId"));
            if (user == null) {
                int id = data.get("account_next_user").getAsInt();
                data.addProperty("account_next_user", id + 1);
                user = new JsonObject();
                user.addProperty("userId", String.valueOf(id));
                user.addProperty("userIden", "iden-" + id);
                user.addProperty("userNick", call.param("connectNick"));
                user.addProperty("smallPortrait", "");
                user.addProperty("phone", "");
                user.addProperty("email", "");
                user.addProperty("password", "");
                user.add("weixin", weixin(call));
                StandInServer.array(data, "account_users").add(user);
            }
            sessions(data).add(user.get("userId"));
            return value(user);
        });
        // binds the WeChat account to the account with that phone or e-mail and md5 password
        server.route("/mobile/connectBindExt.do", call -> {
            JsonObject user = user(data, call.param("emailOrPhone"));
            if (user == null || call.param("unionId").isEmpty()) return status(0, "参数错误");
            if (!md5(user.get("password").getAsString()).equals(call.param("passWordEncrpyt"))) return status(0, "密码错误");
            JsonObject bound = byUnionId(data, call.param("unionId"));
            if (bound != null && bound != user) return status(0, "该微信已绑定其他账号");
            user.add("weixin", weixin(call));
            return status(1, "绑定成功");
        });
        // the my-page banner
        server.route("/my_page_banner.json", call -> data.has("account_banner") ? StandInServer.json(data.get("account_banner")) : null);
        // the user's messages, 10 a page (pageNow from 1); with action getMyDocTitle the entries the user edited
        server.route("/mobile/getAppInfos.do", call -> {
            if ("getMyDocTitle".equals(call.param("action"))) return myDocs(data, call);
            if (!"getMyMsg".equals(call.param("action"))) return null;
            JsonArray mine = owned(data, "account_messages", call.param("userIden"), null);
            JsonObject answer = statusObject(1, "");
            answer.add("msgList", page(mine, call.intParam("pageNow", 1), 10));
            return StandInServer.json(answer);
        });
        // AResultBean<NoteListBean>: the user's notes (title or content holding search_text), newest first, paged
        server.route("/note/list.do", call -> {
            JsonArray mine = owned(data, "account_notes", call.param("user_iden"), call.param("search_text").trim());
            JsonArray sorted = new JsonArray();
            while (mine.size() > 0) {
                int newest = 0;
                for (int i = 1; i < mine.size(); i++) {
                    if (time(mine.get(i)) > time(mine.get(newest))) newest = i;
                }
                sorted.add(mine.remove(newest));
            }
            JsonObject list = new JsonObject();
            list.add("data", page(sorted, call.intParam("page_no", 1), call.intParam("page_size", 10)));
            return result(true, list);
        });
        // deletes the user's notes with the given ids
        server.route("/note/delete.do", call -> {
            JsonArray notes = StandInServer.array(data, "account_notes");
            String ids = "," + call.param("ids") + ",";
            for (int i = notes.size() - 1; i >= 0; i--) {
                JsonObject note = notes.get(i).getAsJsonObject();
                if (note.get("userIden").getAsString().equals(call.param("user_iden"))
                        && ids.contains("," + note.get("id").getAsInt() + ",")) notes.remove(i);
            }
            return result(true, null);
        });
        // one note of the user
        server.route("/note/detail.do", call -> {
            JsonObject note = note(data, call.param("user_iden"), call.intParam("id", -1));
            return note == null ? result(false, null) : result(true, note);
        });
        // a new note filled from the entry doc_title names (its title, summary and page); none for an unknown entry
        server.route("/note/autoSave.do", call -> {
            JsonObject entry = ContentRoutes.entry(data, call.param("doc_title"));
            if (entry == null) return result(false, null);
            JsonObject note = new JsonObject();
            note.addProperty("title", entry.get("doc").getAsString());
            note.addProperty("content", entry.get("summary").getAsString());
            note.addProperty("url", "http://www.encyclopedia.example/gwiki/" + entry.get("doc").getAsString());
            return result(true, note);
        });
        // saves a note of the user: a new one without id, else the one with that id
        server.route("/note/save.do", call -> {
            String iden = call.param("user_iden");
            if (byIden(data, iden) == null) return result(false, null);
            JsonObject note;
            if (call.params.containsKey("id")) {
                note = note(data, iden, call.intParam("id", -1));
                if (note == null) return result(false, null);
            } else {
                int id = data.get("account_next_note").getAsInt();
                data.addProperty("account_next_note", id + 1);
                note = new JsonObject();
                note.addProperty("userIden", iden);
                note.addProperty("id", id);
                StandInServer.array(data, "account_notes").add(note);
            }
            note.addProperty("title", call.param("title"));
            note.addProperty("content", call.param("content"));
            note.addProperty("tips", call.param("tips"));
            note.addProperty("url", call.param("url"));
            note.addProperty("updateTime", System.currentTimeMillis());
            return result(true, note);
        });
    }

    /** The entries the user edited (account_edited_docs), newest first, 10 a page; with docTitle only that entry. */
    private static String myDocs(JsonObject data, StandInServer.Call call) {
        if (byIden(data, call.param("userIden")) == null) return status(0, "用户不存在");
        JsonArray mine = new JsonArray();
        for (JsonElement e : StandInServer.array(data, "account_edited_docs")) {
            JsonObject row = e.getAsJsonObject();
            String title = row.get("docTitle").getAsString();
            if (!row.get("userIden").getAsString().equals(call.param("userIden"))) continue;
            if (call.params.containsKey("docTitle") && !title.equals(call.param("docTitle"))) continue;
            JsonObject doc = new JsonObject();
            doc.addProperty("docTitle", title);
            JsonObject entry = ContentRoutes.entry(data, title);
            doc.addProperty("summaryImgUrl", entry == null ? "" : entry.get("firstimg").getAsString());
            doc.add("lastEditTime", row.get("lastEditTime"));
            mine.add(doc);
        }
        JsonArray sorted = new JsonArray();
        while (mine.size() > 0) {
            int newest = 0;
            for (int i = 1; i < mine.size(); i++) {
                if (edited(mine.get(i)) > edited(mine.get(newest))) newest = i;
            }
            sorted.add(mine.remove(newest));
        }
        JsonObject answer = statusObject(1, "");
        answer.add("docTitleInfo", page(sorted, call.intParam("pageNow", 1), 10));
        return StandInServer.json(answer);
    }

    private static JsonObject user(JsonObject data, String account) {
        if (account.isEmpty()) return null;
        for (JsonElement e : StandInServer.array(data, "account_users")) {
            JsonObject user = e.getAsJsonObject();
            if (account.equals(user.get("phone").getAsString()) || account.equalsIgnoreCase(user.get("email").getAsString())) return user;
        }
        return null;
    }

    private static JsonObject byIden(JsonObject data, String iden) {
        for (JsonElement e : StandInServer.array(data, "account_users")) {
            if (e.getAsJsonObject().get("userIden").getAsString().equals(iden)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject byUnionId(JsonObject data, String unionId) {
        for (JsonElement e : StandInServer.array(data, "account_users")) {
            JsonObject weixin = e.getAsJsonObject().getAsJsonObject("weixin");
            if (weixin != null && weixin.has("unionid") && weixin.get("unionid").getAsString().equals(unionId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject weixin(StandInServer.Call call) {
        JsonObject weixin = new JsonObject();
        weixin.addProperty("unionid", call.param("unionId"));
        weixin.addProperty("openid", call.param("connectId"));
        weixin.addProperty("nickname", call.param("connectNick"));
        weixin.addProperty("headimgurl", call.param("connectIntro"));
        return weixin;
    }

    private static JsonObject note(JsonObject data, String iden, int id) {
        for (JsonElement e : StandInServer.array(data, "account_notes")) {
            JsonObject note = e.getAsJsonObject();
            if (note.get("userIden").getAsString().equals(iden) && note.get("id").getAsInt() == id) return note;
        }
        return null;
    }

    /** The rows of list that belong to iden (and hold text in their title or content, when text is given). */
    private static JsonArray owned(JsonObject data, String list, String iden, String text) {
        JsonArray out = new JsonArray();
        if (iden.isEmpty()) return out;
        for (JsonElement e : StandInServer.array(data, list)) {
            JsonObject row = e.getAsJsonObject();
            if (!row.get("userIden").getAsString().equals(iden)) continue;
            if (text != null && !text.isEmpty() && !(row.get("title").getAsString().contains(text)
                    || row.get("content").getAsString().contains(text))) continue;
            out.add(row);
        }
        return out;
    }

    private static JsonArray page(JsonArray all, int pageNo, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (pageNo - 1) * size); i < all.size() && out.size() < size; i++) out.add(all.get(i));
        return out;
    }

    private static long edited(JsonElement doc) {
        return doc.getAsJsonObject().get("lastEditTime").getAsLong();
    }

    private static long time(JsonElement note) {
        return note.getAsJsonObject().get("updateTime").getAsLong();
    }

    private static boolean codeMatches(JsonObject data, String phone, String code) {
        JsonElement sent = sms(data).get(phone);
        return sent != null && !code.isEmpty() && sent.getAsString().equals(code);
    }

    private static JsonObject sms(JsonObject data) {
        if (!data.has("account_sms")) data.add("account_sms", new JsonObject());
        return data.getAsJsonObject("account_sms");
    }

    private static JsonArray sessions(JsonObject data) {
        if (!data.has("account_sessions")) data.add("account_sessions", new JsonArray());
        return data.getAsJsonArray("account_sessions");
    }

    /** {status, msg} */
    private static String status(int status, String msg) {
        return StandInServer.json(statusObject(status, msg));
    }

    private static JsonObject statusObject(int status, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** {status: 1, value: User{userId, userIden, userNick, smallPortrait}} */
    private static String value(JsonObject user) {
        JsonObject value = new JsonObject();
        for (String key : new String[]{"userId", "userIden", "userNick", "smallPortrait"}) value.add(key, user.get(key));
        JsonObject answer = statusObject(1, "");
        answer.add("value", value);
        return StandInServer.json(answer);
    }

    /** AResultBean {success, status, msg, obj} */
    private static String result(boolean success, JsonElement obj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("status", success);
        answer.addProperty("msg", success ? "" : "操作失败");
        if (obj != null) answer.add("obj", obj);
        return StandInServer.json(answer);
    }

    static String md5(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
