// Stand-in for the app's own backend API server: its state (accounts, numbers, messages, groups, media, logs) and its calls.
package server;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * Everything is kept in memory, per account. Calls are served one at a time (every public entry
 * point locks this object). Phone numbers are kept as digits with the country code and no "+"
 * (the app adds the "+" itself where it reads numbers back).
 */
public final class Backend {
    /** How long a reserved number stays held for the device that reserved it, in seconds. */
    static final int RESERVATION_SECONDS = 600;
    /** How many free numbers one search returns. */
    static final int NUMBERS_PER_SEARCH = 10;
    /** Seconds the poller tells the app to wait before polling again. */
    static final int POLL_DELAY_SECONDS = 30;
    /** Days between two number changes of one account. */
    static final long NUMBER_CHANGE_DAYS = 30;
    /** Seconds a push test stays open: the app waits this long for the test push before it looks at the outcome. */
    static final int PUSH_TEST_SECONDS = 60;

    interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** One stored feed entry (message, call or voicemail) with the time it last changed. */
    static final class Item {
        final Map<String, Object> data = new LinkedHashMap<String, Object>();
        long updated;
        /** Minutes already taken for this call. */
        long charged;
    }

    /** A stored upload: picture, profile photo, greeting recording or log file. */
    public static final class Media {
        final long id;
        final String key;
        final String ownerId;
        final String contentType;
        final byte[] bytes;
        final String url;

        Media(long id, String key, String ownerId, String contentType, byte[] bytes, String url) {
            this.id = id;
            this.key = key;
            this.ownerId = ownerId;
            this.contentType = contentType;
            this.bytes = bytes;
            this.url = url;
        }
    }

    public static final class Account {
        final String id;
        final String product;
        final long created;
        String username;
        String password;
        String temporaryPassword;
        String email;
        boolean systemUsername;
        String phone;
        long phoneAssigned;
        long lastNumberChange;
        String registeredPhone;
        String countryCode = "";
        String language = "";
        final Map<String, Object> profile = new LinkedHashMap<String, Object>();
        long profileUpdated;
        boolean deactivated;
        final Set<String> devices = new LinkedHashSet<String>();
        long lastUsed;
        int minutes;
        double callingCredit;
        double smsCredit;
        final List<Map<String, Object>> subscriptions = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> purchases = new ArrayList<Map<String, Object>>();
        final Map<String, Integer> features = new LinkedHashMap<String, Integer>();
        boolean portOut;
        boolean phoneExpired;
        final Map<String, Object> tones = new LinkedHashMap<String, Object>();
        final List<Map<String, Object>> greetings = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> autoreplies = new ArrayList<Map<String, Object>>();
        final Set<String> blocked = new LinkedHashSet<String>();
        final Map<String, Map<String, Object>> contacts = new LinkedHashMap<String, Map<String, Object>>();
        int redirectState;
        String sipUsername;
        String sipPassword;
        final List<Item> sent = new ArrayList<Item>();
        final List<Item> received = new ArrayList<Item>();
        final List<Item> calls = new ArrayList<Item>();
        final List<Item> voicemails = new ArrayList<Item>();
        /** The brands that sent the account a broadcast message, each with its messages. */
        final List<Map<String, Object>> brands = new ArrayList<Map<String, Object>>();
        final Set<String> established = new LinkedHashSet<String>();
        int textsSent;
        int textsReceived;
        int invites;
        boolean rateAsked;
        boolean uploadLogRequested;
        final Set<String> resetTokens = new LinkedHashSet<String>();

        Account(String id, String product, long created) {
            this.id = id;
            this.product = product;
            this.created = created;
        }

        public String getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public String getUsername() {
            return username;
        }

        /** The profile fields the app stored (fname, lname, ...). */
        public Map<String, Object> getProfile() {
            return profile;
        }

        public int getMinutes() {
            return minutes;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        /** The end date the store gives the account's subscription to product (a server learns it from the store). */
        public void setSubscriptionExpiry(String product, long millis) {
            for (Map<String, Object> s : subscriptions) {
                if (product.equals(s.get("product"))) {
                    s.put("expiryDate", formatTime(millis));
                }
            }
        }

        /** Test only: the number info the server gives reports the account's number expired (or not). */
        public void setPhoneExpired(boolean phoneExpired) {
            this.phoneExpired = phoneExpired;
        }

        public Map<String, Integer> getFeatures() {
            return features;
        }

        public Map<String, Object> getTones() {
            return tones;
        }

        public List<Map<String, Object>> getGreetings() {
            return greetings;
        }

        public int getRedirectState() {
            return redirectState;
        }

        /** What the account blocked, as address type and address. */
        public Set<String> getBlocked() {
            return blocked;
        }

        /** The address book the account posted, by the address it was posted under. */
        public Map<String, Map<String, Object>> getContacts() {
            return contacts;
        }

        String address() {
            return phone != null ? phone : (username != null ? username : id);
        }

        String displayName() {
            String name = (str(profile.get("fname")) + " " + str(profile.get("lname"))).trim();
            return name.isEmpty() ? (username != null ? username : "") : name;
        }
    }

