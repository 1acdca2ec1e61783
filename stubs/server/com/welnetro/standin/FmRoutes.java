package com.welnetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The audio programmes' paths, built from the fm_* data of seed.json: programmes, their audios,
 * the users' subscriptions (free programmes) and orders (paid ones; an order stays unpaid, nothing pays here).
 */
final class FmRoutes {
    private static final int PAGE = 10;

    private FmRoutes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // "guess you like" audios for the floating dish, paged by pageNow
        server.route("/fmAppAudioFlip.do", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : StandInServer.array(data, "fm_flip")) {
                JsonObject audio = audio(data, id.getAsString());
                if (audio != null) list.add(withProgramTitle(data, audio));
            }
            int pageNow = Math.max(1, call.intParam("pageNow", 1));
            JsonObject body = new JsonObject();
            body.addProperty("pageNow", pageNow);
            body.add("audioInfoList", page(list, pageNow));
            return answer("1", "", body);
        });
        // a programme (its FMORDERMAP for the user) and the first page of its audios; with audioId (the play page)
        // the programme of that audio and the page holding it
        server.route("/fmAppProgram.do", call -> {
            JsonObject program = program(data, call.param("programId"));
            JsonObject wanted = audio(data, call.param("audioId"));
            if (program == null && wanted != null) program = program(data, wanted.get("PROGRAM_ID").getAsString());
            if (program == null) return answer("0", "节目不存在", null);
            String programId = program.get("ID").getAsString();
            JsonArray audios = audios(data, programId);
            int pageNow = 1;
            if (wanted != null && programId.equals(wanted.get("PROGRAM_ID").getAsString())) {
                for (int i = 0; i < audios.size(); i++) if (audios.get(i).equals(wanted)) pageNow = i / PAGE + 1;
            }
            JsonObject info = program.deepCopy();
            info.addProperty("FMORDERMAP", owns(data, call.param("userIdEn"), program) ? 1 : 0);
            JsonObject body = new JsonObject();
            body.add("programInfo", info);
            JsonArray list = new JsonArray();
            for (JsonElement audio : page(audios, pageNow)) list.add(withProgramTitle(data, audio.getAsJsonObject()));
            body.add("audioInfoList", list);
            return answer("1", "", body);
        });
        // the next pages of a programme's audios
        server.route("/fmAppProgramAudioQuery.do", call -> {
            if (program(data, call.param("programId")) == null) return answer("0", "节目不存在", null);
            JsonObject body = new JsonObject();
            body.addProperty("pageNow", call.intParam("pageNow", 1));
            body.add("audioInfo", page(audios(data, call.param("programId")), call.intParam("pageNow", 1)));
            return answer("1", "", body);
        });
        // subscribe to a free programme
        server.route("/fmAppSubscribeAdd.do", call -> {
            String user = call.param("userIdEn");
            JsonObject program = program(data, call.param("programId"));
            if (user.isEmpty()) return answer(0, "请先登录", null);
            if (program == null) return answer(0, "节目不存在", null);
            if (paid(program)) return answer(0, "付费节目请先购买", null);
            if (subscription(data, user, call.param("programId")) == null) {
                JsonObject subscription = new JsonObject();
                subscription.addProperty("userIdEn", user);
                subscription.addProperty("programId", call.param("programId"));
                StandInServer.array(data, "fm_subscriptions").add(subscription);
                program.addProperty("PCOUNT", program.get("PCOUNT").getAsInt() + 1);
            }
            return answer(1, "订阅成功", null);
        });
        // cancel a subscription
        server.route("/fmAppSubscribeCancel.do", call -> {
            JsonObject subscription = subscription(data, call.param("userIdEn"), call.param("programId"));
            if (subscription == null) return answer(0, "未订阅该节目", null);
            StandInServer.array(data, "fm_subscriptions").remove(subscription);
            JsonObject program = program(data, call.param("programId"));
            if (program != null) program.addProperty("PCOUNT", Math.max(0, program.get("PCOUNT").getAsInt() - 1));
            return answer(1, "取消成功", null);
        });
        // the user's subscriptions, newest first, PAGE a page
        server.route("/fmAppSubscribeList.do", call -> {
            JsonArray list = new JsonArray();
            JsonArray all = StandInServer.array(data, "fm_subscriptions");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject subscription = all.get(i).getAsJsonObject();
                if (!call.param("userIdEn").equals(subscription.get("userIdEn").getAsString())) continue;
                JsonObject program = program(data, subscription.get("programId").getAsString());
                if (program == null) continue;
                JsonObject item = new JsonObject();
                item.addProperty("ID", i + 1);
                item.add("PROGRAM_TITLE", program.get("PROGRAM_TITLE"));
                item.add("PROGRAM_BRIEF", program.get("PROGRAM_BRIEF"));
                item.add("PROGRAM_IMG_URL", program.get("PROGRAM_IMG_URL"));
                item.add("AUDIO_ID", program.get("PLAY_AUDIO_ID"));
                item.addProperty("AUDIO_NUM", audios(data, program.get("ID").getAsString()).size());
                item.add("BUSINESS_ID", program.get("ID"));
                item.addProperty("BUSINESS_TYPE", 1);
                list.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("subscribeList", page(list, call.intParam("pageNow", 1)));
            return answer(1, "", body);
        });
        // has the user bought this paid programme (a paid order)?
        server.route("/fmAppOrderPurchase.do", call -> {
            JsonObject program = program(data, call.param("programId"));
            if (call.param("userIdEn").isEmpty()) return answer(0, "请先登录", null);
            if (program == null) return answer(0, "节目不存在", null);
            JsonObject body = new JsonObject();
            body.addProperty("isPurchase", owns(data, call.param("userIdEn"), program));
            return answer(1, "", body);
        });
        // a prepay order for a paid programme (a new unpaid order, or the given unpaid one again) with WeChat's pay
        // parameters; the order stays unpaid (TRADE_STATUS 2) as no payment reaches this server
        server.route("/fmAppGoPay.do", call -> {
            String user = call.param("userIdEn");
            JsonObject program = program(data, call.param("programId"));
            if (user.isEmpty()) return answer(0, "请先登录", null);
            if (program == null || !paid(program)) return answer(0, "节目不存在", null);
            if (owns(data, user, program)) return answer(0, "已购买该节目", null);
            JsonObject order = null;
            for (JsonElement e : StandInServer.array(data, "fm_orders")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("ORDER_ID").getAsString().equals(call.param("orderid")) && user.equals(o.get("userIdEn").getAsString())) order = o;
            }
            if (order == null) {
                JsonArray orders = StandInServer.array(data, "fm_orders");
                order = new JsonObject();
                order.addProperty("ORDER_ID", String.format("FM%012d", orders.size() + 1));
                order.addProperty("userIdEn", user);
                order.add("BUSINESS_ID", program.get("ID"));
                order.addProperty("TRADE_PRICE", Math.round(program.get("PROGRAM_PRICE").getAsDouble() * 100));
                order.addProperty("TRADE_STATUS", 2);
                order.addProperty("ORDER_SOURCE", call.param("orderSource"));
                orders.add(order);
            }
            String orderId = order.get("ORDER_ID").getAsString();
            JsonObject obj = new JsonObject();
            obj.addProperty("result_code", "SUCCESS");
            obj.addProperty("outTradeNo", orderId);
            obj.addProperty("appid", "wx-standin");
            obj.addProperty("partnerid", "1900000000");
            obj.addProperty("prepayid", "wx-prepay-" + orderId);
            // The nonce comes from the order id, so each prepay call for the same order repeats
            // it, while WeChat Pay expects a new random string on each request.
            obj.addProperty("noncestr", Integer.toHexString(orderId.hashCode()));
            obj.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            obj.addProperty("package", "Sign=WXPay");
            // This sign is only a hash of the order id, unlike WeChat Pay's sign, which is
            // computed over these pay parameters with the merchant's key.
            obj.addProperty("sign", Integer.toHexString((orderId + "wx-prepay").hashCode()).toUpperCase());
            JsonObject body = new JsonObject();
            body.add("obj", obj);
            return answer(1, "", body);
        });
        // is the order paid? (state 0 until it is; nothing pays here)
        server.route("/fmAppOrderQuery.do", call -> {
            for (JsonElement e : StandInServer.array(data, "fm_orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("ORDER_ID").getAsString().equals(call.param("outTradeNo"))) continue;
                return o.get("TRADE_STATUS").getAsInt() == 3 ? answer(1, "支付成功", null) : answer(0, "订单未支付", null);
            }
            return answer(0, "订单不存在", null);
        });
        // the user's orders, newest first, PAGE a page, with their programmes
        server.route("/fmAppOrderCenterList.do", call -> {
            JsonArray list = new JsonArray();
            JsonArray all = StandInServer.array(data, "fm_orders");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject order = all.get(i).getAsJsonObject();
                if (!call.param("userIdEn").equals(order.get("userIdEn").getAsString())) continue;
                JsonObject program = program(data, order.get("BUSINESS_ID").getAsString());
                if (program == null) continue;
                JsonObject item = new JsonObject();
                item.add("ORDER_ID", order.get("ORDER_ID"));
                item.add("PROGRAM_TITLE", program.get("PROGRAM_TITLE"));
                item.add("PROGRAM_DESC", program.get("PROGRAM_DESC"));
                item.add("PROGRAM_BRIEF", program.get("PROGRAM_BRIEF"));
                item.add("PROGRAM_IMG_URL", program.get("PROGRAM_IMG_URL"));
                item.add("TRADE_PRICE", order.get("TRADE_PRICE"));
                item.add("TRADE_STATUS", order.get("TRADE_STATUS"));
                item.add("AUDIO_ID", program.get("PLAY_AUDIO_ID"));
                item.add("BUSINESS_ID", program.get("ID"));
                list.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("dataList", page(list, call.intParam("pageNow", 1)));
            return answer(1, "", body);
        });
    }

    /** {state, status, msg, data}: Gson beans read state as a string, the JSON callers read it as a number. */
    private static String answer(Object state, String msg, JsonObject body) {
        JsonObject answer = new JsonObject();
        if (state instanceof String) answer.addProperty("state", (String) state);
        else answer.addProperty("state", (Number) state);
        answer.addProperty("status", Integer.parseInt(state.toString()));
        answer.addProperty("msg", msg);
        if (body != null) answer.add("data", body);
        return StandInServer.json(answer);
    }

    private static JsonArray page(JsonArray all, int pageNow) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (pageNow - 1) * PAGE); i < all.size() && page.size() < PAGE; i++) page.add(all.get(i));
        return page;
    }

    private static JsonObject program(JsonObject data, String id) {
        for (JsonElement e : StandInServer.array(data, "fm_programs")) {
            if (e.getAsJsonObject().get("ID").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject audio(JsonObject data, String id) {
        for (JsonElement e : StandInServer.array(data, "fm_audios")) {
            if (e.getAsJsonObject().get("ID").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray audios(JsonObject data, String programId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : StandInServer.array(data, "fm_audios")) {
            if (e.getAsJsonObject().get("PROGRAM_ID").getAsString().equals(programId)) out.add(e);
        }
        return out;
    }

    private static JsonObject withProgramTitle(JsonObject data, JsonObject audio) {
        JsonObject copy = audio.deepCopy();
        JsonObject program = program(data, audio.get("PROGRAM_ID").getAsString());
        if (program != null) copy.add("PROGRAM_TITLE", program.get("PROGRAM_TITLE"));
        return copy;
    }

    private static boolean paid(JsonObject program) {
        return program.get("PAYMENT_FORM").getAsInt() == 1;
    }

    private static JsonObject subscription(JsonObject data, String user, String programId) {
        for (JsonElement e : StandInServer.array(data, "fm_subscriptions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("userIdEn").getAsString().equals(user) && s.get("programId").getAsString().equals(programId)) return s;
        }
        return null;
    }

    /** A free programme is the user's once subscribed, a paid one once an order of it is paid (TRADE_STATUS 3). */
    private static boolean owns(JsonObject data, String user, JsonObject program) {
        if (user.isEmpty()) return false;
        String id = program.get("ID").getAsString();
        if (!paid(program)) return subscription(data, user, id) != null;
        for (JsonElement e : StandInServer.array(data, "fm_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userIdEn").getAsString().equals(user) && o.get("BUSINESS_ID").getAsString().equals(id)
                    && o.get("TRADE_STATUS").getAsInt() == 3) return true;
        }
        return false;
    }
}
