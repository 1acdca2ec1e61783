package com.welnetro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The recognition upload. No package here recognises pictures, so the server answers from detect_images of
 * seed.json: what is known of a picture, found by the SHA-256 of the uploaded bytes; any other picture is not recognised.
 */
final class DetectRoutes {
    private DetectRoutes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // multipart "type" (1 plant, 2 text, 3 face) and "image"; code 0 with result cards or text, else 1 (no text) / -1
        server.route("/discern/discern.do", call -> {
            byte[] image = call.files.get("image");
            JsonObject known = null;
            for (JsonElement e : StandInServer.array(data, "detect_images")) {
                if (image != null && sha256(image).equals(e.getAsJsonObject().get("sha256").getAsString())) known = e.getAsJsonObject();
            }
            JsonObject answer = new JsonObject();
            String field = "2".equals(call.param("type")) ? "text" : "result";
            if (known != null && known.has(field)) {
                answer.addProperty("code", 0);
                answer.add(field, known.get(field));
            } else {
                answer.addProperty("code", "text".equals(field) ? 1 : -1);
            }
            return StandInServer.json(answer);
        });
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