    static final class Group {
        final String number;
        final Map<String, String> members = new LinkedHashMap<String, String>();

        Group(String number) {
            this.number = number;
        }
    }

    static final class Reservation {
        final String holder;
        final long expires;

        Reservation(String holder, long expires) {
            this.holder = holder;
            this.expires = expires;
        }
    }

    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 4100000;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, String> numberOwners = new HashMap<String, String>();
    final Map<String, Reservation> reservations = new HashMap<String, Reservation>();
    final Map<String, List<String>> inventory = new HashMap<String, List<String>>();
    final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    final Map<String, Media> media = new HashMap<String, Media>();
    final Map<String, String> abOptions = new HashMap<String, String>();
    /** The ad server's campaigns: empty unless a test serves one (BackendServer.serveAd). */
    final List<Map<String, Object>> campaigns = new ArrayList<Map<String, Object>>();
    /** Everything the log, event, crash, feedback and tracking calls sent, in order. */
    final List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
    /** The e-mails the server would have sent (password resets, debug info). */
    final List<Map<String, Object>> outbox = new ArrayList<Map<String, Object>>();
    /** The pushes the server would have sent through the push service (push tests). */
    final List<Map<String, Object>> pushes = new ArrayList<Map<String, Object>>();
    /** Share of calls after which the app asks for call-quality feedback. */
    double feedbackProportion = 0.25;

    Backend() {
        Accounts.register(this);
        Messaging.register(this);
        Services.register(this);
        Ads.register(this);
        route("POST /batch", new Handler() {
            @Override
            public Object handle(Call call) throws ApiError {
                return batch(call);
            }
        });
    }

    void route(String key, Handler handler) {
        routes.put(key, handler);
    }

    synchronized Object dispatch(Call call) throws ApiError {
        String path = call.path;
        if (path.startsWith("/poller/poll/")) {
            call.tail = path.substring("/poller/poll/".length());
            path = "/poller/poll";
        }
        Handler handler = routes.get(call.method + " " + path);
        if (handler == null) {
            throw new ApiError(404, 0, "No such call: " + call.method + " " + call.path);
        }
        try {
            return handler.handle(call);
        } catch (ClassCastException e) {
            throw new ApiError(100, "Please provide some info.");
        } catch (NumberFormatException e) {
            throw new ApiError(100, "Please provide some info.");
        }
    }

    // Each entry: method, path, params, body (JSON text). Each answer: httpResponseCode and body (JSON
    // text): the result object itself, or the whole reply when the call has no result.
    private Object batch(Call call) throws ApiError {
        List<Object> answers = new ArrayList<Object>();
        for (Object entryObject : call.list("requests")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> entry = (Map<String, Object>) entryObject;
            Map<String, String> params = new LinkedHashMap<String, String>();
            Object p = entry.get("params");
            if (p instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) p).entrySet()) {
                    params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            Map<String, Object> body = Collections.emptyMap();
            Object b = entry.get("body");
            if (b instanceof String && !((String) b).isEmpty()) {
                body = Json.parseObject((String) b);
            }
            Call sub = new Call(String.valueOf(entry.get("method")).toUpperCase(), String.valueOf(entry.get("path")),
                    params, body, new byte[0], "application/json", call.scheme, call.host, call.app, call.user,
                    call.token, call.userHeaders);
            int code = 200;
            Object reply;
            try {
                Object result = dispatch(sub);
                reply = result != null ? result : Json.obj("success", Boolean.TRUE);
            } catch (ApiError e) {
                if (e.status == 401) {
                    throw e;
                }
                code = e.status;
                reply = error(e);
            }
            answers.add(Json.obj("httpResponseCode", code, "body", Json.write(reply)));
        }
        return answers;
    }

    static Map<String, Object> error(ApiError e) {
        return Json.obj("errNo", e.errNo, "errMsg", e.getMessage());
    }

    // ------------------------------------------------------------------ accounts and sign-in

    synchronized Account signedIn(String userId, String token) {
        if (userId == null || token == null) {
            return null;
        }
        String owner = tokens.get(token);
        if (owner == null || !owner.equals(userId)) {
            return null;
        }
        Account account = accounts.get(owner);
        return account == null || account.deactivated ? null : account;
    }

    Account newAccount(String product) {
        Account account = new Account(String.valueOf(nextId++), product, now());
        accounts.put(account.id, account);
        return account;
    }

