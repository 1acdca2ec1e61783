package com.welnetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/** The live quiz's paths, built from the rank_* data of seed.json. */
final class RankRoutes {
    private RankRoutes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // the cover of a signed-in user (its balance, revive cards, invite code) and the next live show
        server.route("/liveHomeApi.do", call -> {
            JsonObject resource = new JsonObject();
            resource.add("USERINFO", userInfo(user(data, call)));
            resource.add("LIVEINFO", data.get("rank_live"));
            return result(1, null, resource);
        });
        // the cover of a signed-out user: the next live show only
        server.route("/liveLoginApi.do", call -> result(1, null, data.get("rank_live")));
        // a revive (invite) code of another user, once per user: one more revive card
        server.route("/liveCheatApi.do", call -> {
            JsonObject user = user(data, call);
            String code = call.param("cheatCode").trim();
            if ("1".equals(str(user, "CHEAT_STATE"))) return result(0, "你已使用过邀请码", null);
            String owner = null;
            for (String iden : data.getAsJsonObject("rank_users").keySet()) {
                if (code.equalsIgnoreCase(str(data.getAsJsonObject("rank_users").getAsJsonObject(iden), "CHEAT_CODE"))) owner = iden;
            }
            if (owner == null) return result(0, "邀请码不存在", null);
            if (owner.equals(call.param("userIdEn"))) return result(0, "不可输入自己的邀请码", null);
            user.addProperty("CHEAT_STATE", "1");
            user.addProperty("CHEAT_ACCOUNT", String.valueOf(num(user, "CHEAT_ACCOUNT") + 1));
            return result(1, "success", null);
        });
        // the CMS activity banner of the cover
        server.route("/dati_index_activity_data.json", call -> StandInServer.json(data.get("rank_cms")));
        // the ad shown under the quiz result dialogs
        server.route("/dati_result_show_jump.json", call -> StandInServer.json(data.get("rank_result_ad")));
        // the share texts
        server.route("/dati_share_config.json", call -> StandInServer.json(data.get("rank_share_config")));
        // the first share of a day earns one revive card
        server.route("/liveCheatDailyFirstShareApi.do", call -> {
            JsonObject user = user(data, call);
            String today = LocalDate.now().toString();
            if (today.equals(str(user, "LAST_SHARE_DAY"))) return result(0, "今天已领取过复活卡", null);
            user.addProperty("LAST_SHARE_DAY", today);
            user.addProperty("CHEAT_ACCOUNT", String.valueOf(num(user, "CHEAT_ACCOUNT") + 1));
            return result(1, "success", null);
        });
        // the live room of a programme: chat groups, stream, questions count, the user's IM signature and revive cards
        server.route("/liveAnswerApi.do", call -> {
            JsonElement program = data.getAsJsonObject("rank_programs").get(call.param("programId"));
            if (program == null) return result(0, "直播不存在", null);
            JsonObject user = user(data, call);
            JsonObject room = program.getAsJsonObject().deepCopy();
            room.addProperty("USER_SIGN", "sig-" + call.param("userIdEn") + "-" + call.param("programId"));
            room.addProperty("CHEAT_ACCOUNT", str(user, "CHEAT_ACCOUNT"));
            return result(1, null, room);
        });
        // the first season's totals of the user
        server.route("/liveFirstSeasonEndShareApi.do", call -> {
            JsonElement season = user(data, call).get("SEASON_" + call.param("seasonSeq"));
            if (season == null) return result(0, "没有本赛季的成绩", null);
            JsonObject resource = season.getAsJsonObject().deepCopy();
            resource.addProperty("cheat_account", str(user(data, call), "CHEAT_ACCOUNT"));
            return result(1, null, resource);
        });
        // cash-out of the whole balance (fen) to an Alipay account, from 20 yuan on; the amount is frozen until paid
        server.route("/liveGetCash.do", call -> {
            JsonObject user = user(data, call);
            if (call.param("userRealName").trim().isEmpty() || call.param("alipayAccount").trim().isEmpty()) {
                return result(0, "支付宝账号或用户名为空", null);
            }
            long amount = num(user, "TOTAL_ACCOUNT");
            if (amount < 2000) return result(0, "奖金大于20元才能提现", null);
            user.addProperty("TOTAL_ACCOUNT", "0");
            user.addProperty("FREEZE_ACCOUNT", String.valueOf(num(user, "FREEZE_ACCOUNT") + amount));
            JsonArray details = StandInServer.array(data, "rank_account_details");
            JsonObject record = new JsonObject();
            record.addProperty("CASH_ID", String.valueOf(9001 + details.size()));
            record.addProperty("CASH_STATE", "2");
            record.addProperty("CASH_TYPE", "0");
            record.addProperty("USER_IDEN", call.param("userIdEn"));
            record.addProperty("USER_NICK", call.param("userNick"));
            record.addProperty("CASH_ACCOUNT", String.valueOf(amount));
            record.addProperty("CREATE_TIME", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            record.addProperty("ACTION_TYPE", "0");
            record.addProperty("ALIPAY_ACCOUNT", call.param("alipayAccount"));
            record.addProperty("REAL_NAME", call.param("userRealName"));
            details.add(record);
            data.add("rank_account_details", details);
            return result(1, "success", null);
        });
        // the user's wallet records, newest first, paged: queryType 1 = income, 2 = cash-outs (ACTION_TYPE 0)
        server.route("/liveAccountDetailsApi.do", call -> {
            boolean cashOuts = call.intParam("queryType", 1) == 2;
            JsonArray mine = new JsonArray();
            JsonArray details = StandInServer.array(data, "rank_account_details");
            for (int i = details.size() - 1; i >= 0; i--) {
                JsonObject record = details.get(i).getAsJsonObject();
                if (!call.param("userIdEn").equals(str(record, "USER_IDEN"))) continue;
                if (cashOuts == "0".equals(str(record, "ACTION_TYPE"))) mine.add(record);
            }
            int size = Math.max(1, call.intParam("numPerPage", 10));
            int from = (Math.max(1, call.intParam("pageNow", 1)) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < mine.size() && page.size() < size; i++) page.add(mine.get(i));
            JsonObject resource = new JsonObject();
            resource.add("accountDetailsList", page);
            return result(1, null, resource);
        });
    }

