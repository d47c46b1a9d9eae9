package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app-wide calls: the app config with its version check, statistics and push registration.
 */
class AppRoutes {
    static final String API = "/api/v1.0/mobile/";

    private final Backend backend;

    AppRoutes(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.route(API + "apptitan/app/Default.json", this::modules);
        backend.route(API + "components/statistics/StatPoints.json", this::statPoints);
        backend.route(API + "components/pushserver/Register.json", this::registerPush);
    }

    /** Answers the modules the body asks for; "config" is the app config and its version check. */
    private JSONObject modules(Backend.Request request) throws Exception {
        JSONObject modules = request.params.optJSONObject("modules");
        if (modules == null || !"config".equals(modules.optString("value"))) {
            return Backend.fail("unknown module");
        }
        JSONObject answer = Backend.ok();
        answer.put("config", new JSONObject(backend.expand(backend.read(backend.configFile))));
        answer.put("version_check", versionCheck(request.headers.getOrDefault("x-lunamas-app-version", "0")));
        return answer;
    }

    /**
     * Compares the app's version with the stored versions: below the minimum it must update,
     * below the available one it may.
     */
    private JSONObject versionCheck(String appVersion) throws Exception {
        JSONObject stored = backend.versionCheck;
        JSONObject check = new JSONObject();
        check.put("available_version", stored.optString("available_version"));
        check.put("store_link", stored.optString("store_link"));
        if (!stored.optBoolean("enabled", true)) {
            check.put("result", "disabled");
        } else if (stored.optBoolean("locked", false)) {
            check.put("result", "locked");
        } else if (compare(appVersion, stored.optString("minimum_version", "0")) < 0) {
            check.put("result", "outdated").put("force_update", true);
        } else if (compare(appVersion, stored.optString("available_version", "0")) < 0) {
            check.put("result", "outdated").put("force_update", false);
        } else {
            check.put("result", "uptodate");
        }
        return check;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private JSONObject statPoints(Backend.Request request) throws Exception {
        JSONArray points = request.params.optJSONArray("statpoints");
        if (points == null) {
            return Backend.fail("no statpoints");
        }
        synchronized (backend.statPoints) {
            for (int i = 0; i < points.length(); i++) {
                backend.statPoints.add(points.getJSONObject(i));
            }
        }
        return Backend.ok();
    }

    private JSONObject registerPush(Backend.Request request) throws Exception {
        String token = request.params.optString("token", "");
        if (token.isEmpty()) {
            return Backend.fail("no token");
        }
        JSONObject registration = new JSONObject().put("token", token).put("tags", request.params.optJSONArray("tags"));
        synchronized (backend.pushRegistrations) {
            backend.pushRegistrations.put(request.deviceId(), registration);
        }
        return Backend.ok();
    }
}
