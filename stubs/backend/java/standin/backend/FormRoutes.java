package standin.backend;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The form module's call: a submission with its files. The form is looked up by its uuid in the
 * app config (the "parameter" of a form module); its required fields must be filled (a media
 * field by a file), each field under its name or else its lower-cased label, as the app keys
 * them. A submission is stored with its files kept for the file proxy.
 */
class FormRoutes {
    private final Backend backend;

    FormRoutes(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.route(AppRoutes.API + "appadmin/form/Submit.json", this::submit);
    }

    private JSONObject submit(Backend.Request request) throws Exception {
        JSONObject form = form(new JSONObject(backend.expand(backend.read(backend.configFile))), request.params.optString("id"));
        if (form == null) {
            return Backend.fail("unknown form");
        }
        JSONObject data = request.params.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        JSONArray items = form.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String key = item.optString("name").isEmpty() ? item.optString("label").toLowerCase() : item.optString("name");
            boolean filled = "media".equals(item.optString("type"))
                    ? request.files.containsKey(key) && request.files.get(key).length > 0
                    : !data.optString(key).trim().isEmpty();
            if (item.optBoolean("required") && !filled) {
                return Backend.fail("missing field " + key);
            }
        }
        JSONObject files = new JSONObject();
        for (String name : request.files.keySet()) {
            files.put(name, backend.storeUpload(name, request.files.get(name)));
        }
        JSONObject submission = new JSONObject()
                .put("form", request.params.optString("id"))
                .put("device", request.deviceId())
                .put("data", data)
                .put("files", files);
        synchronized (backend.formSubmissions) {
            backend.formSubmissions.add(submission);
        }
        return Backend.ok();
    }

    /** The form among the modules (and their children) of the config; null if there is none. */
    private static JSONObject form(Object json, String uuid) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            JSONObject parameter = object.optJSONObject("parameter");
            if ("form".equals(object.optString("type")) && parameter != null && uuid.equals(parameter.optString("uuid"))) {
                return parameter;
            }
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                JSONObject found = form(object.get(keys.next()), uuid);
                if (found != null) {
                    return found;
                }
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                JSONObject found = form(((JSONArray) json).get(i), uuid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
