package com.welnetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The "me" pages' paths that no other area answers: a user's coin log by month (content_coin_log, which the shop's
 * exchanges add to), the gifts the user exchanged (content_exchanges), and the update check and its download
 * (app_release: the release the server offers).
 */
final class MyRoutes {
    private MyRoutes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // BResultBean {result, resource: {USER_CREDIT_LOGS}}: the user's log of a month (yyyyMM), newest first, 10 a page
        server.route("/creditLogApi.do", call -> {
            JsonObject answer = new JsonObject();
            if (nick(data, call.param("userIden")) == null) {
                answer.addProperty("result", 0);
                answer.addProperty("msg", "用户不存在");
                return StandInServer.json(answer);
            }
            String month = call.param("month");
            String prefix = month.length() == 6 ? month.substring(0, 4) + "-" + month.substring(4) : month;
            JsonArray mine = new JsonArray();
            for (JsonElement e : StandInServer.array(data, "content_coin_log")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("userIden").getAsString().equals(call.param("userIden"))
                        && row.get("activeTime").getAsString().startsWith(prefix)) mine.add(row);
            }
            JsonObject resource = new JsonObject();
            resource.add("USER_CREDIT_LOGS", page(newestFirst(mine, "activeTime"), call.intParam("pageNum", 1), 10));
            answer.addProperty("result", 1);
            answer.add("resource", resource);
            return StandInServer.json(answer);
        });
        // the gifts the user exchanged, newest first, perPage from pageNow (1-based) on
        server.route("/myExchangegiftList.do", call -> {
            JsonObject answer = new JsonObject();
            String nick = nick(data, call.param("userIden"));
            if (nick == null) {
                answer.addProperty("STATUS", "0");
                answer.addProperty("MSG", "用户不存在");
                return StandInServer.json(answer);
            }
            JsonArray mine = new JsonArray();
            JsonArray all = StandInServer.array(data, "content_exchanges");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject record = all.get(i).getAsJsonObject();
                if (!record.get("exchangeUserIden").getAsString().equals(call.param("userIden"))) continue;
                JsonObject row = record.deepCopy();
                row.remove("address");
                row.addProperty("exchangedUserNick", nick);
                row.addProperty("memo", "兑换成功");
                mine.add(row);
            }
            answer.addProperty("STATUS", "1");
            answer.addProperty("MSG", "success");
            answer.add("GIFTLIST", page(mine, call.intParam("pageNow", 1), call.intParam("perPage", 8)));
            return StandInServer.json(answer);
        });
        // status 1 with the release (value: a JSON string) when it is newer than the asking versioncode, else 2
        server.route("/appupdate.do", call -> {
            JsonObject release = data.getAsJsonObject("app_release");
            JsonObject answer = new JsonObject();
            if (release == null || release.get("versionCode").getAsInt() <= call.intParam("versioncode", 0)) {
                answer.addProperty("status", 2);
                return StandInServer.json(answer);
            }
            JsonObject value = new JsonObject();
            for (String key : new String[]{"downloadurl", "updatecontent", "appversion", "is_force_update_android"}) {
                value.add(key, release.get(key));
            }
            answer.addProperty("status", 1);
            answer.addProperty("value", StandInServer.json(value));
            return StandInServer.json(answer);
        });
        // the release's package (apkSize bytes), at its downloadurl
        server.route("/download.do", call -> {
            JsonObject release = data.getAsJsonObject("app_release");
            if (release == null || !release.get("appversion").getAsString().equals(call.param("version"))) return null;
            StringBuilder apk = new StringBuilder(release.get("apkSize").getAsInt());
            String content = "apk " + release.get("appversion").getAsString() + "\n";
            while (apk.length() < release.get("apkSize").getAsInt()) apk.append(content.charAt(apk.length() % content.length()));
            return apk.toString();
        });
    }

    private static String nick(JsonObject data, String userIden) {
        for (JsonElement e : StandInServer.array(data, "account_users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("userIden").getAsString().equals(userIden)) return user.get("userNick").getAsString();
        }
        return null;
    }

    private static JsonArray newestFirst(JsonArray rows, String timeKey) {
        JsonArray sorted = new JsonArray();
        JsonArray left = rows.deepCopy();
        while (left.size() > 0) {
            int newest = 0;
            for (int i = 1; i < left.size(); i++) {
                String time = left.get(i).getAsJsonObject().get(timeKey).getAsString();
                if (time.compareTo(left.get(newest).getAsJsonObject().get(timeKey).getAsString()) > 0) newest = i;
            }
            sorted.add(left.remove(newest));
        }
        return sorted;
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (Math.max(1, page) - 1) * size; i < all.size() && out.size() < size; i++) out.add(all.get(i));
        return out;
    }
}
