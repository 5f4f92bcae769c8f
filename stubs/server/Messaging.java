// Stand-in for the app's own backend API server: messages, the communications feed, groups, blocks, auto-replies and the poller.
package server;

import app.core.AutoReplyMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Messaging {
    private Messaging() {
    }

    static void register(final Backend b) {
        b.route("POST /messages/text/send", c -> send(b, c));
        b.route("POST /messages/mms/uploadImage", c -> upload(b, c));
        b.route("POST /messages/text/block", c -> {
            Backend.Account a = c.requireUser();
            String address = c.text("address");
            if (address.isEmpty()) {
                throw new ApiError(100, "Please provide some info.");
            }
            a.blocked.add(blockKey(address, c.text("addressType")));
            return null;
        });
        b.route("GET /communications", c -> feed(c.requireUser(), c));
        b.route("POST /communications/status", c -> status(c.requireUser(), c));
        b.route("POST /flagshipGroup/create", c -> createGroup(b, c));
        b.route("GET /flagshipGroup/groups", c -> groups(b, c.requireUser()));
        b.route("GET /flagshipGroup/members", c -> members(b, c));
        b.route("POST /flagshipGroup/members/add", c -> addMembers(b, c));
        b.route("DELETE /flagshipGroup/member", c -> leaveGroup(b, c));
        b.route("GET /account/autoreplies", c -> Json.obj("autoreplies", new ArrayList<Object>(c.requireUser().autoreplies)));
        b.route("POST /account/autoreply", c -> {
            saveItem(b, c.requireUser().autoreplies, c.body, "autoreplyId", "type");
            return null;
        });
        b.route("DELETE /account/autoreplies", c -> {
            deleteItems(c.requireUser().autoreplies, c.list("autoreplyIds"), "autoreplyId");
            return null;
        });
        b.route("POST /poller/connect", c -> {
            c.requireUser();
            return Json.obj("url", c.baseUrl() + "/poller/poll", "retries", 3);
        });
        b.route("GET /poller/poll", c -> poll(b, c));
    }

    // ------------------------------------------------------------------ sending

    private static Object send(Backend b, Call c) throws ApiError {
        Backend.Account sender = c.requireUser();
        String text = Backend.str(c.body.get("messageTxt"));
        String recipientId = c.text("recipientId");
        String recipientType = c.text("recipientType");
        if (recipientId.isEmpty()) {
            throw new ApiError(402, "The address is not valid.");
        }
        boolean phone = recipientType.isEmpty() || "phone".equals(recipientType);
        String to = phone ? Backend.digits(recipientId) : recipientId;
        if (phone && !Backend.validNumber(to)) {
            throw new ApiError(402, "The address is not valid.");
        }
        List<Object> mediaUrls = new ArrayList<Object>();
        for (Object id : c.list("mediaIds")) {
            Backend.Media m = b.mediaById(((Number) id).longValue());
            if (m != null && sender.id.equals(m.ownerId)) {
                mediaUrls.add(m.url);
            }
        }
        long now = Backend.now();
        String messageId = String.valueOf(b.newId());
        Backend.Group group = phone ? b.groups.get(to) : null;
        String senderName = c.text("senderName").isEmpty() ? sender.displayName() : c.text("senderName");
        String status = "sent";
        if (group != null) {
            if (!group.members.containsKey(sender.address())) {
                throw new ApiError(420, "You are not a member of this group.");
            }
            for (String member : group.members.keySet()) {
                Backend.Account r = b.findByPhone(member);
                if (r != null && r != sender && !r.blocked.contains(sender.address())) {
                    deliver(r, messageId, text, group.number, senderName, "5", mediaUrls, now);
                }
            }
            status = "delivered";
        } else {
            Backend.Account r = b.findByAddress(to, phone ? "phone" : recipientType);
            if (r != null && !r.deactivated && !r.blocked.contains(sender.address())) {
                deliver(r, messageId, text, sender.address(), senderName, "1", mediaUrls, now);
                status = "delivered";
                autoReply(b, r, sender, now);
            }
        }
        addSent(sender, messageId, text, to, phone ? "phone" : recipientType, group != null ? "5" : "1", mediaUrls, status, now);
        return Json.obj("now", Backend.formatTime(Backend.now()), "timeSent", Backend.formatTime(now),
                "messageId", messageId, "numTextsSent", sender.textsSent, "numTextsRec", sender.textsReceived);
    }

    private static void deliver(Backend.Account r, String messageId, String text, String from, String name,
                                String type, List<Object> mediaUrls, long time) {
        Backend.Item item = new Backend.Item();
        item.data.put("messageId", messageId);
        item.data.put("messageText", text);
        item.data.put("messageStatus", "unread");
        item.data.put("senderId", from);
        item.data.put("senderName", name);
        item.data.put("senderType", "phone");
        item.data.put("messageType", type);
        item.data.put("time", Backend.formatTime(time));
        if (!mediaUrls.isEmpty()) {
            item.data.put("mediaUrls", mediaUrls);
        }
        item.updated = time;
        r.received.add(item);
        r.textsReceived++;
    }

    private static void addSent(Backend.Account s, String messageId, String text, String to, String toType,
                                String type, List<Object> mediaUrls, String status, long time) {
        Backend.Item item = new Backend.Item();
        item.data.put("messageId", messageId);
        item.data.put("messageText", text);
        item.data.put("messageStatus", status);
        item.data.put("recipientId", to);
        item.data.put("recipientType", toType);
        item.data.put("messageType", type);
        item.data.put("time", Backend.formatTime(time));
        if (!mediaUrls.isEmpty()) {
            item.data.put("mediaUrls", mediaUrls);
        }
        item.updated = time;
        s.sent.add(item);
        s.textsSent++;
    }

    // With out-of-office replies on, the first active auto-reply's text goes back to the sender. The app keeps
    // the text under a key its AutoReplyMessage builds at run time; the key is taken from there.
    private static void autoReply(Backend b, Backend.Account r, Backend.Account sender, long time) {
        if (!"1".equals(Backend.str(r.profile.get("oooAutoReply")))) {
            return;
        }
        String textKey;
        try {
            Method key = AutoReplyMessage.class.getDeclaredMethod("decodeString", int.class, byte.class, short.class);
            key.setAccessible(true);
            textKey = (String) key.invoke(null, 0, (byte) 0, (short) 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Map<String, Object> reply : r.autoreplies) {
            String text = Backend.str(reply.get(textKey));
            if ("1".equals(Backend.str(reply.get("isActive"))) && !text.isEmpty()) {
                String messageId = String.valueOf(b.newId());
                deliver(sender, messageId, text, r.address(), r.displayName(), "1", new ArrayList<Object>(), time + 1);
                addSent(r, messageId, text, sender.address(), "phone", "1", new ArrayList<Object>(), "delivered", time + 1);
                return;
            }
        }
    }

    private static Object upload(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        if (c.raw.length == 0) {
            throw new ApiError(100, "Please provide some info.");
        }
        Backend.Media m = b.store(a, c.contentType, c.raw, c);
        return Json.obj("picId", m.id, "picUrl", m.url);
    }

    static String blockKey(String address, String type) {
        return "phone".equals(type) || type.isEmpty() ? Backend.digits(address) : address;
    }

    // ------------------------------------------------------------------ the feed

    private static Object feed(Backend.Account a, Call c) {
        long since = Backend.parseTime(c.param("since"));
        List<Object> calls = Backend.data(Backend.changedSince(a.calls, since));
        return Json.obj("sentMessages", Backend.data(Backend.changedSince(a.sent, since)),
                "recMessages", Backend.data(Backend.changedSince(a.received, since)),
                "calls", calls,
                "brandedSystemMessages", new ArrayList<Object>(a.brands),
                "voicemails", Backend.data(Backend.changedSince(a.voicemails, since)),
                "now", Backend.formatTime(Backend.now()),
                "numTextsSent", a.textsSent, "numTextsRec", a.textsReceived,
                "callingCreditBalance", a.callingCredit);
    }

    private static Object status(Backend.Account a, Call c) {
        long now = Backend.now();
        for (Object o : c.list("messages")) {
            Map<?, ?> m = (Map<?, ?>) o;
            String id = Backend.str(m.get("messageId"));
            String s = Backend.str(m.get("messageStatus"));
            for (Backend.Item item : a.received) {
                if (id.equals(item.data.get("messageId"))) {
                    set(item, "messageStatus", "D".equals(s) ? "deleted" : "U".equals(s) ? "unread" : "read", now);
                }
            }
            for (Backend.Item item : a.sent) {
                if (id.equals(item.data.get("messageId")) && "D".equals(s)) {
                    set(item, "messageStatus", "deleted", now);
                }
            }
        }
        for (Object o : c.list("calls")) {
            Map<?, ?> m = (Map<?, ?>) o;
            String s = Backend.str(m.get("status"));
            for (Backend.Item item : a.calls) {
                if (Backend.str(m.get("id")).equals(item.data.get("id"))) {
                    set(item, "status", "D".equals(s) ? "deleted" : "S".equals(s) ? "seen" : "new", now);
                }
            }
        }
        for (Object o : c.list("voicemails")) {
            Map<?, ?> m = (Map<?, ?>) o;
            String s = Backend.str(m.get("status"));
            for (Backend.Item item : a.voicemails) {
                if (Backend.str(m.get("vmId")).equals(item.data.get("vmId"))) {
                    set(item, "status", "D".equals(s) ? "deleted" : "R".equals(s) ? "reviewed" : "unreviewed", now);
                }
            }
        }
        return null;
    }

    private static void set(Backend.Item item, String key, String value, long now) {
        if (!value.equals(item.data.get(key))) {
            item.data.put(key, value);
            item.updated = now;
        }
    }

    // The poll path ends in the user id; "new" tells whether the feed changed since the given time.
    private static Object poll(Backend b, Call c) throws ApiError {
        Backend.Account a = c.user != null ? c.user : (c.userHeaders ? null : b.accounts.get(c.tail));
        if (a == null || a.deactivated || !a.id.equals(c.tail)) {
            throw new ApiError(401, 0, "User not authorised");
        }
        long since = Backend.parseTime(c.param("since"));
        boolean changed = !Backend.changedSince(a.received, since).isEmpty()
                || !Backend.changedSince(a.sent, since).isEmpty()
                || !Backend.changedSince(a.calls, since).isEmpty()
                || !Backend.changedSince(a.voicemails, since).isEmpty();
        return Json.obj("new", changed ? 1 : 0, "delay", Backend.POLL_DELAY_SECONDS);
    }

    // ------------------------------------------------------------------ groups

    private static Object createGroup(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        if (a.phone == null || !a.phone.startsWith("1")) {
            throw new ApiError(1817, "No number is assigned to this account.");
        }
        for (String number : b.inventory(a.phone.substring(1, 4))) {
            if (b.isFree(number, null)) {
                Backend.Group g = new Backend.Group(number);
                g.members.put(a.address(), a.displayName());
                b.groups.put(number, g);
                return Json.obj("groupPhoneNumber", number);
            }
        }
        throw new ApiError(122, "There are no numbers left for a group.");
    }

    private static Object groups(Backend b, Backend.Account a) {
        List<Object> list = new ArrayList<Object>();
        for (Backend.Group g : b.groups.values()) {
            if (g.members.containsKey(a.address())) {
                list.add(Json.obj("groupPhoneNumber", g.number));
            }
        }
        return Json.obj("groups", list);
    }

    private static Object members(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        Map<String, Object> found = new java.util.LinkedHashMap<String, Object>();
        List<Object> accepted = new ArrayList<Object>();
        List<Object> rejected = new ArrayList<Object>();
        for (Object o : c.list("groupPhoneNumbers")) {
            String given = Backend.str(o);
            Backend.Group g = b.groups.get(Backend.digits(given));
            if (g == null || !g.members.containsKey(a.address())) {
                rejected.add(given);
                continue;
            }
            accepted.add(given);
            List<Object> people = new ArrayList<Object>();
            for (Map.Entry<String, String> m : g.members.entrySet()) {
                people.add(Json.obj("address", m.getKey(), "name", m.getValue()));
            }
            found.put(g.number, people);
        }
        List<Object> split = new ArrayList<Object>();
        split.add(accepted);
        split.add(rejected);
        return Json.obj("groups", found, "rejected", split);
    }

    // Rejections come in four lists: invalid address, already a member, blocked by the adder, a
    // group number itself.
    private static Object addMembers(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        Backend.Group g = b.groups.get(Backend.digits(c.text("groupPhoneNumber")));
        if (g == null || !g.members.containsKey(a.address())) {
            throw new ApiError(420, "You are not a member of this group.");
        }
        List<List<Object>> rejected = new ArrayList<List<Object>>();
        for (int i = 0; i < 4; i++) {
            rejected.add(new ArrayList<Object>());
        }
        for (Object o : c.list("members")) {
            Map<?, ?> m = (Map<?, ?>) o;
            String address = Backend.str(m.get("address"));
            String name = Backend.str(m.get("name"));
            String number = Backend.digits(address);
            int category = !Backend.validNumber(number) ? 0 : g.members.containsKey(number) ? 1
                    : a.blocked.contains(number) ? 2 : b.groups.containsKey(number) ? 3 : -1;
            if (category >= 0) {
                rejected.get(category).add(Json.obj("address", address, "name", name));
            } else {
                g.members.put(number, name);
            }
        }
        return Json.obj("rejected", rejected);
    }

    private static Object leaveGroup(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        Backend.Group g = b.groups.get(Backend.digits(c.text("groupPhoneNumber")));
        if (g == null || g.members.remove(a.address()) == null) {
            throw new ApiError(420, "You are not a member of this group.");
        }
        if (g.members.isEmpty()) {
            b.groups.remove(g.number);
        }
        return Json.obj("groupPhoneNumber", g.number);
    }

    // ------------------------------------------------------------------ auto-replies and greetings

    /**
     * Stores an item the app sends (auto-reply or greeting) under its id key, giving new items an id.
     * An update keeps the fields it leaves out (hidden items only send their active flag). Only one
     * item is active at a time.
     */
    static Map<String, Object> saveItem(Backend b, List<Map<String, Object>> items, Map<String, Object> sent,
                                        String idKey, String typeKey) {
        String id = Backend.str(sent.get(idKey));
        Map<String, Object> item = null;
        for (Map<String, Object> existing : items) {
            if (!id.isEmpty() && id.equals(existing.get(idKey))) {
                item = existing;
            }
        }
        if (item == null) {
            item = new java.util.LinkedHashMap<String, Object>();
            item.put(idKey, String.valueOf(b.newId()));
            // Hidden (default) items carry no label; the app reads their type as "D".
            item.put(typeKey, sent.containsKey("label") ? "C" : "D");
            item.put("label", "");
            item.put("isActive", 0);
            item.put("position", items.size());
            items.add(item);
        }
        for (Map.Entry<String, Object> e : sent.entrySet()) {
            if (!e.getKey().equals(idKey)) {
                item.put(e.getKey(), e.getValue());
            }
        }
        if ("1".equals(Backend.str(item.get("isActive")))) {
            for (Map<String, Object> other : items) {
                if (other != item) {
                    other.put("isActive", 0);
                }
            }
        }
        return item;
    }

    static void deleteItems(List<Map<String, Object>> items, List<Object> ids, String idKey) {
        for (Iterator<Map<String, Object>> it = items.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().get(idKey))) {
                it.remove();
            }
        }
    }
}
