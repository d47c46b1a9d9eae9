package standin.backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The garbage module's calls: districts, streets, collection schedules, next collection dates and reminders per device.
 * The module's data (garbage.json, under the module id the app sends as "id") holds its waste types, its districts
 * with their schedules (a first date and a period in days per waste type) and its streets; the collection dates are
 * computed from the schedules and today's date. Reminders are kept per device id, module, district and waste type.
 */
class GarbageRoutes {
    static final String API = AppRoutes.API + "appadmin/garbage/";

    private final Backend backend;
    /** device id -> module id -> district id -> waste type ids */
    private final Map<String, Map<String, Map<Integer, TreeSet<Integer>>>> reminders = new HashMap<>();

    GarbageRoutes(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.route(API + "Districts.json", this::districts);
        backend.route(API + "Streets.json", this::streets);
        backend.route(API + "NextCollectionDates.json", this::nextCollectionDates);
        backend.route(API + "DistrictDetail.json", this::districtDetail);
        backend.route(API + "AddReminderMultiple.json", r -> changeReminders(r, r.params.optJSONArray("variant_ids"), true));
        backend.route(API + "RemoveReminderMultiple.json", r -> changeReminders(r, r.params.optJSONArray("variant_ids"), false));
        backend.route(API + "RemoveReminder.json", r -> changeReminders(r, new JSONArray().put(r.params.optInt("variant_id", -1)), false));
        backend.route(API + "MyReminders.json", this::myReminders);
    }

    /** The module's data for the id the app sent, null for an unknown module. */
    private JSONObject module(Backend.Request request) throws Exception {
        return new JSONObject(backend.read("garbage.json")).optJSONObject(request.params.optString("id"));
    }

