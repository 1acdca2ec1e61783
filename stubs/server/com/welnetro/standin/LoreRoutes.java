package com.welnetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * The knowledge feed's paths (com.welnetro.lore): cards are the items of "feed" (seed.json), columns, comments, praises
 * and subscriptions are in seed.json. Every answer is built from that data and every write changes it.
 */
final class LoreRoutes {
    private static final int COLUMN_PAGE = 10;
    private static final int SUBSCRIBE_PAGE = 10;
    private static final int RANDOM_GROUP = 4;

    private LoreRoutes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // the feed as Routes pages it, each card with this user's praise and subscription
        server.route("/api/v2/source/refresh", call -> feedPage(data, call));
        server.route("/api/v2/source/loading", call -> feedPage(data, call));
        // one card with its column, this user's praise and its comments
        server.route("/app/v2/detail", call -> detail(data, call));
        // a comment on a card
        server.route("/app/v2/doComment/", call -> comment(data, call));
        // praise or take back the praise of a card
        server.route("/app/v2/doPraise/", call -> praise(data, call));
        // subscribe to a column or cancel it
        server.route("/app/v2/toSubscribe", call -> subscribe(data, call));
        // pushes of a subscribed column on or off
        server.route("/app/v2/toPush", call -> push(data, call));
        // a group of other columns to subscribe to, group number pageSize
        server.route("/app/v2/list/random", call -> randomColumns(data, call));
        // a column and its cards, page number pageSize
        server.route("/app/v2/list", call -> columnCards(data, call));
        // the user's subscribed columns with their newest card, page number pageSize, optional search
        server.route("/app/v2/subscribe/list", call -> subscriptions(data, call));
        // the entries of a word category, all (in the order held) or newest first, page pageNum (from 1)
        server.route("/queryDocsForCat.do", call -> categoryDocs(data, call));
    }

    // ---- answers

    private static String feedPage(JsonObject data, StandInServer.Call call) {
        JsonArray feed = StandInServer.array(data, "feed");
        String user = call.param("userIden");
        int from = Math.max(0, call.intParam("lastIndex", 0));
        int size = call.intParam("pageSize", 20);
        JsonArray page = new JsonArray();
        for (int i = from; i < feed.size() && page.size() < size; i++) {
            page.add(card(data, feed.get(i).getAsJsonObject(), user));
        }
        JsonObject result = new JsonObject();
        result.addProperty("lastIndex", from + page.size());
        result.add("data", page);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.add("result", result);
        answer.add("error", JsonNull.INSTANCE);
        return StandInServer.json(answer);
    }

    private static String detail(JsonObject data, StandInServer.Call call) {
        JsonObject item = findCard(data, call.intParam("id", -1));
        if (item == null) return failure("知识卡不存在");
        String user = call.param("userIden");
        JsonObject knowledge = card(data, item, user);
        JsonObject obj = new JsonObject();
        obj.add("knowledge", knowledge);
        obj.addProperty("isPraise", knowledge.get("isPraise").getAsInt());
        JsonObject column = findColumn(data, item.get("columnId").getAsInt());
        obj.add("column", column == null ? JsonNull.INSTANCE : column(data, column, user));
        JsonArray comments = new JsonArray();
        JsonArray all = StandInServer.array(data, "lore_comments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject comment = all.get(i).getAsJsonObject();
            if (comment.get("cardId").getAsInt() == item.get("id").getAsInt()) comments.add(comment.deepCopy());
        }
        obj.add("commentList", comments);
        return success(obj);
    }

    private static String comment(JsonObject data, StandInServer.Call call) {
        JsonObject item = findCard(data, call.intParam("id", -1));
        if (item == null) return failure("知识卡不存在");
        String user = call.param("userIden");
        if (user.isEmpty()) return failure("请先登录");
        String content = call.param("content").trim();
        if (content.isEmpty()) return failure("评论内容为空");
        JsonObject comment = new JsonObject();
        comment.addProperty("cardId", item.get("id").getAsInt());
        comment.addProperty("userIden", user);
        comment.addProperty("userName", call.param("userNick"));
        comment.addProperty("userPic", call.param("userPic"));
        comment.addProperty("content", content);
        comment.addProperty("createTime", System.currentTimeMillis());
        list(data, "lore_comments").add(comment);
        item.addProperty("commentCount", count(item, "commentCount") + 1);
        return success(JsonNull.INSTANCE);
    }

    private static String praise(JsonObject data, StandInServer.Call call) {
        JsonObject item = findCard(data, call.intParam("id", -1));
        if (item == null) return failure("知识卡不存在");
        String user = call.param("userIden");
        if (user.isEmpty()) return failure("请先登录");
        int id = item.get("id").getAsInt();
        JsonArray praises = list(data, "lore_praises");
        JsonObject mine = null;
        for (JsonElement e : praises) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("userIden").getAsString().equals(user) && p.get("cardId").getAsInt() == id) mine = p;
        }
        if (call.intParam("isPraise", 1) == 1) {
            if (mine == null) {
                JsonObject p = new JsonObject();
                p.addProperty("userIden", user);
                p.addProperty("cardId", id);
                praises.add(p);
                item.addProperty("praiseCount", count(item, "praiseCount") + 1);
            }
        } else if (mine != null) {
            praises.remove(mine);
            item.addProperty("praiseCount", Math.max(0, count(item, "praiseCount") - 1));
        }
        return success(JsonNull.INSTANCE);
    }

    private static String subscribe(JsonObject data, StandInServer.Call call) {
        int columnId = call.intParam("counmId", -1);
        if (findColumn(data, columnId) == null) return failure("话题不存在");
        String user = call.param("userIden");
        if (user.isEmpty()) return failure("请先登录");
        JsonArray subscriptions = list(data, "lore_subscriptions");
        JsonObject mine = subscription(data, user, columnId);
        if (call.intParam("isSubscribe", 1) == 1) {
            if (mine == null) {
                JsonObject s = new JsonObject();
                s.addProperty("userIden", user);
                s.addProperty("userName", call.param("userName"));
                s.addProperty("columnId", columnId);
                s.addProperty("isPush", 0);
                s.addProperty("time", System.currentTimeMillis());
                subscriptions.add(s);
            }
        } else if (mine != null) {
            subscriptions.remove(mine);
        }
        return success(JsonNull.INSTANCE);
    }

    private static String push(JsonObject data, StandInServer.Call call) {
        JsonObject mine = subscription(data, call.param("userIden"), call.intParam("counmId", -1));
        if (mine == null) return failure("还没有订阅这个话题");
        mine.addProperty("isPush", call.intParam("isPush", 0) == 1 ? 1 : 0);
        return success(JsonNull.INSTANCE);
    }

    private static String randomColumns(JsonObject data, StandInServer.Call call) {
        JsonArray columns = StandInServer.array(data, "lore_columns");
        String user = call.param("userIden");
        int from = Math.max(0, call.intParam("pageSize", 0)) * RANDOM_GROUP;
        JsonArray group = new JsonArray();
        for (int i = from; i < columns.size() && group.size() < RANDOM_GROUP; i++) {
            group.add(column(data, columns.get(i).getAsJsonObject(), user));
        }
        return success(group);
    }

    private static String columnCards(JsonObject data, StandInServer.Call call) {
        JsonObject column = findColumn(data, call.intParam("counmId", -1));
        if (column == null) return failure("话题不存在");
        String user = call.param("userIden");
        int id = column.get("id").getAsInt();
        int from = Math.max(0, call.intParam("pageSize", 0)) * COLUMN_PAGE;
        JsonArray cards = new JsonArray();
        int seen = 0;
        for (JsonElement e : StandInServer.array(data, "feed")) {
            JsonObject item = e.getAsJsonObject();
            if (!item.has("columnId") || item.get("columnId").getAsInt() != id) continue;
            if (seen++ >= from && cards.size() < COLUMN_PAGE) cards.add(card(data, item, user));
        }
        JsonObject obj = new JsonObject();
        obj.add("column", column(data, column, user));
        obj.add("knowledgeList", cards);
        return success(obj);
    }

    private static String subscriptions(JsonObject data, StandInServer.Call call) {
        String user = call.param("userIden");
        if (user.isEmpty()) return failure("请先登录");
        String search = call.param("search").trim();
        int from = Math.max(0, call.intParam("pageSize", 0)) * SUBSCRIBE_PAGE;
        JsonArray mine = new JsonArray();
        JsonArray all = StandInServer.array(data, "lore_subscriptions");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject s = all.get(i).getAsJsonObject();
            if (!s.get("userIden").getAsString().equals(user)) continue;
            JsonObject column = findColumn(data, s.get("columnId").getAsInt());
            if (column == null || !column.get("columnName").getAsString().contains(search)) continue;
            JsonObject bean = new JsonObject();
            bean.addProperty("columnId", column.get("id").getAsString());
            bean.addProperty("columnName", column.get("columnName").getAsString());
            bean.add("columnPic", column.get("pic"));
            bean.addProperty("isPush", s.get("isPush").getAsInt());
            JsonObject newest = null;
            for (JsonElement e : StandInServer.array(data, "feed")) {
                JsonObject item = e.getAsJsonObject();
                if (item.has("columnId") && item.get("columnId").getAsInt() == column.get("id").getAsInt()
                        && (newest == null || item.get("id").getAsInt() > newest.get("id").getAsInt())) newest = item;
            }
            if (newest != null) {
                bean.addProperty("cardId", newest.get("id").getAsString());
                bean.add("title", newest.get("title"));
                if (newest.has("updateTime")) bean.add("updateTime", newest.get("updateTime"));
            }
            mine.add(bean);
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < mine.size() && page.size() < SUBSCRIBE_PAGE; i++) page.add(mine.get(i));
        return success(page);
    }

    /** BResultBean{result, resource: {data[{title, summaryText, summaryImgUrl}]}, msg}. */
    private static String categoryDocs(JsonObject data, StandInServer.Call call) {
        String category = call.param("catName");
        java.util.List<JsonObject> docs = new java.util.ArrayList<>();
        for (JsonElement e : StandInServer.array(data, "lore_category_docs")) {
            if (e.getAsJsonObject().get("category").getAsString().equals(category)) docs.add(e.getAsJsonObject());
        }
        if ("new".equals(call.param("type"))) {
            docs.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        }
        int size = Math.max(1, call.intParam("pageSize", 10));
        int from = (Math.max(1, call.intParam("pageNum", 1)) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < docs.size() && page.size() < size; i++) page.add(docs.get(i).deepCopy());
        JsonObject resource = new JsonObject();
        resource.add("data", page);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.addProperty("msg", "");
        answer.add("resource", resource);
        return StandInServer.json(answer);
    }

    // ---- the data

    /** A card as the app reads it: pic as a JSON-array string of {img}, content, and this user's praise and subscription. */
    private static JsonObject card(JsonObject data, JsonObject item, String user) {
        JsonObject card = item.deepCopy();
        String pic = item.has("pic") ? item.get("pic").getAsString() : "";
        if (!pic.startsWith("[")) {
            JsonArray pics = new JsonArray();
            if (!pic.isEmpty()) {
                JsonObject one = new JsonObject();
                one.addProperty("img", pic);
                pics.add(one);
            }
            pic = StandInServer.json(pics);
        }
        card.addProperty("pic", pic);
        if (!card.has("content") && card.has("summary")) card.add("content", card.get("summary"));
        int id = item.get("id").getAsInt();
        int praised = 0;
        for (JsonElement e : StandInServer.array(data, "lore_praises")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("userIden").getAsString().equals(user) && p.get("cardId").getAsInt() == id) praised = 1;
        }
        card.addProperty("isPraise", praised);
        if (item.has("columnId")) {
            JsonObject s = subscription(data, user, item.get("columnId").getAsInt());
            card.addProperty("isSubscribe", s == null ? 0 : 1);
            card.addProperty("isPush", s == null ? 0 : s.get("isPush").getAsInt());
        }
        return card;
    }

    /** A column as the app reads it: id (and columnId), columnName, pic, abst, this user's subscription and push. */
    private static JsonObject column(JsonObject data, JsonObject column, String user) {
        JsonObject out = column.deepCopy();
        out.addProperty("columnId", column.get("id").getAsString());
        out.add("columnPic", column.get("pic"));
        JsonObject s = subscription(data, user, column.get("id").getAsInt());
        out.addProperty("isSubscribe", s == null ? 0 : 1);
        out.addProperty("isPush", s == null ? 0 : s.get("isPush").getAsInt());
        return out;
    }

    private static JsonObject findCard(JsonObject data, int id) {
        for (JsonElement e : StandInServer.array(data, "feed")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("id") && item.get("id").getAsInt() == id) return item;
        }
        return null;
    }

    private static JsonObject findColumn(JsonObject data, int id) {
        for (JsonElement e : StandInServer.array(data, "lore_columns")) {
            JsonObject column = e.getAsJsonObject();
            if (column.get("id").getAsInt() == id) return column;
        }
        return null;
    }

    private static JsonObject subscription(JsonObject data, String user, int columnId) {
        if (user.isEmpty()) return null;
        for (JsonElement e : StandInServer.array(data, "lore_subscriptions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("userIden").getAsString().equals(user) && s.get("columnId").getAsInt() == columnId) return s;
        }
        return null;
    }

    /** The named list of the data, made if missing, so that writes land in it. */
    private static JsonArray list(JsonObject data, String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private static int count(JsonObject item, String name) {
        return item.has(name) ? item.get(name).getAsInt() : 0;
    }

    private static String success(JsonElement obj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("msg", "");
        answer.add("obj", obj);
        return StandInServer.json(answer);
    }

    private static String failure(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("msg", msg);
        return StandInServer.json(answer);
    }
}