    /** The quiz record of the user the call names (userIdEn); a user new to the quiz starts with nothing. */
    private static JsonObject user(JsonObject data, StandInServer.Call call) {
        JsonObject users = data.getAsJsonObject("rank_users");
        String iden = call.param("userIdEn");
        if (!users.has(iden)) {
            JsonObject user = new JsonObject();
            user.addProperty("USER_NICK", call.param("userNick"));
            for (String key : new String[] {"TOTAL_ACCOUNT", "CASH_ACCOUNT", "FREEZE_ACCOUNT", "BONUS_ACCOUNT", "CHEAT_STATE", "CHEAT_ACCOUNT"}) {
                user.addProperty(key, "0");
            }
            user.addProperty("CHEAT_CODE", "R" + (1000 + users.size()));
            user.addProperty("LAST_SHARE_DAY", "");
            users.add(iden, user);
        }
        return users.getAsJsonObject(iden);
    }

    /** RankUserInfo: the account fields of a user record. */
    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[] {"TOTAL_ACCOUNT", "CASH_ACCOUNT", "FREEZE_ACCOUNT", "BONUS_ACCOUNT", "CHEAT_STATE", "CHEAT_ACCOUNT", "CHEAT_CODE"}) {
            info.add(key, user.get(key));
        }
        return info;
    }

    /** BResultBean{result, msg, resource}. */
    private static String result(int result, String msg, JsonElement resource) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        if (msg != null) answer.addProperty("msg", msg);
        if (resource != null) answer.add("resource", resource);
        return StandInServer.json(answer);
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long num(JsonObject object, String name) {
        try {
            return Long.parseLong(str(object, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
