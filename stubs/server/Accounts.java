// Stand-in for the app's own backend API server: accounts, sign-in, profile, phone numbers and subscriptions.
package server;

import app.core.SwitchUserAuthRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Accounts {
    private Accounts() {
    }

    static void register(final Backend b) {
        b.route("POST /account/registerWithLang", c -> register(b, c));
        b.route("POST /userAuth", c -> userAuth(b, c));
        b.route("POST /account/username/checkUdid", c -> checkUdid(b, c));
        b.route("POST /account/usernameAndPassword", c -> usernameAndPassword(b, c));
        b.route("POST /account/username/switchDeviceAndUserAuth", c -> switchDevice(b, c));
        b.route("GET /account/association", c -> association(b, c));
        b.route("POST /account/logout", c -> {
            c.requireUser();
            b.tokens.remove(c.token);
            return null;
        });
        b.route("POST /account/resetPassword", c -> resetPassword(b, c));
        b.route("POST /account/username/forgotPassword", c -> forgotPassword(b, c));
        b.route("POST /account/email", c -> updateEmail(b, c));
        b.route("GET /my", c -> profile(c.requireUser()));
        b.route("POST /my", c -> updateProfile(c.requireUser(), c));
        b.route("POST /my/uploadProfileImage", c -> profileImage(b, c));
        b.route("GET /device/pastAuthAccounts", c -> pastAccounts(b, c));
        b.route("POST /account/deactivate", c -> deactivate(b, c));
        b.route("GET /account/username", c -> Json.obj("username", Backend.str(c.requireUser().username)));
        b.route("POST /account/username/changePassword", c -> changePassword(b, c));
        b.route("GET /account/features", c -> features(c.requireUser()));
        b.route("GET /account/hideAds", c -> Json.obj("hideAds", String.valueOf(features(c.requireUser()).get("hideAds"))));
        b.route("GET /account/phone", c -> phoneInfo(c.requireUser()));
        b.route("POST /account/phone", c -> assignNumber(b, c));
        b.route("POST /account/phone/listAvailable", c -> listAvailable(b, c));
        b.route("POST /account/phone/reserve", c -> reserve(b, c));
        // The countries whose numbers the server hands out: the inventory holds North American numbers only.
        b.route("GET /location/country/phoneAvailability", c -> {
            c.requireApp();
            return Json.obj("phoneAvailableCountries", Collections.singletonList(Json.obj("CountryCode", "US", "Symmetry", 0)));
        });
        b.route("GET /account/phone/register", c -> registeredPhone(c.requireUser()));
        b.route("GET /account/phone/verifyChange", c -> verifyChange(c.requireUser()));
        b.route("POST /account/phone/changeNumber", c -> changeNumber(b, c));
        b.route("GET /account/phone/SIP", c -> sipCredentials(b, c.requireUser()));
        b.route("GET /account/subscription", c -> {
            List<Map<String, Object>> current = currentSubscriptions(c.requireUser());
            if (current.isEmpty()) {
                throw new ApiError(142, "No subscriptions.");
            }
            return Json.obj("subscriptions", current);
        });
        b.route("POST /account/subscription", c -> {
            recordSubscription(c.requireUser(), c);
            return null;
        });
        b.route("POST /account/enablePortout", c -> {
            Backend.Account a = c.requireUser();
            recordSubscription(a, c);
            a.portOut = true;
            return null;
        });
        b.route("POST /account/invite/message", c -> invite(c.requireUser(), c));
    }

    // ------------------------------------------------------------------ registration and sign-in

    private static Object register(Backend b, Call c) throws ApiError {
        c.requireApp();
        String email = c.text("email");
        String password = c.text("password");
        if (!email.isEmpty()) {
            if (!Backend.validEmail(email)) {
                throw new ApiError(118, "The e-mail address is not valid.");
            }
            if (password.isEmpty()) {
                throw new ApiError(100, "Please provide some info.");
            }
            if (b.findByEmail(email) != null) {
                throw new ApiError(139, "This e-mail address is already in use.");
            }
        }
        Backend.Account a = b.newAccount(productOf(c));
        if (!email.isEmpty()) {
            a.email = email;
            a.password = password;
            a.username = "u" + a.id;
            a.systemUsername = true;
        }
        a.countryCode = c.param("cc");
        a.language = c.param("lang");
        a.profile.put("fname", c.text("fname"));
        a.profile.put("lname", c.text("lname"));
        a.profile.put("timeZone", c.text("timezone"));
        a.profileUpdated = Backend.now();
        if (!c.text("udid").isEmpty()) {
            a.devices.add(c.text("udid"));
        }
        return Json.obj("userId", a.id, "token", b.issueToken(a));
    }

    private static String productOf(Call c) {
        return c.app ? "app" : "";
    }

    private static Object userAuth(Backend b, Call c) throws ApiError {
        c.requireApp();
        Backend.Account a = b.accounts.get(c.text("userId"));
        if (a == null) {
            throw new ApiError(602, "Unknown user.");
        }
        if (a.deactivated) {
            throw new ApiError(603, "This account is deactivated.");
        }
        if (!c.text("udid").isEmpty()) {
            a.devices.add(c.text("udid"));
        }
        return Json.obj("gid", b.randomHex(8), "userId", a.id, "token", b.issueToken(a),
                "reportErrors", 1, "reportPerf", 1, "uploadLogFile", a.uploadLogRequested ? 1 : 0);
    }

    private static Object checkUdid(Backend b, Call c) throws ApiError {
        c.requireApp();
        String udid = c.text("udid");
        List<Backend.Account> used = new ArrayList<Backend.Account>(b.accounts.values());
        Collections.sort(used, Backend.BY_LAST_USE);
        for (Backend.Account a : used) {
            if (!a.deactivated && a.username != null && a.devices.contains(udid)) {
                return Json.obj("usernameFound", 1, "product", a.product, "username", a.username,
                        "registeredPhone", Backend.str(a.registeredPhone), "assignedPhone", Backend.str(a.phone),
                        "hasPassword", a.password != null ? 1 : 0, "countryCode", a.countryCode,
                        "email", Backend.str(a.email), "isSystemGeneratedUsername", a.systemUsername ? 1 : 0);
            }
        }
        return Json.obj("usernameFound", 0);
    }

    private static Object usernameAndPassword(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        String username = c.text("username");
        String password = c.text("password");
        String email = c.text("emailAddress");
        if (username.isEmpty() || password.isEmpty()) {
            throw new ApiError(100, "Please provide some info.");
        }
        if (!username.matches("[A-Za-z0-9._-]{3,32}")) {
            throw new ApiError(116, "This username is not allowed.");
        }
        Backend.Account other = b.findByUsername(username);
        if (other != null && other != a) {
            throw new ApiError(115, "This username is already taken.");
        }
        if (!email.isEmpty()) {
            if (!Backend.validEmail(email)) {
                throw new ApiError(118, "The e-mail address is not valid.");
            }
            Backend.Account owner = b.findByEmail(email);
            if (owner != null && owner != a) {
                throw new ApiError(139, "This e-mail address is already in use.");
            }
            a.email = email;
        }
        a.username = username;
        a.password = password;
        a.temporaryPassword = null;
        a.systemUsername = false;
        return null;
    }

    private static Object switchDevice(Backend b, Call c) throws ApiError {
        c.requireApp();
        boolean byEmail = "email".equals(c.text("accountType"));
        String login = byEmail ? c.text("email") : c.text("username");
        String password = c.text("password");
        if (login.isEmpty() || password.isEmpty()) {
            throw new ApiError(100, "Please provide some info.");
        }
        Backend.Account a = byEmail ? b.findByEmail(login) : b.findByUsername(login);
        if (a == null && !byEmail) {
            a = b.findByPhone(login);
        }
        if (a == null) {
            throw new ApiError(145, "No match found.");
        }
        if (a.deactivated) {
            throw new ApiError(605, "This user is blocked.");
        }
        boolean temporary = password.equals(a.temporaryPassword);
        if (!password.equals(a.password) && !temporary) {
            throw new ApiError(119, "Password does not match.");
        }
        if (!c.text("udid").isEmpty()) {
            a.devices.add(c.text("udid"));
        }
        return Json.obj("accountId", a.id, "doUpgrade", 0, "gid", b.randomHex(8),
                "hasPassword", a.password != null ? 1 : 0, tokenKey(), b.issueToken(a), "reportErrors", 1,
                "uploadLogFile", a.uploadLogRequested ? 1 : 0, "hasTemporaryPassword", temporary ? 1 : 0);
    }

    // The app reads this answer's token under a key name its SwitchUserAuthRequest builds at run time:
    // the name is taken from that method of the app's.
    private static String tokenKey() {
        try {
            Method build = SwitchUserAuthRequest.class.getDeclaredMethod("decryptString", int.class, int.class, short.class);
            build.setAccessible(true);
            return (String) build.invoke(null, 0, 0, (short) 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // No device id travels with this call, so "associated" tells whether the account has been used
    // on any device, and "associated to device" whether it holds a live sign-in.
    private static Object association(Backend b, Call c) throws ApiError {
        c.requireApp();
        Backend.Account a = b.findByAddress(c.text("address"), c.text("addressType"));
        if (a == null || a.deactivated) {
            throw new ApiError(145, "No match found.");
        }
        return Json.obj("accountId", Long.parseLong(a.id), "emailAddress", Backend.str(a.email),
                "username", Backend.str(a.username), "assignedPhoneNumber", Backend.str(a.phone),
                "isDeviceAssociated", a.devices.isEmpty() ? 0 : 1,
                "isAccountAssociatedToDevice", b.tokens.containsValue(a.id) ? 1 : 0);
    }

    // ------------------------------------------------------------------ passwords and e-mail

    private static Object resetPassword(Backend b, Call c) throws ApiError {
        c.requireApp();
        String address = c.text("address");
        String type = c.text("addressType");
        if (address.isEmpty()) {
            throw new ApiError(100, "Please provide some info.");
        }
        Backend.Account a = b.findByAddress(address, "phoneNumber".equals(type) ? "phone" : type);
        if (a == null || a.deactivated) {
            throw new ApiError(110, "We do not recognise this account.");
        }
        if (c.flag("sendEmail")) {
            if (a.email == null) {
                throw new ApiError(120, "There is no e-mail address on this account.");
            }
            a.temporaryPassword = b.randomHex(4);
            b.outbox.add(Json.obj("to", a.email, "subject", "Password reset",
                    "body", "Your temporary password is " + a.temporaryPassword));
        }
        return Json.obj("emailAddress", Backend.str(a.email), "hasPassword", String.valueOf(a.password != null));
    }

    private static Object forgotPassword(Backend b, Call c) throws ApiError {
        c.requireApp();
        Backend.Account a = b.findByUsername(c.text("username"));
        if (a == null) {
            a = b.findByPhone(c.text("username"));
        }
        if (a == null || a.deactivated) {
            throw new ApiError(110, "We do not recognise this username.");
        }
        if (a.email == null) {
            throw new ApiError(120, "There is no e-mail address on this account.");
        }
        String token = b.randomHex(16);
        a.resetTokens.add(token);
        String url = c.baseUrl() + "/account/username/resetPassword?accountId=" + a.id + "&validationToken=" + token;
        b.outbox.add(Json.obj("to", a.email, "subject", "Password reset", "body", url));
        Map<String, Object> result = Json.obj("emailAddress", a.email, "url", url);
        if (a.phone != null) {
            result.put("phoneNumber", a.phone);
        }
        return result;
    }

    private static Object updateEmail(Backend b, Call c) throws ApiError {
        c.requireApp();
        Backend.Account a = b.accounts.get(c.text("accountId"));
        if (a == null || a.deactivated) {
            throw new ApiError(110, "We do not recognise this account.");
        }
        String email = c.text("emailAddress");
        if (!Backend.validEmail(email)) {
            throw new ApiError(4202, "The e-mail address is not valid.");
        }
        Backend.Account owner = b.findByEmail(email);
        if (owner != null && owner != a) {
            throw new ApiError(139, "This e-mail address is already in use.");
        }
        a.email = email;
        return null;
    }

    private static Object changePassword(Backend b, Call c) throws ApiError {
        Backend.Account a;
        String accountId = c.text("accountId");
        String validationToken = c.text("validationToken");
        if (!accountId.isEmpty() && !validationToken.isEmpty()) {
            c.requireApp();
            a = b.accounts.get(accountId);
            if (a == null || !a.resetTokens.remove(validationToken)) {
                throw new ApiError(119, "The link is no longer valid.");
            }
        } else {
            a = c.requireUser();
            String old = c.text("oldPassword");
            if (a.password != null && !old.equals(a.password) && !old.equals(a.temporaryPassword)) {
                throw new ApiError(119, "Password does not match.");
            }
        }
        String password = c.text("newPassword");
        if (password.isEmpty()) {
            throw new ApiError(100, "Please provide some info.");
        }
        a.password = password;
        a.temporaryPassword = null;
        return null;
    }

    // ------------------------------------------------------------------ profile

    static Map<String, Object> profile(Backend.Account a) {
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("userId", a.id);
        for (String key : new String[] {"fname", "lname"}) {
            p.put(key, Backend.str(a.profile.get(key)));
        }
        p.put("countryCode", a.countryCode);
        p.put("gender", Backend.str(a.profile.get("gender")));
        p.put("birthday", Backend.str(a.profile.get("birthday")));
        p.put("zipCode", Backend.str(a.profile.get("zipCode")));
        p.put("language", a.profile.containsKey("language") ? Backend.str(a.profile.get("language")) : a.language);
        if (a.profile.get("age") != null) {
            p.put("age", Backend.str(a.profile.get("age")));
        }
        if (a.profile.get("reverseViralityPrivacy") != null) {
            p.put("reverseViralityPrivacy", a.profile.get("reverseViralityPrivacy"));
        }
        p.put("profilePicUrl", Backend.str(a.profile.get("profilePicUrl")));
        p.put("oooAutoReply", a.profile.get("oooAutoReply") != null ? a.profile.get("oooAutoReply") : 0);
        p.put("isSystemGeneratedUsername", a.systemUsername ? "1" : "0");
        // The push token the device last posted, so a client can tell whether the server still knows it.
        p.put("notificationToken", Backend.str(a.profile.get("notificationToken")));
        if (a.email != null) {
            p.put("forgotPasswordEmail", a.email);
        }
        return p;
    }

    private static Object updateProfile(Backend.Account a, Call c) {
        for (String key : new String[] {"fname", "lname", "timeZone", "gender", "zipCode", "language", "age",
                "reverseViralityPrivacy", "oooAutoReply", "notificationToken", "notificationStatus", "notificationType"}) {
            if (c.body.containsKey(key)) {
                a.profile.put(key, c.body.get(key));
            }
        }
        a.profileUpdated = Backend.now();
        return null;
    }

    private static Object profileImage(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        if (c.raw.length == 0) {
            throw new ApiError(100, "Please provide some info.");
        }
        Backend.Media m = b.store(a, c.contentType, c.raw, c);
        a.profile.put("profilePicUrl", m.url);
        a.profileUpdated = Backend.now();
        return Json.obj("picId", m.id, "picUrl", m.url);
    }

    // No device id travels with this call, so the accounts last signed in on this server are listed.
    private static Object pastAccounts(Backend b, Call c) throws ApiError {
        c.requireApp();
        int count = c.param("count").isEmpty() ? 3 : Integer.parseInt(c.param("count"));
        List<Backend.Account> used = new ArrayList<Backend.Account>();
        for (Backend.Account a : b.accounts.values()) {
            if (!a.deactivated && a.lastUsed > 0 && (a.username != null || a.email != null)) {
                used.add(a);
            }
        }
        Collections.sort(used, Backend.BY_LAST_USE);
        List<Object> list = new ArrayList<Object>();
        for (Backend.Account a : used.subList(0, Math.min(count, used.size()))) {
            list.add(Json.obj("accountId", Long.parseLong(a.id), "username", Backend.str(a.username),
                    "assignedPhoneNumber", Backend.str(a.phone), "emailAddress", Backend.str(a.email),
                    "isEmailBasedAccount", a.systemUsername ? 1 : 0, "dateTimeLastUsed", Backend.formatTime(a.lastUsed)));
        }
        return Json.obj("accounts", list);
    }

    private static Object deactivate(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        a.deactivated = true;
        if (a.phone != null) {
            b.numberOwners.remove(a.phone);
            a.phone = null;
        }
        for (Backend.Group g : b.groups.values()) {
            g.members.keySet().removeAll(Collections.singleton(a.address()));
        }
        b.dropTokens(a);
        return null;
    }

    /** The products the app sells (its SubscriptionProduct skus) and the feature each gives while subscribed to. */
    private static final String[][] SUBSCRIBED_FEATURES = {{"textfree.no_ads.v1", "hideAds"},
        {"textfree.reserve_number.v1", "phoneNotExpirable"}, {"textfree.reserve_number_yearly.v1", "phoneNotExpirable"},
        {"textfree.voicemail_to_text.v1", "voicemailTranscription"}};

    /**
     * The account's feature switches: calling follows its number, no ads, a kept number and voicemail transcription
     * its current subscriptions; the rest are set per account.
     */
    static Map<String, Object> features(Backend.Account a) {
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("wifiCalling", a.phone != null ? 1 : 0);
        f.put("pstnCalling", a.phone != null ? 1 : 0);
        for (String name : new String[] {"domesticFreeCalling", "voicemailTranscription", "allowPortIn", "hideAds",
                "phoneNotExpirable", "internationalUnmeteredCalling", "salesForceIntegration"}) {
            f.put(name, 0);
        }
        for (Map<String, Object> s : currentSubscriptions(a)) {
            for (String[] given : SUBSCRIBED_FEATURES) {
                if (given[0].equals(s.get("product"))) {
                    f.put(given[1], 1);
                }
            }
        }
        f.put("allowPortOut", a.portOut ? 1 : 0);
        f.putAll(a.features);
        return f;
    }

    // ------------------------------------------------------------------ phone numbers

    private static Object phoneInfo(Backend.Account a) {
        return Json.obj("phoneNumber", Backend.str(a.phone), "isExpired", a.phoneExpired ? "1" : "0",
                "smsCreditBalance", String.valueOf(a.smsCredit), "callingCreditBalance", String.valueOf(a.callingCredit),
                "asymmetryMax", "0", "hasVoice", a.phone != null ? "1" : "0", "numTextsSent", a.textsSent,
                "numTextsRec", a.textsReceived, "inviteCount", a.invites);
    }

    private static Object assignNumber(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        String number = Backend.digits(c.text("phoneNumber"));
        if (a.phone != null && !a.phoneExpired) {
            throw new ApiError(121, "You already have the number +" + a.phone + ".");
        }
        boolean free = false;
        for (String holder : holders(a)) {
            free |= b.isFree(number, holder);
        }
        if (!free) {
            throw new ApiError(122, "This number is not available.");
        }
        b.assignNumber(a, number);
        return null;
    }

    private static List<String> holders(Backend.Account a) {
        List<String> holders = new ArrayList<String>(a.devices);
        if (a.username != null) {
            holders.add(a.username);
        }
        holders.add(a.id);
        holders.add("");
        return holders;
    }

    // Numbers are indexed by area code only; a search by place or postal code finds none.
    private static Object listAvailable(Backend b, Call c) throws ApiError {
        c.requireAppAndOptionalUser();
        String areaCode = c.text("areaCode");
        if (areaCode.isEmpty()) {
            throw new ApiError(100, "There are no numbers for this location.");
        }
        if (!Backend.validAreaCode(areaCode)) {
            throw new ApiError(123, "This area code is not valid.");
        }
        List<Object> numbers = new ArrayList<Object>();
        for (String number : b.inventory(areaCode)) {
            if (numbers.size() < Backend.NUMBERS_PER_SEARCH && b.isFree(number, null)) {
                numbers.add(number);
            }
        }
        if (numbers.isEmpty()) {
            throw new ApiError(122, "There are no numbers left in this area code.");
        }
        return Json.obj("phoneNumbers", numbers, "nearByAreaCodes", new ArrayList<Object>());
    }

    private static Object reserve(Backend b, Call c) throws ApiError {
        c.requireApp();
        // The app sends its username as "udid"; before an account has one the hold is anyone's to take.
        String holder = c.text("udid");
        String number = Backend.digits(c.text("phoneNumber"));
        if (number.isEmpty()) {
            throw new ApiError(100, "Please provide some info.");
        }
        if (!b.isFree(number, holder)) {
            throw new ApiError(122, "This number is not available.");
        }
        b.reservations.put(number, new Backend.Reservation(holder, Backend.now() + Backend.RESERVATION_SECONDS * 1000L));
        return Json.obj("reservationTime", Backend.RESERVATION_SECONDS);
    }

    private static Object registeredPhone(Backend.Account a) throws ApiError {
        if (a.registeredPhone == null) {
            throw new ApiError(1801, "No phone is registered on this account.");
        }
        return Json.obj("validationState", "validated", "phoneNumber", a.registeredPhone);
    }

    private static Object verifyChange(Backend.Account a) throws ApiError {
        if (a.phone == null) {
            throw new ApiError(1817, "No number is assigned to this account.");
        }
        boolean allowed = a.lastNumberChange == 0
                || Backend.now() - a.lastNumberChange > Backend.NUMBER_CHANGE_DAYS * 86400000L;
        return Json.obj("allowToChange", allowed ? 1 : 0);
    }

    private static Object changeNumber(Backend b, Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        String number = Backend.digits(c.text("phoneNumber"));
        if (a.phone == null) {
            throw new ApiError(1807, "This account has no verified number.");
        }
        if (!Backend.validNumber(number)) {
            throw new ApiError(2105, "This phone number is not valid.");
        }
        boolean free = false;
        for (String holder : holders(a)) {
            free |= b.isFree(number, holder);
        }
        if (!free) {
            throw new ApiError(2106, "This phone number is not available.");
        }
        b.assignNumber(a, number);
        a.lastNumberChange = Backend.now();
        return Json.obj("phoneNumber", number);
    }

    private static Object sipCredentials(Backend b, Backend.Account a) {
        if (a.sipUsername == null) {
            a.sipUsername = "sip" + a.id;
            a.sipPassword = b.randomHex(12);
        }
        return Json.obj("username", a.sipUsername, "password", a.sipPassword);
    }

    // ------------------------------------------------------------------ subscriptions and invites

    /** A subscription whose expiry has passed is no longer the account's. */
    private static List<Map<String, Object>> currentSubscriptions(Backend.Account a) {
        List<Map<String, Object>> current = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : a.subscriptions) {
            long expiry = Backend.parseTime(Backend.str(s.get("expiryDate")));
            if (expiry < 0 || expiry > Backend.now()) {
                current.add(s);
            }
        }
        return current;
    }

    // The store's receipt cannot be checked from here, so the record carries no expiry date until the store's end
    // date is set on the account (Backend.Account.setSubscriptionExpiry).
    static void recordSubscription(Backend.Account a, Call c) throws ApiError {
        String product = c.text("productId");
        if (product.isEmpty()) {
            throw new ApiError(100, "Please provide some info.");
        }
        for (Iterator<Map<String, Object>> it = a.subscriptions.iterator(); it.hasNext(); ) {
            if (product.equals(it.next().get("product"))) {
                it.remove();
            }
        }
        a.subscriptions.add(Json.obj("product", product, "startDate", Backend.formatTime(Backend.now()),
                "expiryDate", "", "autoRenew", c.flag("autoRenewing") ? 1 : 0,
                "orderId", c.text("orderId"), "purchaseToken", c.text("purchaseToken")));
    }

    private static Object invite(Backend.Account a, Call c) {
        a.invites += c.list("invitees").size();
        String reach = a.phone != null ? "+" + a.phone : Backend.str(a.username);
        String name = a.displayName();
        String message = (name.isEmpty() ? "" : name + ": ") + "text or call me for free at " + reach;
        return Json.obj("message", message);
    }
}
