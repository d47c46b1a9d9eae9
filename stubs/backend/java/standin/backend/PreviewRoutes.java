package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The preview scanner's call: the setup of a preview app for a token. The preview apps are in
 * preview_apps.json: the token their QR code holds, the backend config the app switches to (its
 * own app token and secret, on this same backend) and the file of its app config (the setup).
 */
class PreviewRoutes {
    static final String PREVIEW_TOKEN = AppRoutes.API + "apptitan/app/PreviewTokenCrypt.json";

    private final Backend backend;

    PreviewRoutes(Backend backend) {
        this.backend = backend;
    }

    void register() throws Exception {
        JSONArray apps = new JSONArray(backend.read("preview_apps.json"));
        for (int i = 0; i < apps.length(); i++) {
            JSONObject config = apps.getJSONObject(i).getJSONObject("config");
            backend.appSecrets.put(config.getString("apptoken"), config.getString("appsecret"));
        }
        backend.route(PREVIEW_TOKEN, this::previewToken);
        backend.cryptRoutes.add(PREVIEW_TOKEN);
    }

    /** The backend config and the setup of the preview app whose token the body names. */
    private JSONObject previewToken(Backend.Request request) throws Exception {
        JSONObject data = request.params.optJSONObject("data");
        String token = data == null ? "" : data.optString("token", "");
        JSONArray apps = new JSONArray(backend.read("preview_apps.json"));
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("token").equals(token)) {
                return Backend.ok()
                        .put("config", new JSONObject(backend.expand(app.getJSONObject("config").toString())))
                        .put("setup", new JSONObject(backend.expand(backend.read(app.getString("setup")))));
            }
        }
        return Backend.fail("unknown preview token");
    }
}
