package com.welnetro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The paths the server stand-in answers, each built from the data it holds (see seed.json). */
final class Routes {
    private Routes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // the splash screen config that WelcomeActivity shows
        server.route("/hdbk_splash_screen.json", call -> data.has("splash") ? StandInServer.json(data.get("splash")) : null);
        // the feed ad slots, one per location; the app stores the raw body
        server.route("/ad/fetchad", call -> {
            JsonElement ad = data.getAsJsonObject("ads").get(call.param("location"));
            return ad == null ? null : StandInServer.json(ad);
        });
        // the modules' paths (the knowledge feed is LoreRoutes')
        RankRoutes.register(server);
        ContentRoutes.register(server);
        EditRoutes.register(server);
        LoreRoutes.register(server);
        FmRoutes.register(server);
        AccountRoutes.register(server);
        DetectRoutes.register(server);
        MyRoutes.register(server);
        WeChatRoutes.register(server);
        WeatherRoutes.register(server);
    }
}
