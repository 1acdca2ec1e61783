package com.welnetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Editing entries, a mission's user ranking and a new avatar, each built from the data in
 * seed.json: content_entries (summary, firstimg, imgDescription), edit_categories (an entry's category), edit_infoboxes
 * (entry -> info-box module -> {module, modulecustom}), edit_locks ("doc_title|lock_type" -> holder), edit_uploads (pictures
 * received), edit_mission_results (per mission: a user's submitted and passed entries), account_users.
 * Parameters are read as the app sends them: the info-box paths append the user identity to doc_title/templetTitle with
 * no key, and the info-box save sends it under an empty name.
 */
final class EditRoutes {
    private EditRoutes() {
    }

    static void register(StandInServer server) {
        JsonObject data = server.data;
        // the info-box modules of an entry; refused while another user holds a lock on it
        server.route("/app/editbuttonList.do", call -> {
            String doc = call.param("docTitle");
            for (Map.Entry<String, JsonElement> lock : object(data, "edit_locks").entrySet()) {
                if (lock.getKey().startsWith(doc + "|") && !lock.getValue().getAsString().equals(call.param("userIdEn"))) {
                    return result(false, null, "该资源正在被锁定编辑中");
                }
            }
            JsonObject obj = new JsonObject();
            if (ContentRoutes.entry(data, doc) != null) {
                JsonArray modules = new JsonArray();
                if (object(data, "edit_infoboxes").has(doc)) {
                    for (String name : object(data, "edit_infoboxes").getAsJsonObject(doc).keySet()) modules.add(name);
                }
                obj.add("Module", modules);
            }
            return result(true, obj, "");
        });
        // lock a resource for its editor; flag 2 while another holder has it, 1 without a title
        server.route("/app/lockResource.do", call -> {
            if (call.param("doc_title").isEmpty()) return lock(false, 1);
            String key = call.param("doc_title") + "|" + call.param("lock_type");
            JsonObject locks = object(data, "edit_locks");
            if (locks.has(key) && !locks.get(key).getAsString().equals(call.param("userIdEn"))) return lock(false, 2);
            locks.addProperty(key, call.param("userIdEn"));
            return lock(true, 0);
        });
        // the holder releases its lock
        server.route("/app/unlockResource.do", call -> {
            String key = call.param("doc_title") + "|" + call.param("lock_type");
            JsonObject locks = object(data, "edit_locks");
            if (locks.has(key) && !locks.get(key).getAsString().equals(call.param("userIdEn"))) return lock(false, 2);
            locks.remove(key);
            return lock(true, 0);
        });
        // an entry's summary, picture and picture text
        server.route("/app/getsummary.do", call -> {
            JsonObject entry = ContentRoutes.entry(data, call.param("docTitle"));
            if (entry == null) return result(false, null, "词条不存在");
            JsonObject obj = new JsonObject();
            obj.addProperty("summary", entry.get("summary").getAsString());
            obj.addProperty("imgDescription", entry.has("imgDescription") ? entry.get("imgDescription").getAsString() : "");
            obj.addProperty("imgUrl", entry.get("firstimg").getAsString());
            return result(true, obj, "");
        });
        // a picture for an entry (multipart; the user key is "userIdEn " as the app sends it); answers its URL
        server.route("/app/uploadimg.do", call -> {
            if (call.files.isEmpty()) return result(false, null, "请选择图片");
            JsonArray uploads = StandInServer.array(data, "edit_uploads");
            // Only the picture's size and the request fields are recorded here; the bytes
            // themselves are dropped. The URL is numbered from the count of edit_uploads under a
            // reserved example domain that does not resolve, so, unlike a real picture upload, the
            // answered address serves no picture.
            String url = "http://pictures.encyclopedia.example/doc/upload/" + (uploads.size() + 1) + ".jpg";
            JsonObject upload = new JsonObject();
            upload.addProperty("url", url);
            upload.addProperty("doc", call.param("docTitle"));
            upload.addProperty("user", call.param("userIdEn "));
            upload.addProperty("bytes", call.files.values().iterator().next().length);
            uploads.add(upload);
            data.add("edit_uploads", uploads);
            return StandInServer.json(jsonResult(true, url));
        });
        // saves an entry's summary, picture and picture text; the user's task entry of that kind is done
        server.route("/app/savesummary.do", call -> {
            JsonObject entry = ContentRoutes.entry(data, call.param("doc_title"));
            if (entry == null) return result(false, null, "词条不存在");
            if (call.param("newsummarycontent").isEmpty()) return result(false, null, "摘要不能为空");
            entry.addProperty("summary", call.param("newsummarycontent"));
            entry.addProperty("firstimg", call.param("imgUrl"));
            entry.addProperty("imgDescription", call.param("imgDescription"));
            missionDocDone(data, call.param("userIdEn"), call.param("doc_title"), "SUMMARY");
            edited(data, call.param("userIdEn"), call.param("doc_title"));
            return result(true, null, "");
        });
        // an info-box module of an entry; templetTitle arrives as the module name followed by the user identity
        server.route("/app/getinfotemplet.do", call -> {
            JsonObject template = template(data, call.param("docTitle"), call.param("templetTitle"));
            if (template == null) return result(false, null, "没有这个信息模板");
            JsonObject module = new JsonObject();
            module.add("module", template.get("module"));
            JsonObject obj = new JsonObject();
            obj.add("module", module);
            obj.add("modulecustom", template.get("modulecustom"));
            return result(true, obj, "");
        });
        // saves the fields of queryparams (JSON) into the module; custom fields attr_desc_i/attr_value_i, i = 1..num+1
        server.route("/app/saveinfotemplet.do", call -> {
            JsonObject answer = new JsonObject();
            String user = call.param("");
            JsonObject template = template(data, call.param("doc_title"), call.param("templet_title"));
            if (user.isEmpty() || template == null) {
                answer.addProperty("flag", false);
                answer.addProperty("info", user.isEmpty() ? "请先登录" : "没有这个信息模板");
                return result(true, answer, "");
            }
            JsonObject fields = new JsonParser().parse(call.param("queryparams")).getAsJsonObject();
            for (JsonElement e : template.getAsJsonArray("module")) {
                JsonObject field = e.getAsJsonObject();
                JsonElement value = fields.get(field.get("name").getAsString());
                if (value != null && value.isJsonPrimitive()) field.addProperty("value", value.getAsString());
            }
            if ("true".equals(call.param("docinfotemplateCustomChange")) && fields.has("num")) {
                JsonArray custom = new JsonArray();
                for (int i = 1; i <= fields.get("num").getAsInt() + 1; i++) {
                    if (!fields.has("attr_desc_" + i)) continue;
                    JsonObject row = new JsonObject();
                    row.addProperty("description", fields.get("attr_desc_" + i).getAsString());
                    row.addProperty("value", fields.has("attr_value_" + i) ? fields.get("attr_value_" + i).getAsString() : "");
                    custom.add(row);
                }
                template.add("modulecustom", custom);
            }
            missionDocDone(data, user, call.param("doc_title"), "DOC_INFO_TEMPLATE");
            edited(data, user, call.param("doc_title"));
            answer.addProperty("flag", true);
            answer.addProperty("info", "");
            return result(true, answer, "");
        });
        // the other entries of an entry's category (the entries' and the knowledge feed's)
        server.route("/app/getcategory.do", call -> {
            String doc = call.param("docTitle");
            JsonElement category = object(data, "edit_categories").get(doc);
            JsonArray docs = new JsonArray();
            if (category != null) {
                for (Map.Entry<String, JsonElement> e : object(data, "edit_categories").entrySet()) {
                    if (!e.getKey().equals(doc) && e.getValue().equals(category)) docs.add(e.getKey());
                }
                for (JsonElement e : StandInServer.array(data, "lore_category_docs")) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.get("category").equals(category) && !docs.contains(row.get("title"))) docs.add(row.get("title"));
                }
            }
            JsonObject obj = new JsonObject();
            obj.add("doclist", docs);
            return result(true, obj, "");
        });
        // a mission's users ranked by passed entries, then by pass rate
        server.route("/missionUserRank.do", call -> {
            JsonArray rows = new JsonArray();
            JsonObject results = object(data, "edit_mission_results");
            if (results.has(call.param("missionIden"))) {
                for (JsonElement e : results.getAsJsonArray(call.param("missionIden"))) {
                    JsonObject user = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    int passed = user.get("passed").getAsInt();
                    row.addProperty("USER_NICK", user.get("USER_NICK").getAsString());
                    row.addProperty("USER_SUCCESS_COUNT", passed);
                    row.addProperty("USER_SUCCESS_RATE", passed * 100 / Math.max(1, user.get("commits").getAsInt()));
                    rows.add(row);
                }
            }
            for (JsonElement e : rows) {
                JsonObject row = e.getAsJsonObject();
                int rank = 1;
                for (JsonElement o : rows) {
                    if (better(o.getAsJsonObject(), row)) rank++;
                }
                row.addProperty("RANK", rank);
            }
            JsonObject resource = new JsonObject();
            resource.add("RANK", rows);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.addProperty("msg", "success");
            answer.add("resource", resource);
            return StandInServer.json(answer);
        });
        // a new avatar (multipart) for user_iden; answers its URL, which the user now holds
        server.route("/mobile/editUserIcon.do", call -> {
            JsonObject user = null;
            for (JsonElement e : StandInServer.array(data, "account_users")) {
                if (e.getAsJsonObject().get("userIden").getAsString().equals(call.param("user_iden"))) user = e.getAsJsonObject();
            }
            JsonObject answer = new JsonObject();
            if (user == null || call.files.isEmpty()) {
                answer.addProperty("status", 0);
                answer.addProperty("msg", user == null ? "请先登录" : "请选择图片");
                return StandInServer.json(answer);
            }
            JsonArray uploads = StandInServer.array(data, "edit_uploads");
            // The avatar bytes are dropped here too, and the URL uses the same unresolvable
            // domain, so it serves no image even though the user's smallPortrait now points at it.
            String url = "http://pictures.encyclopedia.example/head/" + user.get("userId").getAsString() + "_" + (uploads.size() + 1) + "_50.jpg";
            JsonObject upload = new JsonObject();
            upload.addProperty("url", url);
            upload.addProperty("user", call.param("user_iden"));
            upload.addProperty("bytes", call.files.values().iterator().next().length);
            uploads.add(upload);
            data.add("edit_uploads", uploads);
            user.addProperty("smallPortrait", url);
            answer.addProperty("status", 1);
            answer.addProperty("msg", "头像修改成功");
            answer.addProperty("value", url);
            return StandInServer.json(answer);
        });
    }

    private static boolean better(JsonObject a, JsonObject b) {
        int byCount = a.get("USER_SUCCESS_COUNT").getAsInt() - b.get("USER_SUCCESS_COUNT").getAsInt();
        return byCount > 0 || byCount == 0 && a.get("USER_SUCCESS_RATE").getAsInt() > b.get("USER_SUCCESS_RATE").getAsInt();
    }

    /** The module of an entry's info box whose name the title starts with. */
    private static JsonObject template(JsonObject data, String doc, String title) {
        JsonObject modules = object(data, "edit_infoboxes").getAsJsonObject(doc);
        if (modules == null) return null;
        for (String name : modules.keySet()) {
            if (title.startsWith(name)) return modules.getAsJsonObject(name);
        }
        return null;
    }

    /** The entry joins the user's edited entries (我的词条), edited now. */
    private static void edited(JsonObject data, String user, String doc) {
        JsonArray docs = StandInServer.array(data, "account_edited_docs");
        for (int i = docs.size() - 1; i >= 0; i--) {
            JsonObject row = docs.get(i).getAsJsonObject();
            if (row.get("userIden").getAsString().equals(user) && row.get("docTitle").getAsString().equals(doc)) docs.remove(i);
        }
        JsonObject row = new JsonObject();
        row.addProperty("userIden", user);
        row.addProperty("docTitle", doc);
        row.addProperty("lastEditTime", System.currentTimeMillis());
        docs.add(row);
    }

    /** Marks the entry done in the user's claimed packages of missions of that kind. */
    private static void missionDocDone(JsonObject data, String user, String doc, String missionType) {
        for (Map.Entry<String, JsonElement> pack : object(data, "content_packages").entrySet()) {
            if (!pack.getKey().startsWith(user + "|")) continue;
            for (JsonElement e : pack.getValue().getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("DOC_TITLE").getAsString().equals(doc) && row.get("MISSION_TYPE").getAsString().equals(missionType)) {
                    row.addProperty("DOC_ACCOMPLISH_STATUS", "1");
                }
            }
        }
    }

    private static JsonObject object(JsonObject data, String name) {
        if (!data.has(name)) data.add(name, new JsonObject());
        return data.getAsJsonObject(name);
    }

    private static String lock(boolean success, int flag) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("flag", flag);
        return StandInServer.json(answer);
    }

    private static JsonObject jsonResult(boolean success, String obj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("obj", obj);
        return answer;
    }

    private static String result(boolean success, JsonObject obj, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("msg", msg);
        if (obj != null) answer.add("obj", obj);
        return StandInServer.json(answer);
    }
}
