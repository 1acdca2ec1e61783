package com.welnetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The 4x2 widget's weather (G1, AMap's live weather by adcode) and air quality (G2, by city name), each from the data in
 * seed.json: weather_lives (one row per adcode) and pm25_cities (one row per city).
 */
final class WeatherRoutes {
    private WeatherRoutes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // G1: {status, info, lives[{province, city, adcode, weather, temperature, winddirection, windpower}]}
        server.route("/v3/weather/weatherInfo", call -> {
            JsonObject live = find(data, "weather_lives", "adcode", call.param("city"));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", live == null ? "0" : "1");
            answer.addProperty("info", live == null ? "INVALID_PARAMS" : "OK");
            JsonArray lives = new JsonArray();
            if (live != null) lives.add(live);
            answer.add("lives", lives);
            return StandInServer.json(answer);
        });
        // G2: {aqi, level} of the city; {} when the server has no reading for it
        server.route("/appapi.do", call -> {
            if (!"pm25".equals(call.param("action"))) return null;
            JsonObject city = find(data, "pm25_cities", "city", call.param("city"));
            JsonObject answer = new JsonObject();
            if (city != null) {
                answer.add("aqi", city.get("aqi"));
                answer.add("level", city.get("level"));
            }
            return StandInServer.json(answer);
        });
    }

    private static JsonObject find(JsonObject data, String list, String key, String value) {
        for (JsonElement e : StandInServer.array(data, list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }
}
