package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat module's calls: the messages of a chat and a reply with its attachment. A chat is a
 * conversation of one device with the moderators: chat.json holds the chats (by uuid) and their
 * stored messages per device guid, oldest first; a reply is added to the asking device's
 * conversation, its image kept for the file proxy, if the device is known (it fetched the app
 * config here). Messages are answered newest first.
 */
class ChatRoutes {
    private final Backend backend;
    private final Map<String, List<JSONObject>> chats = new HashMap<>();

    ChatRoutes(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.route(AppRoutes.API + "appadmin/chat/GetMessages.json", this::messages);
        backend.route(AppRoutes.API + "appadmin/chat/Reply.json", this::reply);
    }

    /** The conversation of the request's device in the chat it names; null for an unknown chat. */
    private synchronized List<JSONObject> conversation(Backend.Request request) throws Exception {
        JSONObject chat = new JSONObject(backend.read("chat.json")).optJSONObject(request.params.optString("id"));
        if (chat == null) {
            return null;
        }
        String key = request.params.optString("id") + "/" + request.deviceId();
        if (!chats.containsKey(key)) {
            List<JSONObject> messages = new ArrayList<>();
            JSONArray stored = chat.optJSONArray(request.deviceId());
            for (int i = 0; stored != null && i < stored.length(); i++) {
                messages.add(stored.getJSONObject(i));
            }
            chats.put(key, messages);
        }
        return chats.get(key);
    }

    private JSONObject messages(Backend.Request request) throws Exception {
        List<JSONObject> messages = conversation(request);
        if (messages == null) {
            return Backend.fail("unknown chat");
        }
        JSONArray newestFirst = new JSONArray();
        synchronized (this) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                newestFirst.put(new JSONObject(backend.expand(messages.get(i).toString())));
            }
        }
        return Backend.ok().put("messages", newestFirst);
    }

    /** A device is known once it has fetched the app config from this backend. */
    private boolean known(String device) {
        for (Backend.Request config : backend.received(AppRoutes.API + "apptitan/app/Default.json")) {
            if (config.deviceId().equals(device)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the device's message to the chat; a reply without text and without image (an empty file is none) is refused. */
    private JSONObject reply(Backend.Request request) throws Exception {
        List<JSONObject> messages = conversation(request);
        if (messages == null) {
            return Backend.fail("unknown chat");
        }
        if (!known(request.deviceId())) {
            return Backend.fail("invalid device");
        }
        JSONObject data = request.params.optJSONObject("data");
        String text = data == null ? "" : data.optString("message").trim();
        byte[] media = request.files.get("media");
        if (media != null && media.length == 0) {
            media = null;
        }
        if (text.isEmpty() && media == null) {
            return Backend.fail("empty message");
        }
        JSONObject message = new JSONObject()
                .put("text", text)
                .put("created_at", new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())))
                .put("is_reply_from_moderator", false);
        if (media != null) {
            message.put("file", new JSONObject().put("src", backend.storeUpload("media.jpg", media)));
        }
        synchronized (this) {
            messages.add(message);
        }
        return Backend.ok();
    }
}