    private static JSONObject find(JSONArray list, int id) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optInt("id", Integer.MIN_VALUE) == id) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject idTitle(JSONObject item) throws Exception {
        return new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title"));
    }

    private JSONObject districts(Backend.Request request) throws Exception {
        JSONObject module = module(request);
        if (module == null) {
            return Backend.fail("unknown module");
        }
        JSONArray districts = new JSONArray();
        for (int i = 0; i < module.getJSONArray("districts").length(); i++) {
            districts.put(idTitle(module.getJSONArray("districts").getJSONObject(i)));
        }
        return Backend.ok().put("districts", districts);
    }

    private JSONObject streets(Backend.Request request) throws Exception {
        JSONObject module = module(request);
        if (module == null) {
            return Backend.fail("unknown module");
        }
        JSONArray streets = new JSONArray();
        for (int i = 0; i < module.getJSONArray("streets").length(); i++) {
            JSONObject street = module.getJSONArray("streets").getJSONObject(i);
            JSONObject district = find(module.getJSONArray("districts"), street.getInt("district"));
            streets.put(new JSONObject().put("title", street.getString("title")).put("district", idTitle(district)));
        }
        return Backend.ok().put("streets", streets);
    }

    /** The first collection of a schedule entry on or after the day. */
    private static LocalDate nextCollection(JSONObject entry, LocalDate day) throws Exception {
        LocalDate first = LocalDate.parse(entry.getString("first"));
        int every = entry.getInt("every_days");
        if (!first.isBefore(day)) {
            return first;
        }
        long periods = (ChronoUnit.DAYS.between(first, day) + every - 1) / every;
        return first.plusDays(periods * every);
    }

    /** Collection dates as the app reads them: {"date": {"date": ...}, "variant": [...]}, by date. */
    private static JSONArray collectionDates(TreeMap<LocalDate, JSONArray> byDate) throws Exception {
        JSONArray dates = new JSONArray();
        for (Map.Entry<LocalDate, JSONArray> date : byDate.entrySet()) {
            dates.put(new JSONObject().put("date", new JSONObject().put("date", date.getKey() + " 00:00:00"))
                    .put("variant", date.getValue()));
        }
        return dates;
    }

    /** The device's reminders in one module (created empty). */
    private Map<Integer, TreeSet<Integer>> reminders(Backend.Request request) {
        return reminders.computeIfAbsent(request.deviceId(), d -> new HashMap<>())
                .computeIfAbsent(request.params.optString("id"), m -> new LinkedHashMap<>());
    }

    /** The next collection of every waste type the device is reminded of, with its district. */
    private JSONObject nextCollectionDates(Backend.Request request) throws Exception {
        JSONObject module = module(request);
        if (module == null) {
            return Backend.fail("unknown module");
        }
        LocalDate today = LocalDate.now();
        TreeMap<LocalDate, JSONArray> byDate = new TreeMap<>();
        synchronized (reminders) {
            for (Map.Entry<Integer, TreeSet<Integer>> reminded : reminders(request).entrySet()) {
                JSONObject district = find(module.getJSONArray("districts"), reminded.getKey());
                for (int i = 0; i < district.getJSONArray("schedule").length(); i++) {
                    JSONObject entry = district.getJSONArray("schedule").getJSONObject(i);
                    if (reminded.getValue().contains(entry.getInt("waste_type"))) {
                        byDate.computeIfAbsent(nextCollection(entry, today), d -> new JSONArray())
                                .put(new JSONObject().put("district", idTitle(district))
                                        .put("waste_type", idTitle(find(module.getJSONArray("waste_types"), entry.getInt("waste_type")))));
                    }
                }
            }
        }
        JSONArray variants = new JSONArray();
        for (int i = 0; i < module.getJSONArray("waste_types").length(); i++) {
            variants.put(idTitle(module.getJSONArray("waste_types").getJSONObject(i)));
        }
        return Backend.ok().put("collectionDates", collectionDates(byDate)).put("variants", variants);
    }

    /** The device's reminders in a district as the app reads them: [{"variant": {"id", "title"}}]. */
    private JSONArray districtReminders(Backend.Request request, JSONObject module, int districtId) throws Exception {
        JSONArray list = new JSONArray();
        for (int type : reminders(request).getOrDefault(districtId, new TreeSet<>())) {
            list.put(new JSONObject().put("variant", idTitle(find(module.getJSONArray("waste_types"), type))));
        }
        return list;
    }

    /** A district's collections of the next days_shown days, and the device's reminders there. */
    private JSONObject districtDetail(Backend.Request request) throws Exception {
        JSONObject module = module(request);
        if (module == null) {
            return Backend.fail("unknown module");
        }
        JSONObject district = find(module.getJSONArray("districts"), request.params.optInt("district_id", -1));
        if (district == null) {
            return Backend.fail("unknown district");
        }
        LocalDate today = LocalDate.now();
        LocalDate end = today.plusDays(module.getInt("days_shown"));
        TreeMap<LocalDate, JSONArray> byDate = new TreeMap<>();
        for (int i = 0; i < district.getJSONArray("schedule").length(); i++) {
            JSONObject entry = district.getJSONArray("schedule").getJSONObject(i);
            JSONObject type = idTitle(find(module.getJSONArray("waste_types"), entry.getInt("waste_type")));
            for (LocalDate day = nextCollection(entry, today); day.isBefore(end); day = day.plusDays(entry.getInt("every_days"))) {
                byDate.computeIfAbsent(day, d -> new JSONArray()).put(new JSONObject().put("variant", type));
            }
        }
        synchronized (reminders) {
            return Backend.ok().put("district", idTitle(district)).put("collectionDates", collectionDates(byDate))
                    .put("reminder", districtReminders(request, module, district.getInt("id")));
        }
    }

    /** Adds or removes the device's reminders of the waste types in a district; answers the district's reminders. */
    private JSONObject changeReminders(Backend.Request request, JSONArray typeIds, boolean add) throws Exception {
        JSONObject module = module(request);
        if (module == null) {
            return Backend.fail("unknown module");
        }
        int districtId = request.params.optInt("district_id", -1);
        if (find(module.getJSONArray("districts"), districtId) == null) {
            return Backend.fail("unknown district");
        }
        List<Integer> types = new ArrayList<>();
        for (int i = 0; typeIds != null && i < typeIds.length(); i++) {
            if (find(module.getJSONArray("waste_types"), typeIds.optInt(i, -1)) == null) {
                return Backend.fail("unknown waste type");
            }
            types.add(typeIds.getInt(i));
        }
        if (types.isEmpty()) {
            return Backend.fail("no waste type");
        }
        synchronized (reminders) {
            Map<Integer, TreeSet<Integer>> moduleReminders = reminders(request);
            TreeSet<Integer> district = moduleReminders.computeIfAbsent(districtId, d -> new TreeSet<>());
            if (add) {
                district.addAll(types);
            } else {
                district.removeAll(types);
            }
            if (district.isEmpty()) {
                moduleReminders.remove(districtId);
            }
            return Backend.ok().put("data", new JSONObject().put("reminder", districtReminders(request, module, districtId)));
        }
    }

    /** The device's reminders of the module, by district: [{"id", "title", "reminders": [{"id", "title"}]}]. */
    private JSONObject myReminders(Backend.Request request) throws Exception {
        JSONObject module = module(request);
        if (module == null) {
            return Backend.fail("unknown module");
        }
        JSONArray districts = new JSONArray();
        synchronized (reminders) {
            Map<Integer, TreeSet<Integer>> mine = reminders(request);
            for (int i = 0; i < module.getJSONArray("districts").length(); i++) {
                JSONObject district = module.getJSONArray("districts").getJSONObject(i);
                if (mine.containsKey(district.getInt("id"))) {
                    JSONArray list = new JSONArray();
                    for (int type : mine.get(district.getInt("id"))) {
                        list.put(idTitle(find(module.getJSONArray("waste_types"), type)));
                    }
                    districts.put(idTitle(district).put("reminders", list));
                }
            }
        }
        return Backend.ok().put("districts", districts);
    }
}
