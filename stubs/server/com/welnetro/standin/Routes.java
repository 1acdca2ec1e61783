package com.welnetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/** The paths the server stand-in answers, each built from the data it holds (see seed.json). */
final class Routes {
    private Routes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // C1: the splash screen config that WelcomeActivity shows
        server.route("/hdbk_splash_screen.json", call -> data.has("splash") ? StandInServer.json(data.get("splash")) : null);
        // C2: the feed ad slots, one per location; the app stores the raw body
        server.route("/ad/fetchad", call -> {
            JsonElement ad = data.getAsJsonObject("ads").get(call.param("location"));
            return ad == null ? null : StandInServer.json(ad);
        });
        // L1, L2: the knowledge feed, paged by lastIndex
        server.route("/api/v2/source/refresh", call -> feedPage(data, call));
        server.route("/api/v2/source/loading", call -> feedPage(data, call));
        RankRoutes.register(server);
        ContentRoutes.register(server);
        LoreRoutes.register(server);
        FmRoutes.register(server);
        AccountRoutes.register(server);
    }

    /** PHPResponseBean{status, result: FeedBean{lastIndex, data[]}, error}: pageSize items from lastIndex on. */
    private static String feedPage(JsonObject data, StandInServer.Call call) {
        JsonArray feed = StandInServer.array(data, "feed");
        int from = Math.max(0, call.intParam("lastIndex", 0));
        int size = call.intParam("pageSize", 20);
        JsonArray page = new JsonArray();
        for (int i = from; i < feed.size() && page.size() < size; i++) page.add(feed.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("lastIndex", from + page.size());
        result.add("data", page);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.add("result", result);
        answer.add("error", JsonNull.INSTANCE);
        return StandInServer.json(answer);
    }
}