    String issueToken(Account account) {
        String token = randomHex(20);
        tokens.put(token, account.id);
        account.lastUsed = now();
        return token;
    }

    void dropTokens(Account account) {
        tokens.values().removeAll(Collections.singleton(account.id));
    }

    Account findByUsername(String name) {
        for (Account a : accounts.values()) {
            if (a.username != null && a.username.equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    Account findByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    Account findByPhone(String phone) {
        String digits = digits(phone);
        String owner = digits.isEmpty() ? null : numberOwners.get(digits);
        return owner == null ? null : accounts.get(owner);
    }

    /** The account an address (number, username, e-mail or account id) of the given type names. */
    Account findByAddress(String address, String type) {
        if (address == null || address.isEmpty()) {
            return null;
        }
        if ("email".equals(type) || "emailAddress".equals(type)) {
            return findByEmail(address);
        }
        if ("userId".equals(type)) {
            return accounts.get(address);
        }
        if ("username".equals(type)) {
            return findByUsername(address);
        }
        return findByPhone(address);
    }

    // ------------------------------------------------------------------ phone numbers

    /** The numbers this server hands out in an area code: a fixed set made once per area code. */
    List<String> inventory(String areaCode) {
        List<String> numbers = inventory.get(areaCode);
        if (numbers == null) {
            numbers = new ArrayList<String>();
            Random r = new Random(Long.parseLong(areaCode));
            while (numbers.size() < 50) {
                String number = "1" + areaCode + (2 + r.nextInt(8)) + pad(r.nextInt(1000000), 6);
                if (!numbers.contains(number)) {
                    numbers.add(number);
                }
            }
            inventory.put(areaCode, numbers);
        }
        return numbers;
    }

    static boolean validAreaCode(String areaCode) {
        return areaCode != null && areaCode.matches("[2-9][0-9][0-9]") && !areaCode.endsWith("11");
    }

    boolean inInventory(String number) {
        return number.length() == 11 && number.startsWith("1") && validAreaCode(number.substring(1, 4))
                && inventory(number.substring(1, 4)).contains(number);
    }

    /** Free: in the inventory, not assigned, and not held by another device's live reservation. */
    boolean isFree(String number, String holder) {
        if (!inInventory(number) || numberOwners.containsKey(number) || groups.containsKey(number)) {
            return false;
        }
        Reservation r = reservations.get(number);
        return r == null || r.expires < now() || (holder != null && r.holder.equals(holder));
    }

    void assignNumber(Account account, String number) {
        if (account.phone != null) {
            numberOwners.remove(account.phone);
        }
        account.phone = number;
        account.phoneExpired = false;
        account.phoneAssigned = now();
        numberOwners.put(number, account.id);
        reservations.remove(number);
    }

    // ------------------------------------------------------------------ media

    Media store(Account owner, String contentType, byte[] bytes, Call call) {
        return store(owner, contentType, bytes, call.baseUrl());
    }

    Media store(Account owner, String contentType, byte[] bytes, String baseUrl) {
        long id = nextId++;
        String type = contentType == null || contentType.isEmpty() || "null".equals(contentType) ? "application/octet-stream" : contentType;
        // a picture's or video's url ends in its kind's extension, as the app tells media kinds by it
        String kind = type.startsWith("image/") || type.startsWith("video/") ? type.substring(type.indexOf('/') + 1) : "";
        String key = id + "-" + randomHex(8) + (kind.isEmpty() ? "" : "." + ("jpeg".equals(kind) ? "jpg" : kind));
        String url = baseUrl + "/media/" + key;
        Media m = new Media(id, key, owner == null ? null : owner.id, type, bytes, url);
        media.put(key, m);
        return m;
    }

    /**
     * The voicemail system takes a message for the account from a caller who was not answered: the recording is
     * kept as media under baseUrl and the voicemail, with its transcription, joins the account's feed. Returns its id.
     */
    synchronized String leaveVoicemail(String userId, String fromPhone, byte[] audio, int seconds, String transcription,
                                       String baseUrl) {
        Account a = accounts.get(userId);
        Media m = store(a, "audio/mpeg", audio, baseUrl);
        Item vm = new Item();
        vm.data.put("vmId", String.valueOf(newId()));
        vm.data.put("status", "unreviewed");
        vm.data.put("url", m.url);
        vm.data.put("duration", seconds);
        vm.data.put("senderId", digits(fromPhone));
        vm.data.put("senderType", "phone");
        vm.data.put("senderName", "");
        vm.data.put("callId", randomHex(16));
        vm.data.put("time", formatTime(now()));
        vm.data.put("transcription", transcription);
        vm.updated = now();
        a.voicemails.add(vm);
        return Backend.str(vm.data.get("vmId"));
    }

    /** A call from the phone to the account that no one answered: the server keeps it as missed. */
    public synchronized void missCall(String userId, String fromPhone) {
        Account a = accounts.get(userId);
        addCall(a, randomHex(16), "missed", "new", digits(fromPhone), a.address());
    }

    /** A call record joins the account's calls, made now, with no duration yet. */
    void addCall(Account a, String callId, String type, String status, String fromPhone, String toPhone) {
        Item call = new Item();
        call.data.put("id", String.valueOf(newId()));
        call.data.put("callId", callId);
        call.data.put("type", type);
        call.data.put("status", status);
        call.data.put("fromPhone", fromPhone);
        call.data.put("toPhone", toPhone);
        call.data.put("time", formatTime(now()));
        call.data.put("duration", 0L);
        call.updated = now();
        a.calls.add(call);
    }

    /** A brand's broadcast message to the account: the brand, with the message, joins the account's feed. */
    public synchronized void sendBrandMessage(String userId, String brandId, String name, String text) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("id", String.valueOf(newId()));
        message.put("inboxPreviewText", text);
        message.put("message", text);
        Map<String, Object> brand = new LinkedHashMap<String, Object>();
        brand.put("id", brandId);
        brand.put("name", name);
        brand.put("pictureURL", "");
        brand.put("time", formatTime(now()));
        brand.put("messages", new ArrayList<Object>(java.util.Collections.singletonList(message)));
        accounts.get(userId).brands.add(brand);
    }

    synchronized Media media(String key) {
        return media.get(key);
    }

    Media mediaById(long id) {
        for (Media m : media.values()) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ logs

    void log(String name, Call call) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("name", name);
        entry.put("time", formatTime(now()));
        entry.put("userId", call.user == null ? null : call.user.id);
        entry.put("params", new LinkedHashMap<String, String>(call.params));
        entry.put("body", call.body);
        if (call.body.isEmpty() && call.raw.length > 0) {
            entry.put("bytes", call.raw.length);
        }
        logs.add(entry);
    }

    /** What the log, event, crash and tracking calls stored, oldest first. */
    public synchronized List<Map<String, Object>> getLogs() {
        return new ArrayList<Map<String, Object>>(logs);
    }

    /** The e-mails the server would have sent, oldest first. */
    public synchronized List<Map<String, Object>> getOutbox() {
        return new ArrayList<Map<String, Object>>(outbox);
    }

    /** The pushes the server would have sent, oldest first: the push token, the push type and the push's data. */
    public synchronized List<Map<String, Object>> getPushes() {
        return new ArrayList<Map<String, Object>>(pushes);
    }

    /** The account's calls as the server knows them, each with its type (outgoing, missed, inbound). */
    public synchronized List<Object> getCalls(String id) {
        return data(accounts.get(id).calls);
    }

    public synchronized Account getAccount(String id) {
        return accounts.get(id);
    }

    /** Whether the account holds a live sign-in (a token not logged out or dropped). */
    public synchronized boolean isSignedIn(String id) {
        return tokens.containsValue(id);
    }

    /** For tests: the server forgets the account's sessions, as a server that never signed it in. */
    public synchronized void forgetSessions(String id) {
        dropTokens(accounts.get(id));
    }

    // ------------------------------------------------------------------ helpers

    long newId() {
        return nextId++;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** The app's date-time form: "yyyy-MM-dd HH:mm:ss" in UTC. */
    static String formatTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(millis);
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" UTC time, or -1 when there is none or it does not parse. */
    static long parseTime(String text) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** Digits only, with a 10-digit North American number given its leading 1. */
    static String digits(String address) {
        if (address == null) {
            return "";
        }
        String d = address.replaceAll("[^0-9]", "");
        return d.length() == 10 ? "1" + d : d;
    }

    static boolean validNumber(String digits) {
        if (digits.startsWith("1")) {
            return digits.length() == 11 && validAreaCode(digits.substring(1, 4));
        }
        return digits.length() >= 8 && digits.length() <= 15;
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static String pad(int value, int width) {
        String s = String.valueOf(value);
        while (s.length() < width) {
            s = "0" + s;
        }
        return s;
    }

    static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    static List<Item> changedSince(List<Item> items, long since) {
        List<Item> out = new ArrayList<Item>();
        for (Item item : items) {
            if (since < 0 || item.updated >= since) {
                out.add(item);
            }
        }
        return out;
    }

    static List<Object> data(List<Item> items) {
        List<Object> out = new ArrayList<Object>();
        for (Item item : items) {
            out.add(item.data);
        }
        return out;
    }

    static final Comparator<Account> BY_LAST_USE = new Comparator<Account>() {
        @Override
        public int compare(Account a, Account b) {
            return Long.compare(b.lastUsed, a.lastUsed);
        }
    };
}
