package com.welnetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The wiki content paths (search, entries, gift shop, tasks), each built from the data in seed.json:
 * content_entries (the entries the server holds), content_coins (coin balance per user iden), content_gift_classes,
 * content_gifts, content_exchanges (what users exchanged; content_coin_log gets the coins paid), content_missions and content_packages (claimed packages,
 * "userIden|missionIden"), content_news (science+), content_history (events by day MMDD), content_jiemi_ad, content_jiemi.
 * Users themselves are the account module's (account_users in seed.json).
 */
final class ContentRoutes {
    private ContentRoutes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // search suggestions (SearchSuggestAdapter): the titles of the entries that hold the keyword
        server.route("/searchSuggest.do", call -> {
            String keyword = call.param("keyword").trim();
            int count = call.intParam("count", 10);
            JsonArray titles = new JsonArray();
            for (JsonElement e : StandInServer.array(data, "content_entries")) {
                String doc = e.getAsJsonObject().get("doc").getAsString();
                if (!keyword.isEmpty() && doc.contains(keyword) && titles.size() < count) titles.add(doc);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.add("value", titles);
            return StandInServer.json(answer);
        });
        // the hot words, JSONP with an empty callback: "(" + {hotDivContentValue: html with <strong> words} + ")"
        server.route("/ajaxHotDocCountApi.do", call -> {
            StringBuilder html = new StringBuilder("<div>");
            for (JsonElement e : StandInServer.array(data, "content_entries")) {
                JsonObject entry = e.getAsJsonObject();
                if (entry.has("hot") && entry.get("hot").getAsBoolean()) {
                    html.append("<a href=\"#\"><strong>").append(entry.get("doc").getAsString()).append("</strong></a>");
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("hotDivContentValue", html.append("</div>").toString());
            return call.param("callback") + "(" + StandInServer.json(answer) + ")";
        });
        // an entry's summary and first image (share text); an unknown entry has none
        server.route("/commonApi.do", call -> {
            if (!"getValidateDocSummary".equals(call.param("Action"))) return null;
            JsonObject entry = entry(data, call.param("doc_title"));
            JsonObject answer = new JsonObject();
            answer.addProperty("summary", entry == null ? "" : entry.get("summary").getAsString());
            answer.addProperty("firstimg", entry == null ? "" : entry.get("firstimg").getAsString());
            return StandInServer.json(answer);
        });
        // the pictures of an entry (content_pictures, by doc); an entry without pictures gets an empty list
        server.route("/docPicDealNew.do", call -> {
            if (!"execute".equals(call.param("action"))) return null;
            JsonArray list = new JsonArray();
            JsonObject pictures = data.getAsJsonObject("content_pictures");
            if (pictures != null && pictures.has(call.param("objectid"))) {
                for (JsonElement url : pictures.getAsJsonArray(call.param("objectid"))) {
                    JsonObject img = new JsonObject();
                    img.add("imgUrl", url);
                    list.add(img);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            answer.addProperty("statusCode", "200");
            answer.add("imgList", list);
            return StandInServer.json(answer);
        });
        // the user's coin balance
        server.route("/mobile/userInfo.do", call -> {
            JsonObject value = new JsonObject();
            value.addProperty("credit_balance", coins(data, call.param("user_iden")));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.add("value", value);
            return StandInServer.json(answer);
        });
        // gift classes; the shop index (time-limited and hot gifts)
        server.route("/gift.do", call -> {
            JsonObject answer = new JsonObject();
            if ("getAllGiftClassList".equals(call.param("action"))) {
                answer.add("GIFTCLASSLIST", StandInServer.array(data, "content_gift_classes"));
            } else if ("getIndexGift".equals(call.param("action"))) {
                JsonArray timeLimit = new JsonArray();
                JsonArray hot = new JsonArray();
                for (JsonElement e : StandInServer.array(data, "content_gifts")) {
                    JsonObject gift = e.getAsJsonObject();
                    // the two lists place the same fields at other positions, as their adapters read them
                    if (gift.get("time_limit").getAsBoolean()) {
                        timeLimit.add(indexRow(gift, timeLimit.size() + 1, "PARA_6", "PARA_4", "PARA_3"));
                    }
                    if (gift.get("hot").getAsBoolean()) {
                        hot.add(indexRow(gift, hot.size() + 1, "PARA_3", "PARA_5", "PARA_4"));
                    }
                }
                answer.add("GIFTLIST", timeLimit);
                answer.add("HOTGIFTLIST", hot);
            } else {
                return null;
            }
            return StandInServer.json(answer);
        });
        // the gifts of a class, perPage from pageNow (1-based) on
        server.route("/exchangeGiftsClass.do", call -> {
            int page = Math.max(1, call.intParam("pageNow", 1));
            int perPage = call.intParam("perPage", 8);
            JsonArray inClass = new JsonArray();
            for (JsonElement e : StandInServer.array(data, "content_gifts")) {
                JsonObject gift = e.getAsJsonObject();
                if (gift.get("gift_class").getAsString().equals(call.param("classId"))) inClass.add(listRow(gift));
            }
            JsonArray pageItems = new JsonArray();
            for (int i = (page - 1) * perPage; i < inClass.size() && pageItems.size() < perPage; i++) pageItems.add(inClass.get(i));
            JsonObject answer = new JsonObject();
            answer.addProperty("STATUS", "1");
            answer.addProperty("MSG", "success");
            answer.add("GIFTLIST", pageItems);
            return StandInServer.json(answer);
        });
        // a gift's details
        server.route("/exchangeGiftsDetail.do", call -> {
            JsonObject gift = gift(data, call.param("giftId"));
            JsonObject answer = new JsonObject();
            if (gift == null) {
                answer.addProperty("STATUS", "0");
                answer.addProperty("MSG", "礼品不存在");
                return StandInServer.json(answer);
            }
            JsonObject info = new JsonObject();
            for (String key : gift.keySet()) if (key.startsWith("gift_")) info.add(key, gift.get(key));
            info.add("gift_pic_url", new JsonPrimitive(picture(gift)));
            info.add("gift_small_pic_url", new JsonPrimitive(picture(gift)));
            answer.addProperty("STATUS", "1");
            answer.addProperty("MSG", "success");
            answer.add("GIFTINFO", info);
            return StandInServer.json(answer);
        });
        // apply for a gift. A gift that needs no address is exchanged at once ("8": coins paid, stock taken);
        // one that is sent by post asks for the address first ("1"); otherwise the reason in MSG.
        server.route("/ajaxexchangedapply.do", call -> {
            JsonObject gift = gift(data, call.param("giftId"));
            String reason = exchangeRefusal(data, gift, call.param("userIden"));
            if (reason != null) return status("0", reason);
            if (gift.get("needs_address").getAsBoolean()) return status("1", "请填写收货地址");
            exchange(data, gift, call.param("userIden"), null);
            return status("8", "兑换成功");
        });
        // the address for a gift sent by post; the exchange is made then
        server.route("/ajaxexchangegiftsubmit.do", call -> {
            JsonObject gift = gift(data, call.param("giftId"));
            String reason = exchangeRefusal(data, gift, call.param("userIden"));
            if (reason != null) return status("0", reason);
            if (call.param("username").isEmpty() || call.param("telephone").isEmpty() || call.param("address").isEmpty()) {
                return status("0", "收货信息不完整");
            }
            JsonObject address = new JsonObject();
            for (String key : new String[]{"username", "telephone", "email", "address", "zip", "qq", "remarksreason"}) {
                address.addProperty(key, call.param(key));
            }
            exchange(data, gift, call.param("userIden"), address);
            return status("1", "兑换成功");
        });
        // the missions of a type (-1: all), perPage from pageNow (1-based) on
        server.route("/tasklist.do", call -> {
            if (!"missionpackage4".equals(call.param("action"))) return null;
            int page = Math.max(1, call.intParam("pageNow", 1));
            int perPage = call.intParam("perPage", 10);
            JsonArray ofType = new JsonArray();
            for (JsonElement e : StandInServer.array(data, "content_missions")) {
                JsonObject mission = e.getAsJsonObject();
                // type -1 is the "all tasks" tab
                if ("-1".equals(call.param("type")) || mission.get("type").getAsString().equals(call.param("type"))) ofType.add(mission);
            }
            JsonArray missions = new JsonArray();
            for (int i = (page - 1) * perPage; i < ofType.size() && missions.size() < perPage; i++) {
                JsonObject mission = ofType.get(i).getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String key : new String[]{"MISSION_IDEN", "MISSION_BANNER_HREF_URL", "MISSION_TITLE", "MISSION_AWARD", "MISSION_ATTEND_USER_COUNT"}) {
                    row.add(key, mission.get(key));
                }
                row.addProperty("FINISH", finished(data, mission) ? 1 : 0);
                row.add("GIFT_LIST", missionGifts(data, mission));
                missions.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("MISSIONINFO", missions);
            return StandInServer.json(answer);
        });
        registerMissions(server);
        registerDiscovery(server);
        registerMissionEnds(server);
    }

    /** A mission's detail for a user (tag 1 with the user's package once claimed); claiming a package. */
    static void registerMissions(StandInServer server) {
        JsonObject data = server.data;
        server.route("/missionDetail.do", call -> {
            JsonObject mission = mission(data, call.param("missionIden"));
            if (mission == null) return message("没有这个任务");
            String user = call.param("userIden");
            JsonArray claimed = packages(data).has(user + "|" + call.param("missionIden"))
                    ? packages(data).getAsJsonArray(user + "|" + call.param("missionIden")) : null;
            // the users the server holds (seed.json)
            JsonObject member = new JsonObject();
            for (JsonElement e : StandInServer.array(data, "account_users")) {
                if (e.getAsJsonObject().get("userIden").getAsString().equals(user)) member = e.getAsJsonObject();
            }
            JsonObject resource = new JsonObject();
            resource.addProperty("USER_HEAD_IMAGE", member.has("smallPortrait") ? member.get("smallPortrait").getAsString() : "");
            resource.addProperty("USERNICK", member.has("userNick") ? member.get("userNick").getAsString() : "");
            int done = 0;
            if (claimed != null) for (JsonElement doc : claimed) done += doc.getAsJsonObject().get("DOC_ACCOMPLISH_STATUS").getAsInt();
            resource.addProperty("MYRANK", "");
            resource.addProperty("COMMITCOUNT", String.valueOf(done));
            resource.addProperty("MYRATE", "暂无");
            resource.addProperty("tag", claimed == null ? 0 : 1);
            if (claimed != null) resource.add("USERPACKAGE", claimed);
            resource.add("GIFT_LIST", missionGifts(data, mission));
            JsonObject info = new JsonObject();
            info.addProperty("MISSION_FOCUS_IMG_URL", mission.get("MISSION_BANNER_HREF_URL").getAsString());
            info.addProperty("MissionPackageTitle", mission.get("MISSION_TITLE").getAsString());
            info.addProperty("MISSION_ACCOMPLISH_STATUS", finished(data, mission) ? "1" : "0");
            // open for a week from now on
            info.addProperty("MISSION_END_TIME", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
            info.addProperty("APPLY_PACKAGE_COUNT", mission.has("APPLY_PACKAGE_COUNT") ? mission.get("APPLY_PACKAGE_COUNT").getAsInt() : 0);
            info.add("MISSION_ATTEND_USER_COUNT", mission.get("MISSION_ATTEND_USER_COUNT"));
            info.add("MISSION_TYPE", mission.get("MISSION_TYPE"));
            info.add("role", mission.get("role"));
            info.add("PACKAGE_NUM", mission.get("PACKAGE_NUM"));
            info.add("MISSION_SUB_DESCRIPTION", mission.get("description"));
            resource.add("mission", info);
            JsonObject answer = new JsonObject();
            answer.addProperty("msg", "success");
            answer.add("resource", resource);
            return StandInServer.json(answer);
        });
        server.route("/applyPackage.do", call -> {
            JsonObject mission = mission(data, call.param("missionIden"));
            String user = call.param("userIden");
            JsonObject answer = new JsonObject();
            if (mission == null || user.isEmpty() || "null".equals(user)) {
                answer.addProperty("success", false);
                answer.addProperty("msg", mission == null ? "没有这个任务" : "请先登录");
                return StandInServer.json(answer);
            }
            String key = user + "|" + call.param("missionIden");
            if (packages(data).has(key)) {
                answer.addProperty("success", false);
                answer.addProperty("msg", "已经领取过这个任务");
                return StandInServer.json(answer);
            }
            JsonArray docs = new JsonArray();
            for (JsonElement e : mission.getAsJsonArray("docs")) {
                JsonObject doc = e.getAsJsonObject().deepCopy();
                doc.addProperty("DOC_ACCOMPLISH_STATUS", "0");
                docs.add(doc);
            }
            packages(data).add(key, docs);
            mission.addProperty("APPLY_PACKAGE_COUNT", (mission.has("APPLY_PACKAGE_COUNT") ? mission.get("APPLY_PACKAGE_COUNT").getAsInt() : 0) + 1);
            mission.addProperty("MISSION_ATTEND_USER_COUNT", mission.get("MISSION_ATTEND_USER_COUNT").getAsInt() + 1);
            answer.addProperty("success", true);
            answer.add("docList", docs);
            return StandInServer.json(answer);
        });
    }

    /** Submitting a claimed package, which passes once every entry of it is done; giving a package up. */
    static void registerMissionEnds(StandInServer server) {
        JsonObject data = server.data;
        server.route("/missionCommit.do", call -> {
            String key = call.param("userIden") + "|" + call.param("missionIden");
            JsonObject answer = new JsonObject();
            JsonObject resource = new JsonObject();
            answer.addProperty("msg", "success");
            answer.add("resource", resource);
            if (!packages(data).has(key)) {
                answer.addProperty("result", "0");
                resource.addProperty("tip", "请先领取任务");
                return StandInServer.json(answer);
            }
            int open = 0;
            for (JsonElement doc : packages(data).getAsJsonArray(key)) {
                if (doc.getAsJsonObject().get("DOC_ACCOMPLISH_STATUS").getAsInt() != 1) open++;
            }
            if (open > 0) {
                answer.addProperty("result", "0");
                resource.addProperty("tip", "还有" + open + "个词条没有完成");
                return StandInServer.json(answer);
            }
            packages(data).remove(key);
            answer.addProperty("result", "1");
            resource.addProperty("passMsg", "<p>任务提交成功</p>");
            resource.addProperty("rank_pk_msg", "");
            return StandInServer.json(answer);
        });
        server.route("/missionDrop.do", call -> {
            boolean had = packages(data).remove(call.param("userIden") + "|" + call.param("missionIden")) != null;
            JsonObject answer = new JsonObject();
            answer.addProperty("msg", had);
            answer.addProperty("result", had ? 1 : 0);
            return StandInServer.json(answer);
        });
    }

    /** The discovery pages: science+ news, events of a day, the JieMi ad, JieMi articles. */
    static void registerDiscovery(StandInServer server) {
        JsonObject data = server.data;
        server.route("/homePageBaikeArchiveNews.do", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.add("data", page(StandInServer.array(data, "content_news"), call.intParam("pageNow", 1), call.intParam("pageSize", 10)));
            return StandInServer.json(answer);
        });
        server.route("/dict.do", call -> {
            if (!"82".equals(call.param("type"))) return null;
            String day = call.param("day");
            JsonObject major = null;
            JsonArray normal = new JsonArray();
            for (JsonElement e : StandInServer.array(data, "content_history")) {
                JsonObject event = e.getAsJsonObject();
                if (!event.get("day").getAsString().equals(day)) continue;
                JsonObject item = new JsonObject();
                for (String key : new String[]{"img", "title", "url", "year"}) item.add(key, event.get(key));
                if (major == null && event.get("major").getAsBoolean()) major = item;
                else if (normal.size() < call.intParam("count", 10)) normal.add(item);
            }
            JsonObject answer = new JsonObject();
            if (major == null) {
                answer.addProperty("status", 0);
                answer.addProperty("msg", "暂无这一天的事件");
                return StandInServer.json(answer);
            }
            JsonObject value = new JsonObject();
            value.addProperty("title", Integer.parseInt(day.substring(0, 2)) + "月" + Integer.parseInt(day.substring(2)) + "日");
            value.add("majorEvent", major);
            value.add("normarlEvents", normal);
            answer.addProperty("status", 1);
            answer.add("value", value);
            return StandInServer.json(answer);
        });
        server.route("/adFeedsApi.do", call -> {
            JsonObject answer = new JsonObject();
            JsonArray resource = new JsonArray();
            if (data.has("content_jiemi_ad")) resource.add(data.get("content_jiemi_ad"));
            answer.addProperty("result", resource.size() > 0 ? 1 : 0);
            answer.add("resource", resource);
            return StandInServer.json(answer);
        });
        server.route("/getJiemiForWap.do", call -> {
            if (!"getListDataFirst2".equals(call.param("action"))) return null;
            JsonObject answer = new JsonObject();
            answer.add("result", page(StandInServer.array(data, "content_jiemi"), call.intParam("page", 1), 10));
            return StandInServer.json(answer);
        });
    }

    /** Items of a 1-based page. */
    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (Math.max(1, page) - 1) * size; i < all.size() && out.size() < size; i++) out.add(all.get(i));
        return out;
    }

    private static String message(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", msg);
        return StandInServer.json(answer);
    }

    private static JsonObject mission(JsonObject data, String iden) {
        for (JsonElement e : StandInServer.array(data, "content_missions")) {
            if (e.getAsJsonObject().get("MISSION_IDEN").getAsString().equals(iden)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject packages(JsonObject data) {
        if (!data.has("content_packages")) data.add("content_packages", new JsonObject());
        return data.getAsJsonObject("content_packages");
    }

    static JsonObject entry(JsonObject data, String doc) {
        for (JsonElement e : StandInServer.array(data, "content_entries")) {
            if (e.getAsJsonObject().get("doc").getAsString().equals(doc)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject gift(JsonObject data, String giftId) {
        for (JsonElement e : StandInServer.array(data, "content_gifts")) {
            if (e.getAsJsonObject().get("gift_id").getAsString().equals(giftId)) return e.getAsJsonObject();
        }
        return null;
    }

    static int coins(JsonObject data, String userIden) {
        JsonObject coins = data.getAsJsonObject("content_coins");
        return coins != null && coins.has(userIden) ? coins.get(userIden).getAsInt() : 0;
    }

    private static String picture(JsonObject gift) {
        return "http://pictures.encyclopedia.example/gift/" + gift.get("gift_id").getAsString() + ".png";
    }

    private static JsonObject indexRow(JsonObject gift, int rank, String nameKey, String creditKey, String priceKey) {
        JsonObject row = new JsonObject();
        row.addProperty("DATAID", gift.get("gift_id").getAsString());
        row.addProperty("DATA_RANK", String.valueOf(rank));
        row.addProperty("PARA_1", picture(gift));
        row.addProperty(nameKey, gift.get("gift_name").getAsString());
        row.addProperty(creditKey, gift.get("gift_credit_exchanged").getAsString());
        row.addProperty(priceKey, gift.get("gift_price").getAsString());
        row.addProperty("giftId", gift.get("gift_id").getAsString());
        return row;
    }

    private static JsonObject listRow(JsonObject gift) {
        JsonObject row = new JsonObject();
        for (String key : gift.keySet()) {
            if (key.startsWith("gift_")) row.addProperty(key.toUpperCase(), gift.get(key).getAsString());
        }
        row.addProperty("GIFT_PIC_URL", picture(gift));
        row.addProperty("GIFT_SMALL_PIC_URL", picture(gift));
        return row;
    }

    private static String status(String status, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("STATUS", status);
        answer.addProperty("MSG", msg);
        return StandInServer.json(answer);
    }

    private static String exchangeRefusal(JsonObject data, JsonObject gift, String userIden) {
        if (gift == null) return "礼品不存在";
        if (userIden.isEmpty()) return "请先登录";
        if (gift.get("gift_total_num").getAsInt() <= 0) return "库存不足";
        if (coins(data, userIden) < gift.get("gift_credit_exchanged").getAsInt()) return "百科币不足";
        return null;
    }

    /** Pays the gift's coins, takes one from the stock and records the exchange. */
    private static void exchange(JsonObject data, JsonObject gift, String userIden, JsonObject address) {
        int price = gift.get("gift_credit_exchanged").getAsInt();
        if (!data.has("content_coins")) data.add("content_coins", new JsonObject());
        data.getAsJsonObject("content_coins").addProperty(userIden, coins(data, userIden) - price);
        gift.addProperty("gift_total_num", gift.get("gift_total_num").getAsInt() - 1);
        gift.addProperty("gift_exchanged_num", gift.get("gift_exchanged_num").getAsInt() + 1);
        JsonObject record = new JsonObject();
        record.addProperty("exchangeUserIden", userIden);
        record.addProperty("exchangeGiftId", gift.get("gift_id").getAsString());
        record.addProperty("exchangeGiftName", gift.get("gift_name").getAsString());
        record.addProperty("exchangeBaikeCoin", price);
        record.addProperty("exchangeDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        record.addProperty("exchangeGiftUrl", picture(gift));
        if (address != null) record.add("address", address);
        if (!data.has("content_exchanges")) data.add("content_exchanges", new JsonArray());
        data.getAsJsonArray("content_exchanges").add(record);
        // the coins paid, in the user's coin log
        JsonObject log = new JsonObject();
        log.addProperty("userIden", userIden);
        log.addProperty("memo", "兑换礼品：" + gift.get("gift_name").getAsString());
        log.addProperty("activeTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        log.addProperty("score", -price);
        if (!data.has("content_coin_log")) data.add("content_coin_log", new JsonArray());
        data.getAsJsonArray("content_coin_log").add(log);
    }

    private static JsonArray missionGifts(JsonObject data, JsonObject mission) {
        JsonArray gifts = new JsonArray();
        for (JsonElement id : mission.getAsJsonArray("gifts")) {
            JsonObject gift = gift(data, id.getAsString());
            if (gift == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("gift_id", gift.get("gift_id").getAsString());
            row.addProperty("gift_pic_url", picture(gift));
            row.addProperty("gift_name", gift.get("gift_name").getAsString());
            row.addProperty("gift_price", gift.get("gift_price").getAsInt());
            row.addProperty("gift_credit_exchanged", gift.get("gift_credit_exchanged").getAsInt());
            gifts.add(row);
        }
        return gifts;
    }

    /** A mission closed by the site carries FINISH 1. */
    private static boolean finished(JsonObject data, JsonObject mission) {
        return mission.has("FINISH") && mission.get("FINISH").getAsInt() == 1;
    }
}
