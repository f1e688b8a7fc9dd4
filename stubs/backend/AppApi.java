package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The app's own API (com.galtarex) part of the backend stand-in. Paths are those the app writes, under the
 * origin the app is pointed at; the short paths below (user/..., video/...) are under /easyearn/api/v1/. Every answer carries "error" (boolean), "status" (int) and "message".
 * <ul>
 * <li>POST /v1/register, /easyearn/api/v1/register: type, first_name, last_name, email, password, country, pic
 * (gcm_id, device_id, userid ignored). Status 1 registered, 2 e-mail already registered, 0 missing e-mail or
 * password.</li>
 * <li>POST /v1/login: email, password. Status 1 with "profile" {id, wallet_id, parent_id (numbers id, parent_id,
 * points), first_name, last_name, email, rewards_checkin, country, ip, profile_pic, points, is_active, is_usecode,
 * paypal_account, mobile, user_birth, user_sex}; 2 wrong password; 3 not registered.</li>
 * <li>GET /easyearn/api/v1/settings: the app settings, at the top level of the answer:
 * maximumvideo, dailybonus, invitebonus, codebonus, minimuminvite (numbers), enableadmob, enableabcm,
 * receivingalerts (booleans), countryabcm, app_version (strings).</li>
 * <li>POST user/coins/{wallet}, video/coins/{wallet}: type, advert, amount. Adds amount to points and valid
 * credits, keeps an offers-history entry (advert as sdk_name). Status 1, or 0.</li>
 * <li>GET video/{wallet}/valid?provider=P: "videos_credits", the coins entries credited today (UTC) with advert P.</li>
 * <li>GET user/{wallet}/valid, user/{wallet}/validcheckin: "valid_credits".</li>
 * <li>POST user/checkin/{wallet}: status 1 and the new check-in time as message (adds dailybonus to the points)
 * when 24 hours have passed, else 2 and the last check-in time; times "yyyy-MM-dd HH:mm:ss" UTC.</li>
 * <li>POST user/invite/{wallet}: ucode (another user's wallet id). 1 sets the parent, adds codebonus to the user
 * and invitebonus to the code's owner; 2 the user has a parent; 5 own code; 6 the owner is the user's own
 * referral; 7 no such code.</li>
 * <li>GET user/list/rewards/{country}: "rewards" [{id, type, premium (digit strings), icon, title, amount,
 * points (number)}] from the catalogue's "reward" lines; status 0 when the country has none.</li>
 * <li>POST user/{userid}/newredemption, user/{userid}/newpreredemption: offer_id, country, description, amount,
 * first_name, last_name, email, mobile. 1 takes the reward's points off the user's and keeps a redemption
 * (is_active "N"); 2 unknown reward; 3 points short.</li>
 * <li>GET user/{userid}/rewardsnew: "history" [{id, created, title, is_active, amount (number: the cost)}].</li>
 * <li>GET user/{wallet}/offershistory: "history" [{id, sdk_name, credits, created, type}].</li>
 * <li>GET user/{userid}/referral: "referrals" [{id, wallet_id, email, profile_pic, registration_date, f_name,
 * l_name}], the users whose parent is this user.</li>
 * <li>POST user/{userid}/update (AppUtils.ProfileUpdateTask): mobile, first_name, last_name, paypal_account,
 * user_birth, user_sex. Status 1 keeps them; the next login returns them.</li>
 * <li>GET /easyearn/icons/{file}: a reward icon from stubs/backend/files, 404 when there is none.</li>
 * </ul>
 * A list answer has status 1, or status 0 when it is empty. The X-Authorization header is not checked.
 */
public class AppApi {
    public static final int START_POINTS = 100;

    /** One account. */
    public static class User {
        public int id, parentId, points, validCredits;
        public String walletId, email, password, firstName, lastName, country, pic, created;
        public String isActive = "Y", paypal = "", mobile = "", birth = "", sex = "";
        public long lastCheckin;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Object> settings = Backend.map("maximumvideo", 10, "dailybonus", 5, "invitebonus", 50,
            "codebonus", 50, "minimuminvite", 200, "enableadmob", false, "enableabcm", true, "countryabcm", "US",
            "receivingalerts", true, "app_version", "1");
    /** Coins entries: id, wallet_id, sdk_name, credits, created, type. */
    public final List<Map<String, Object>> coins = new ArrayList<>();
    /** Redemptions: id, user_id, offer_id, title, amount, created, is_active, email, mobile. */
    public final List<Map<String, Object>> redemptions = new ArrayList<>();
    private Backend b;

    static void register(Backend b) {
        AppApi api = new AppApi();
        api.b = b;
        b.app = api;
        String v1 = "/easyearn/api/v1/";
        b.route("POST", "(?:/easyearn/api)?/v1/register", api::register);
        b.route("POST", "/v1/login", api::login);
        b.route("GET", v1 + "settings", r -> {
            Map<String, Object> m = Backend.map("error", false, "status", 1, "message", "settings");
            m.putAll(api.settings);
            return Backend.json(m);
        });
        b.route("POST", v1 + "(?:user|video)/coins/([^/]+)", api::coins);
        b.route("GET", v1 + "video/([^/]+)/valid", api::videos);
        b.route("GET", v1 + "user/([^/]+)/valid(?:checkin)?", r -> api.withWallet(r, u -> Backend.obj("error", false,
                "status", 1, "message", "valid credits", "valid_credits", String.valueOf(u.validCredits))));
        b.route("POST", v1 + "user/checkin/([^/]+)", r -> api.withWallet(r, api::checkin));
        b.route("POST", v1 + "user/invite/([^/]+)", r -> api.withWallet(r, u -> api.invite(u, r.p("ucode"))));
        b.route("GET", v1 + "user/list/rewards/([^/]+)", api::rewards);
        b.route("POST", v1 + "user/([0-9]+)/new(?:pre)?redemption", api::redeem);
        b.route("GET", v1 + "user/([0-9]+)/rewardsnew", r -> api.list(api.redemptions, "user_id", Integer.valueOf(r.groups[0])));
        b.route("GET", v1 + "user/([^/]+)/offershistory", r -> api.list(api.coins, "wallet_id", r.groups[0]));
        b.route("GET", v1 + "user/([0-9]+)/referral", api::referrals);
        b.route("POST", v1 + "user/([0-9]+)/update", api::update);
        b.route("GET", "/easyearn/icons/([^/]+)", r -> Backend.file(r.groups[0]));
    }

    static String answer(int status, String message, Object... more) {
        Map<String, Object> m = Backend.map("error", status != 1, "status", status, "message", message);
        for (int i = 0; i < more.length; i += 2) m.put((String) more[i], more[i + 1]);
        return Backend.json(m);
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    User byWallet(String walletId) {
        for (User u : users.values()) if (u.walletId.equals(walletId)) return u;
        return null;
    }

    User byId(String id) {
        for (User u : users.values()) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    interface UserAnswer {
        String answer(User u) throws Exception;
    }

    Object withWallet(Backend.Req r, UserAnswer f) throws Exception {
        User u = byWallet(r.groups[0]);
        return u == null ? answer(0, "No such wallet") : f.answer(u);
    }

    Object register(Backend.Req r) {
        String email = r.p("email"), password = r.p("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty())
            return answer(0, "E-mail and password are required");
        if (users.containsKey(email)) return answer(2, "Email Already Registered");
        User u = new User();
        u.id = users.size() + 1;
        u.walletId = "W" + (10000 + u.id);
        u.points = START_POINTS;
        u.email = email;
        u.password = password;
        u.firstName = r.params.getOrDefault("first_name", "");
        u.lastName = r.params.getOrDefault("last_name", "");
        u.country = r.params.getOrDefault("country", "");
        u.pic = r.params.getOrDefault("pic", "");
        u.created = now();
        users.put(email, u);
        return answer(1, "Registered");
    }

    Object login(Backend.Req r) {
        User u = users.get(r.p("email"));
        if (u == null) return answer(3, "Not registered");
        if (!u.password.equals(r.p("password"))) return answer(2, "Wrong password");
        return answer(1, "Logged in", "profile", Backend.map("id", u.id, "wallet_id", u.walletId,
                "parent_id", u.parentId, "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "rewards_checkin", u.lastCheckin == 0 ? "0000-00-00 00:00:00" : time(u.lastCheckin),
                "country", u.country, "ip", "127.0.0.1", "profile_pic", u.pic, "points", u.points,
                "is_active", u.isActive, "is_usecode", u.parentId > 0 ? "Y" : "N", "paypal_account", u.paypal,
                "mobile", u.mobile, "user_birth", u.birth, "user_sex", u.sex));
    }

    Object coins(Backend.Req r) {
        User u = byWallet(r.groups[0]);
        int amount;
        try {
            amount = Integer.parseInt(r.p("amount"));
        } catch (Exception e) {
            return answer(0, "Bad amount");
        }
        if (u == null) return answer(0, "No such wallet");
        u.points += amount;
        u.validCredits += amount;
        coins.add(Backend.map("id", coins.size() + 1, "wallet_id", u.walletId, "sdk_name", String.valueOf(r.p("advert")),
                "credits", amount, "created", now(), "type", Integer.parseInt(r.params.getOrDefault("type", "0"))));
        return answer(1, "Coins added");
    }

    Object videos(Backend.Req r) {
        String today = now().substring(0, 10);
        int n = 0;
        for (Map<String, Object> c : coins) {
            if (c.get("wallet_id").equals(r.groups[0]) && c.get("sdk_name").equals(r.p("provider"))
                    && c.get("created").toString().startsWith(today)) n++;
        }
        return answer(1, "videos credited today", "videos_credits", String.valueOf(n));
    }

    String checkin(User u) {
        long now = System.currentTimeMillis();
        if (now - u.lastCheckin < 24 * 3600 * 1000L) return answer(2, time(u.lastCheckin));
        u.lastCheckin = now;
        u.points += (Integer) settings.get("dailybonus");
        return answer(1, time(now));
    }

    String invite(User u, String code) {
        if (u.parentId > 0) return answer(2, "Invite code already used");
        User owner = code == null ? null : byWallet(code);
        if (owner == u) return answer(5, "You can't use your own code");
        if (owner == null) return answer(7, "No such code");
        if (owner.parentId == u.id) return answer(6, "That code belongs to your referral");
        u.parentId = owner.id;
        u.points += (Integer) settings.get("codebonus");
        owner.points += (Integer) settings.get("invitebonus");
        return answer(1, "Invite bonus claimed");
    }

    Object rewards(Backend.Req r) {
        List<Object> list = new ArrayList<>();
        for (String[] line : b.catalogue.getOrDefault("reward", new ArrayList<>())) {
            if (!line[1].equalsIgnoreCase(r.groups[0])) continue;
            list.add(Backend.map("id", line[2], "type", line[3], "premium", line[4],
                    "icon", "http://" + r.headers.get("host") + "/easyearn/icons/" + line[5],
                    "title", line[6], "amount", line[7], "points", Integer.parseInt(line[8])));
        }
        return answer(list.isEmpty() ? 0 : 1, list.isEmpty() ? "No rewards" : "Rewards", "rewards", list);
    }

    Object redeem(Backend.Req r) {
        User u = byId(r.groups[0]);
        if (u == null) return answer(0, "No such user");
        String[] reward = null;
        for (String[] line : b.catalogue.getOrDefault("reward", new ArrayList<>())) {
            if (line[2].equals(r.p("offer_id"))) reward = line;
        }
        if (reward == null) return answer(2, "No such reward");
        int cost = Integer.parseInt(reward[8]);
        if (u.points < cost) return answer(3, "Insufficient points");
        u.points -= cost;
        redemptions.add(Backend.map("id", redemptions.size() + 1, "user_id", u.id, "offer_id", reward[2],
                "title", r.params.getOrDefault("description", reward[6] + " " + reward[7]), "amount", cost,
                "created", now(), "is_active", "N", "email", r.p("email"), "mobile", r.p("mobile")));
        return answer(1, "Redemption requested");
    }

    /** The "history" of kept entries (coins or redemptions) whose field key equals value. */
    Object list(List<Map<String, Object>> entries, String key, Object value) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : entries) {
            if (e.get(key).equals(value)) list.add(e);
        }
        return answer(list.isEmpty() ? 0 : 1, list.isEmpty() ? "Nothing yet" : "History", "history", list);
    }

    Object referrals(Backend.Req r) {
        User parent = byId(r.groups[0]);
        List<Object> list = new ArrayList<>();
        for (User u : users.values()) {
            if (parent != null && u.parentId == parent.id) list.add(Backend.map("id", u.id, "wallet_id", u.walletId,
                    "email", u.email, "profile_pic", u.pic, "registration_date", u.created,
                    "f_name", u.firstName, "l_name", u.lastName));
        }
        return answer(list.isEmpty() ? 0 : 1, list.isEmpty() ? "No referrals" : "Referrals", "referrals", list);
    }

    Object update(Backend.Req r) {
        User u = byId(r.groups[0]);
        if (u == null) return answer(0, "No such user");
        u.mobile = r.params.getOrDefault("mobile", u.mobile);
        u.firstName = r.params.getOrDefault("first_name", u.firstName);
        u.lastName = r.params.getOrDefault("last_name", u.lastName);
        u.paypal = r.params.getOrDefault("paypal_account", u.paypal);
        u.birth = r.params.getOrDefault("user_birth", u.birth);
        u.sex = r.params.getOrDefault("user_sex", u.sex);
        return answer(1, "Profile updated");
    }
}
