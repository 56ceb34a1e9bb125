// Stand-in for the SDK server's storage: in-memory users, tokens, SMS codes, coupons, cards, messages, gifts, orders and app settings.
package standin;

import java.security.SecureRandom;
import java.util.*;

/** Plain state of the stand-in server and the few rules that touch only state; SdkServer locks around each use. */
final class Store {

    static final class User {
        String id, username, password = "", phone = "", token = "", imei = "";
        boolean guest, frozen, realName;
        double balance;
        final Map<String, String> oauth = new HashMap<>();   // type -> openid
        String zoneId = "", zoneName = "", roleId = "", roleName = "", roleLevel = "";
    }

    static final class Order {
        String id, userId, goodsName, cpOrderId = "", goodsId = "", couponId = "", roleId = "";
        double fee, due;                   // due: what the pay page asks for
        boolean recharge, paid;
    }

    record Coupon(String id, String userId, String name, double value) {}

    record Card(String id, String userId, String name, int type, double amount, String gameName,
            String giftGameName, String rule, long start, long end, boolean permanent, String useMethod) {}

    record Message(String id, String userId, String title, String content, long time) {}

    record Gift(String id, String userId, String name, String content, String code) {}

    record PayRecord(String orderId, String userId, String goodsName, double fee, long time, boolean paid) {}

    record Notice(String title, String content, String buttonText, String gotoUrl) {}

    record Game(String name, String desc, String url) {}

    /** What api/app/init and the pay config report. */
    static final class Settings {
        boolean bindNeed, bindEnforce, realNeed, realEnforce, realNameForPay, iap, updateForce;
        long bindInterval = 86400;
        String serviceNumber = "400-000-0000", shareLink = "", gameName = "本游戏";
        String smsGateway = "10690000";    // the number the one-key login SMS goes to
        String updateUrl, updateVersion;   // no update entry while updateUrl is null
    }

    final List<User> users = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();       // token -> user id
    final Set<String> expired = new HashSet<>();
    final Map<String, String> smsCodes = new HashMap<>();     // phone -> last code sent
    final Set<String> spentCodes = new HashSet<>();           // phones whose last code was used
    final Map<String, String> oneKey = new LinkedHashMap<>(); // sms token -> mobile ("" while pending)
    final List<Coupon> coupons = new ArrayList<>();
    final Set<String> usedCoupons = new HashSet<>();
    final List<Card> cards = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Set<String> readMessages = new HashSet<>();
    final List<Gift> gifts = new ArrayList<>();
    final Set<String> seenGifts = new HashSet<>();
    final List<PayRecord> payRecords = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Game> moreGames = new ArrayList<>();
    final Settings settings = new Settings();

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private int nextSeq = 1;

    User byName(String username) {
        return users.stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
    }

    User byId(String id) { return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null); }

    User byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    User byOauth(String type, String openid) {
        return users.stream().filter(u -> openid.equals(u.oauth.get(type))).findFirst().orElse(null);
    }

    /** The user a live token belongs to, or null when the token is unknown or expired. */
    User byToken(String token) {
        return token == null || expired.contains(token) ? null : byId(tokens.getOrDefault(token, ""));
    }

    /** A new user; a null username gets a random free one. */
    User newUser(String username, String password) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.username = username != null ? username : freeUsername();
        u.password = password == null ? "" : password;
        users.add(u);
        return u;
    }

    /** Gives the user a fresh token; earlier tokens stay live until expired. */
    String issueToken(User u) {
        u.token = hex(16);
        tokens.put(u.token, u.id);
        return u.token;
    }

    void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        spentCodes.remove(phone);
        System.out.println("SMS to " + phone + ": " + code);
    }

    /** True once for the last code sent to the phone. */
    boolean takeCode(String phone, String code) { return code.equals(smsCodes.get(phone)) && spentCodes.add(phone); }

    /** Two letters and six digits, not taken: a valid register name. */
    String freeUsername() {
        String letters = "abcdefghjkmnpqrstuvwxyz";
        while (true) {
            String name = "" + letters.charAt(random.nextInt(letters.length()))
                    + letters.charAt(random.nextInt(letters.length()))
                    + String.format("%06d", random.nextInt(1_000_000));
            if (byName(name) == null) return name;
        }
    }

    Order newOrder(User u, String goodsName, double fee, boolean recharge) {
        Order o = new Order();
        o.id = nextId("ZO");
        o.userId = u.id;
        o.goodsName = goodsName;
        o.fee = cents(fee);
        o.due = o.fee;
        o.recharge = recharge;
        orders.put(o.id, o);
        return o;
    }

    /** Marks the order paid, credits a recharge to the balance and adds the pay record. */
    void markPaid(Order o) {
        o.paid = true;
        if (o.recharge) byId(o.userId).balance = cents(byId(o.userId).balance + o.fee);
        payRecords.add(new PayRecord(o.id, o.userId, o.goodsName, o.fee, now(), true));
    }

    List<Coupon> freeCoupons(User u) {
        return coupons.stream().filter(c -> c.userId().equals(u.id) && !usedCoupons.contains(c.id())).toList();
    }

    String nextId(String prefix) { return prefix + (100000 + nextSeq++); }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static double cents(double v) { return Math.round(v * 100) / 100.0; }
}
