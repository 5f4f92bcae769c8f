// Stand-in for the app's own backend API server: contacts, A/B config, tones, greetings, minutes and calls, settings and the log endpoints.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Services {
    private Services() {
    }

    static void register(final Backend b) {
        b.route("POST /account/contacts", c -> postContacts(b, c));
        b.route("GET /account/contacts", c -> getContacts(b, c));
        b.route("POST /enum/checkPingerNetwork", c -> checkNetwork(b, c));
        b.route("GET /abTesting", c -> abOption(b, c));
        for (final String kind : new String[] {"ringtones", "texttones"}) {
            final String key = kind.equals("ringtones") ? "ringTone" : "textTone";
            b.route("GET /" + kind + "/default", c -> {
                Backend.Account a = c.requireUser();
                return a.tones.containsKey(key) ? Json.obj(key, a.tones.get(key)) : Json.obj();
            });
            b.route("POST /" + kind + "/default", c -> {
                Backend.Account a = c.requireUser();
                if (c.obj(key).isEmpty()) {
                    throw new ApiError(100, "Please provide some info.");
                }
                a.tones.put(key, new LinkedHashMap<String, Object>(c.obj(key)));
                return null;
            });
        }
        b.route("GET /voice/voicemail/greetings", c -> Json.obj("greetings", new ArrayList<Object>(greetings(b, c.requireUser()))));
        b.route("POST /voice/voicemail/greeting2", c -> {
            Map<String, Object> item = Messaging.saveItem(b, greetings(b, c.requireUser()), c.body, "greetingId", "greetingType");
            item.put("dateUpdated", Backend.formatTime(Backend.now()));
            item.putIfAbsent("greetingUrl", "");
            return null;
        });
        b.route("POST /voice/voicemail/greeting2/uploadMedia", c -> uploadGreeting(b, c));
        b.route("DELETE /voice/voicemail/greetings", c -> {
            Messaging.deleteItems(greetings(b, c.requireUser()), c.list("greetingIds"), "greetingId");
            return null;
        });
        b.route("GET /voice/balance", c -> balance(c.requireUser()));
        b.route("POST /voice/balance", c -> {
            Backend.Account a = c.requireUser();
            Map<String, Object> purchase = new LinkedHashMap<String, Object>(c.body);
            purchase.put("received", Backend.formatTime(Backend.now()));
            a.purchases.add(purchase);
            return balance(a);
        });
        b.route("GET /voice/feedbackProbability", c -> {
            c.requireUser();
            return Json.obj("proportion", b.feedbackProportion);
        });
        b.route("GET /voice/SIP/connect/p2p", c -> sipConfig(c));
        b.route("POST /voice/call/begin", c -> beginCall(b, c));
        b.route("POST /log/call/established", c -> callEstablished(b, c));
        b.route("POST /log/call/ongoing", c -> {
            Backend.Item call = findCall(c.requireUser(), c.text("callId"));
            if (call != null) {
                setDuration(call, c.num("durationSecs", 0));
            }
            b.log("call/ongoing", c);
            return null;
        });
        b.route("POST /log/call", c -> endCall(b, c));
        b.route("GET /pstn/redirect", c -> Json.obj("state", c.requireUser().redirectState));
        b.route("POST /pstn/redirect", c -> {
            c.requireUser().redirectState = (int) c.num("state", 0);
            return null;
        });
        b.route("GET /rateApplication", c -> {
            Backend.Account a = c.requireUser();
            boolean canRate = !a.rateAsked && a.textsSent > 0;
            a.rateAsked |= canRate;
            return Json.obj("canRate", canRate);
        });
        b.route("POST /wifiMapping", c -> {
            c.requireAppAndOptionalUser();
            b.log("wifiMapping", c);
            return Json.obj("delay", 86400);
        });
        b.route("POST /emailDebugInfo", c -> {
            c.requireApp();
            b.log("emailDebugInfo", c);
            if (!c.flag("sipTrace")) {
                b.outbox.add(Json.obj("to", c.text("email"), "subject", c.text("subject") + "Debug info",
                        "body", c.text("debugInfo")));
            }
            return null;
        });
        b.route("POST /log/uploadLogFile", c -> {
            Backend.Account a = c.requireUser();
            b.store(a, c.contentType, c.raw, c);
            a.uploadLogRequested = false;
            b.log("uploadLogFile", c);
            return null;
        });
        // Log calls by the level they sign with: 2 application, 4 user, 6 application plus user when signed in.
        logRoute(b, "/log/app/crashReport", 2);
        logRoute(b, "/log/event", 6);
        logRoute(b, "/log/perfEvent", 6);
        logRoute(b, "/log/exit", 6);
        logRoute(b, "/log/reportErrors", 4);
        logRoute(b, "/log/pushNotification/received", 4);
        logRoute(b, "/abTesting/track", 4);
        logRoute(b, "/voice/feedback", 4);
        logRoute(b, "/test/pushNotification/tracking2", 6);
        b.route("POST /test/pushNotification2", c -> pushTest(b, c));
    }

    // A push test: the server sends a test push (feature code "tp", the test's id as its message) to the push token
    // the request carries, over the push service it names, and tells the app how long to wait for it.
    private static Object pushTest(Backend b, Call c) throws ApiError {
        c.requireUser();
        String token = c.text("notificationToken");
        if (token.isEmpty()) {
            throw new ApiError(100, "Please provide some info.");
        }
        String testId = b.randomHex(8);
        b.pushes.add(Json.obj("token", token, "type", c.text("pushNotificationType"),
                "data", Json.obj("fc", "tp", "message", testId)));
        b.log("test/pushNotification2", c);
        return Json.obj("testId", testId, "delayTime", Backend.PUSH_TEST_SECONDS, "timeout", Backend.PUSH_TEST_SECONDS);
    }

    // The SIP proxy, STUN, TURN and network tester all stand on the host the app reached this server on, at their
    // usual ports. Proxy, STUN and TURN entries are [name, host, port, priority, weight]; tester entries leave out the name.
    private static Object sipConfig(Call c) throws ApiError {
        c.requireUser();
        String host = c.host.replaceFirst(":\\d+$", "");
        return Json.obj("tcpSRVAddress", host, "udpSRVAddress", host, "stunServerSRVAddress", host,
                "turnServerSRVAddress", host, "networkTesterSRVAddress", host,
                "defaultProxyAddresses", Arrays.asList(Arrays.asList("sip", host, 5060, 10, 10)),
                "defaultStunAddresses", Arrays.asList(Arrays.asList("stun", host, 3478, 10, 10)),
                "defaultTurnAddresses", Arrays.asList(Arrays.asList("turn", host, 3478, 10, 10)),
                "defaultNetworkTesterAddresses", Arrays.asList(Arrays.asList(host, 5060, 10, 10)),
                "sipProtocol", "udp", "stayRegisteredInBackground", true, "stayRegisteredBatteryLife", 20,
                "backgroundRegistrationSeconds", 600, "p2pEnabled", true, "turnEnabled", false, "enableSIPTrace", false);
    }

    private static void logRoute(final Backend b, final String path, final int level) {
        b.route("POST " + path, c -> {
            if (level == 2) {
                c.requireApp();
            } else if (level == 4) {
                c.requireUser();
            } else {
                c.requireAppAndOptionalUser();
            }
            b.log(path.substring(1), c);
            return null;
        });
    }

    // ------------------------------------------------------------------ contacts

    // O: not on the network, P: an account's own number, R: a number an account registered as its phone.
    static String networkStatus(Backend b, String number) {
        if (b.findByPhone(number) != null) {
            return "P";
        }
        for (Backend.Account a : b.accounts.values()) {
            if (!a.deactivated && number.equals(a.registeredPhone)) {
                return "R";
            }
        }
        return "O";
    }

    private static Object postContacts(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        long now = Backend.now();
        List<Object> answer = new ArrayList<Object>();
        List<Object[]> posted = new ArrayList<Object[]>();
        // A new contact is [address (E.164 where known), first name, display name]; an updated one is
        // [E.164 address, address, first name, display name].
        for (Object o : c.list("newContacts")) {
            List<?> row = (List<?>) o;
            posted.add(new Object[] {Backend.str(row.get(2)), Backend.str(row.get(0)), ""});
        }
        for (Object o : c.list("updatedContacts")) {
            List<?> row = (List<?>) o;
            String address = Backend.str(row.get(0)).isEmpty() ? Backend.str(row.get(1)) : Backend.str(row.get(0));
            posted.add(new Object[] {Backend.str(row.get(3)), address, ""});
        }
        for (Object[] p : posted) {
            String local = (String) p[1];
            String number = Backend.digits(local);
            boolean valid = Backend.validNumber(number);
            Map<String, Object> contact = Json.obj("name", p[0], "address", local, "number", valid ? number : "",
                    "thumbnail", p[2], "updated", now);
            a.contacts.put(local, contact);
            Backend.Account owner = valid ? b.findByPhone(number) : null;
            List<Object> row = new ArrayList<Object>();
            row.add(local);
            // Every posted number is answered in its canonical form, the app's merge compares each answer with it.
            row.add(number);
            row.add(valid ? networkStatus(b, number) : "O");
            row.add(owner != null ? Backend.str(owner.profile.get("profilePicUrl")) : "");
            row.add(owner != null ? Backend.str(owner.profile.get("fname")) : "");
            row.add(owner != null ? Backend.str(owner.profile.get("lname")) : "");
            answer.add(row);
        }
        return Json.obj("phoneNumbers", answer);
    }

    // A contact is sent again when it was posted, or its owner's number or profile changed, since then.
    private static Object getContacts(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        long since = Backend.parseTime(c.param("since"));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> contact : a.contacts.values()) {
            String number = Backend.str(contact.get("number"));
            if (number.isEmpty()) {
                continue;
            }
            Backend.Account owner = b.findByPhone(number);
            long changed = Math.max((Long) contact.get("updated"),
                    owner == null ? 0 : Math.max(owner.profileUpdated, owner.phoneAssigned));
            if (since >= 0 && changed < since) {
                continue;
            }
            list.add(Json.obj("phoneNumber", number, "status", networkStatus(b, number),
                    "firstName", owner != null ? Backend.str(owner.profile.get("fname")) : "",
                    "lastName", owner != null ? Backend.str(owner.profile.get("lname")) : "",
                    "profilePictureUrl", owner != null ? Backend.str(owner.profile.get("profilePicUrl")) : ""));
        }
        return Json.obj("phoneNumbers", list, "now", Backend.formatTime(Backend.now()));
    }

    private static Object checkNetwork(Backend b, Call c) throws ApiError {
        c.requireUser();
        List<Object> list = new ArrayList<Object>();
        for (Object o : c.list("phoneNumbers")) {
            String given = Backend.str(o);
            String number = Backend.digits(given);
            Backend.Account owner = b.findByPhone(number);
            String status = Backend.validNumber(number) ? networkStatus(b, number) : "O";
            list.add(Json.obj("phoneNumber", given,
                    "firstName", owner != null ? Backend.str(owner.profile.get("fname")) : "",
                    "lastName", owner != null ? Backend.str(owner.profile.get("lname")) : "",
                    "picUrl", owner != null ? Backend.str(owner.profile.get("profilePicUrl")) : "",
                    "inNetwork", "P".equals(status) ? 1 : "R".equals(status) ? 2 : 0));
        }
        return Json.obj("phoneNumbers", list);
    }

    // ------------------------------------------------------------------ A/B config

    // Each device gets one of the offered options per feature, drawn once and kept.
    private static Object abOption(Backend b, Call c) throws ApiError {
        c.requireAppAndOptionalUser();
        List<Object> options = c.list("optionNames");
        String key = c.text("udid") + "|" + c.text("featureName");
        String chosen = b.abOptions.get(key);
        if ((chosen == null || !options.contains(chosen)) && !options.isEmpty()) {
            chosen = Backend.str(options.get(Math.abs(b.randomHex(4).hashCode()) % options.size()));
            b.abOptions.put(key, chosen);
        }
        return Json.obj("optionName", chosen == null ? "" : chosen);
    }

    // ------------------------------------------------------------------ greetings

    // Every account starts with the system greeting (type "D"), active until a custom one is.
    static List<Map<String, Object>> greetings(Backend b, Backend.Account a) {
        if (a.greetings.isEmpty()) {
            a.greetings.add(Json.obj("greetingId", String.valueOf(b.newId()), "greetingType", "D", "label", "",
                    "isActive", 1, "position", 0, "greetingUrl", "", "dateUpdated", Backend.formatTime(a.created)));
        }
        return a.greetings;
    }

    private static Object uploadGreeting(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        if (c.raw.length == 0) {
            throw new ApiError(100, "Please provide some info.");
        }
        Backend.Media m = b.store(a, c.contentType, c.raw, c);
        Map<String, Object> sent = Json.obj("label", c.param("label"));
        if (!c.param("greetingId").isEmpty()) {
            sent.put("greetingId", c.param("greetingId"));
        }
        if (!c.param("position").isEmpty()) {
            sent.put("position", Long.parseLong(c.param("position")));
        }
        Map<String, Object> item = Messaging.saveItem(b, greetings(b, a), sent, "greetingId", "greetingType");
        item.put("greetingUrl", m.url);
        item.put("dateUpdated", Backend.formatTime(Backend.now()));
        return Json.obj("greetingId", item.get("greetingId"), "greetingUrl", m.url);
    }

    // ------------------------------------------------------------------ minutes and calls

    private static Object balance(Backend.Account a) {
        return Json.obj("balance", a.minutes, "callingCreditBalance", a.callingCredit);
    }

    static Backend.Item findCall(Backend.Account a, String callId) {
        for (Backend.Item item : a.calls) {
            if (callId.equals(item.data.get("callId"))) {
                return item;
            }
        }
        return null;
    }

    private static void setDuration(Backend.Item call, long seconds) {
        call.data.put("duration", seconds);
        call.updated = Backend.now();
    }

    // An outgoing call is "outgoing"; an incoming one stays "missed" until it is logged as established. Calls are
    // known by their SIP call id, the one id both ends of the call have.
    private static Object beginCall(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        String callId = c.text("callId");
        String other = Backend.digits(c.text("phoneNumber"));
        if (callId.isEmpty() || other.isEmpty()) {
            throw new ApiError(100, "Please provide some info.");
        }
        boolean incoming = "1".equals(c.text("direction"));
        // The established log may come in before the begin (the app sends both at once).
        b.addCall(a, callId, incoming ? (a.established.contains(callId) ? "inbound" : "missed") : "outgoing",
                incoming ? "new" : "seen", incoming ? other : a.address(), incoming ? a.address() : other);
        b.log("voice/call/begin", c);
        return null;
    }

    private static Object callEstablished(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        a.established.add(c.text("callId"));
        Backend.Item call = findCall(a, c.text("callId"));
        if (call != null && "missed".equals(call.data.get("type"))) {
            call.data.put("type", "inbound");
            call.updated = Backend.now();
        }
        b.log("call/established", c);
        return null;
    }

    // Minutes pay for outgoing calls to numbers off the network, by the started minute.
    private static Object endCall(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        long seconds = c.num("duration", 0);
        Backend.Item call = findCall(a, c.text("callId"));
        if (call != null) {
            setDuration(call, seconds);
            String to = Backend.str(call.data.get("toPhone"));
            if ("outgoing".equals(call.data.get("type")) && b.findByPhone(to) == null) {
                long minutes = (seconds + 59) / 60;
                a.minutes = (int) Math.max(0, a.minutes - Math.max(0, minutes - call.charged));
                call.charged = Math.max(call.charged, minutes);
            }
        }
        b.log("call", c);
        return null;
    }
}
