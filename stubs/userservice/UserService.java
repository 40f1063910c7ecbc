package userservice;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Stand-in for the sign-in service of the login and register SDK (LoginUrls.baseUrl:
 * user.service.example, user.cloud.example in test mode; LoginUrls.captchaUrl: www.service.example,
 * smsweb.test.internal.example). It keeps accounts, sessions, the SMS codes it "sent" and the image
 * captchas it drew in memory and answers each endpoint the SDK calls in the JSON shape the SDK reads:
 * password, SMS, uid, third-party and activation logins, register and password reset by phone or
 * mail, token refresh (5004 for an unknown session, 5005 for an expired token), avatar upload and
 * path, user info and nickname, binding a phone. A code-sending request for a number that already
 * got a code, and a login after a wrong password, must carry a solved image captcha (tips + code).
 * The app's own login sends needSelect with an SMS login (2204 for a number an older account holds)
 * and calls /ccm/account with its own token headers.
 * Seeded accounts: "zhangsan" (13800000001, zhangsan@mail.example) and "lisi"/"lisi2" (both on
 * 13800000002), each with password "abc123".
 */
public final class UserService {

    static final String[] API_HOSTS = {"user.service.example", "user.cloud.example"};
    private static final long HOUR = 3600 * 1000L;

    static final class Account {
        String userId;
        long uid;
        String account;
        String mobNum = "";
        String email = "";
        String pwdMd5;
        String nickname = "";
        String avatarUrl = "";
        byte[] avatar;
        String token;
        String refreshToken;
        long tokenExpire;
        long refreshTokenExpire;
        boolean tokenExpired;
        int failures;
        String lastLoginTime = "";
    }

    private static final List<Account> accounts = new CopyOnWriteArrayList<>();
    /** number -> the last SMS code sent to it */
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** captcha tips -> its code */
    private static final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** tips handed out after a verified SMS code (register, reset, activation) -> number */
    private static final Map<String, String> phoneTickets = new ConcurrentHashMap<>();
    /** tips handed out for a multi-account choice -> account */
    private static final Map<String, Account> uidTickets = new ConcurrentHashMap<>();
    /** addresses a reset mail went to */
    private static final List<String> mails = new CopyOnWriteArrayList<>();
    private static final Random random = new Random();
    private static String lastCaptcha;
    private static Account lastSignIn;

    private UserService() {
    }

    public static void register(StubServer s) {
        reset();
        for (String host : API_HOSTS) {
            s.route(host, "/", UserService::handle);
        }
        s.route("www.service.example", "/validate/v1/kaptcha/new", UserService::captcha);
        s.route("smsweb.test.internal.example", "/v1/kaptcha/new", UserService::captcha);
    }

    /** Back to the seeded accounts, with no session, code or captcha. */
    public static synchronized void reset() {
        accounts.clear();
        smsCodes.clear();
        captchas.clear();
        phoneTickets.clear();
        uidTickets.clear();
        mails.clear();
        lastSignIn = null;
        add("zhangsan", "13800000001", "zhangsan@mail.example", "abc123");
        add("lisi", "13800000002", "", "abc123");
        add("lisi2", "13800000002", "lisi2@mail.example", "abc123");
    }

    /** The last SMS code sent to the number, as the user would read it on the phone. */
    public static String smsCode(String mob) {
        return smsCodes.get(mob);
    }

    /** The code of the captcha drawn last. */
    public static String lastCaptchaCode() {
        return lastCaptcha;
    }

    /** Whether a reset mail went to the address. */
    public static boolean mailSent(String mail) {
        return mails.contains(mail);
    }

    /** Lets the access token of the account run out (the server then answers 5005). */
    public static void expireToken(String account) {
        Account a = byName(account);
        if (a != null) {
            a.tokenExpired = true;
        }
    }

    /** The nickname the service keeps for the account. */
    public static String nickname(String account) {
        Account a = byName(account);
        return a == null ? null : a.nickname;
    }

    /** The password (MD5 hex) the service keeps for the account. */
    public static String passwordMd5(String account) {
        Account a = byName(account);
        return a == null ? null : a.pwdMd5;
    }

    /** The uploaded avatar bytes of the account. */
    public static byte[] avatar(String account) {
        Account a = byName(account);
        return a == null ? null : a.avatar;
    }

    private static Account add(String name, String mob, String email, String password) {
        Account a = new Account();
        a.uid = 10000 + accounts.size();
        a.userId = md5("user-" + a.uid).substring(0, 32);
        a.account = name;
        a.mobNum = mob;
        a.email = email;
        a.pwdMd5 = md5(password);
        accounts.add(a);
        return a;
    }

    private static Account byName(String name) {
        for (Account a : accounts) {
            if (a.account.equals(name)) {
                return a;
            }
        }
        return null;
    }

    private static List<Account> byMob(String mob) {
        List<Account> found = new ArrayList<>();
        for (Account a : accounts) {
            if (!mob.isEmpty() && a.mobNum.equals(mob)) {
                found.add(a);
            }
        }
        return found;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/avatar/img/")) {
            Account a = null;
            for (Account each : accounts) {
                if (path.equals("/avatar/img/" + each.userId + ".jpg")) {
                    a = each;
                }
            }
            if (a == null || a.avatar == null) {
                StubServer.reply(ex, 404, "text/plain", new byte[0]);
            } else {
                StubServer.reply(ex, 200, "image/jpeg", a.avatar);
            }
            return;
        }
        byte[] raw = StubServer.body(ex);
        String out;
        try {
            JSONObject in = raw.length == 0 || path.equals("/avatar/upload") ? new JSONObject()
                    : new JSONObject(new String(raw, StandardCharsets.UTF_8));
            synchronized (UserService.class) {
                JSONObject answer = answer(ex, path, in, raw);
                out = answer == null ? null : answer.toString();
            }
        } catch (JSONException e) {
            out = "{\"code\":1001,\"error\":\"bad request\"}";
        }
        StubServer.reply(ex, out == null ? 404 : 200, "application/json; charset=utf-8",
                (out == null ? "{}" : out).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject answer(HttpExchange ex, String path, JSONObject in, byte[] raw) throws JSONException {
        String mob = in.optString("mob");
        switch (path) {
            case "/login_api/all":
                return passwordLogin(in.optString("username"), in.optString("password"), in.optString("tips"), in.optString("valCode"));
            case "/login_api/uid": {
                Account a = uidTickets.remove(in.optString("tips"));
                if (a == null || !in.optString("token").equals(a.token)) {
                    return error(2205, "登录信息已失效，请重新登录");
                }
                return users(List.of(a), false);
            }
            case "/login_api/thirdParty": {
                String name = "src" + in.optString("sourceSystem") + "_" + in.optString("sourceAccount");
                if (in.optString("sourceToken").isEmpty()) {
                    return error(2402, "授权失败");
                }
                Account a = byName(name);
                if (a == null) {
                    a = add(name, "", "", Long.toHexString(random.nextLong()));
                }
                return users(List.of(a), false);
            }
            case "/register_api/getVerCodeCube":
                if (!byMob(mob).isEmpty()) {
                    return error(2101, "该手机号已注册");
                }
                return sendSms(mob, in.optString("tips"), in.optString("imgVerCode"), false);
            case "/resetPwdByMob_api/sendVerCode":
                if (byMob(mob).isEmpty()) {
                    return error(2102, "该手机号未注册");
                }
                return sendSms(mob, in.optString("tips"), in.optString("imgVerCode"), false);
            case "/login_api/sms/send":
                return sendSms(in.optString("mob"), in.optString("tips"), in.optString("imgVerCode"), true);
            case "/bind_mob/sendVerCode":
                if (session(ex) instanceof JSONObject) {
                    return (JSONObject) session(ex);
                }
                // Binding a phone sends no SMS either. It only stores a new code for the number,
                // and that code replaces any code the number was sent before.
                smsCodes.put(mob, newSmsCode());
                return ok();
            case "/register_api/verifyCode":
            case "/resetPwdByMob_api/verifyCode":
                if (!checkSms(mob, in.optString("verCode"))) {
                    return error(2009, "验证码错误");
                }
                return ok().put("data", new JSONObject().put("tips", ticket(mob)));
            case "/register_api/result": {
                if (!mob.equals(phoneTickets.remove(in.optString("tips")))) {
                    return error(2009, "验证码已失效");
                }
                Account a = add("u" + mob, mob, "", "");
                a.pwdMd5 = in.optString("password");
                return users(List.of(a), false);
            }
            case "/resetPwdByMob_api/uptPwd":
                if (!mob.equals(phoneTickets.remove(in.optString("tips")))) {
                    return error(2009, "验证码已失效");
                }
                for (Account a : byMob(mob)) {
                    a.pwdMd5 = in.optString("password");
                    a.failures = 0;
                }
                return ok();
            case "/resetPwdByMail_api/sendMail":
                for (Account a : accounts) {
                    if (!a.email.isEmpty() && a.email.equals(in.optString("mail"))) {
                        // Unlike a real reset service, no mail is sent. The address is only added
                        // to the mails list, which mailSent checks.
                        mails.add(a.email);
                        return ok();
                    }
                }
                return error(2103, "该邮箱未注册");
            case "/login_api/sms/login": {
                if (!checkSms(mob, in.optString("verCode"))) {
                    return error(2009, "验证码错误");
                }
                List<Account> found = byMob(mob);
                if (in.optBoolean("needSelect")) {
                    // The app's own login: its own number account signs in, a number held by an
                    // older account asks the user to choose (2204), a new number is registered.
                    Account own = byName("u" + mob);
                    if (own == null && !found.isEmpty()) {
                        return error(2204, "该手机号已关联账号" + found.get(0).account);
                    }
                    return ok().put("data", user(own != null ? own : add("u" + mob, mob, "", Long.toHexString(random.nextLong())), false));
                }
                if (found.isEmpty()) {
                    // A new number is activated with an ID number first.
                    return ok().put("data", new JSONObject().put("tips", ticket(mob)));
                }
                return ok().put("data", user(found.get(0), false));
            }
            case "/login_api/sms/account/check": {
                String number = phoneTickets.remove(in.optString("tips"));
                if (number == null) {
                    return error(2009, "验证信息已失效");
                }
                if (!in.optString("idNo").matches("\\d{17}[\\dXx]")) {
                    return error(2301, "身份证号不正确");
                }
                return ok().put("data", user(add("u" + number, number, "", Long.toHexString(random.nextLong())), false));
            }
            case "/refresh_token":
                for (Account a : accounts) {
                    if (a.refreshToken != null && a.refreshToken.equals(in.optString("refreshToken"))) {
                        issueTokens(a);
                        return ok().put("data", new JSONObject().put("token", a.token).put("refreshToken", a.refreshToken)
                                .put("tokenExpire", a.tokenExpire).put("refreshTokenExpire", a.refreshTokenExpire));
                    }
                }
                return error(5004, "登录已过期，请重新登录");
            case "/register/agreement":
                return ok().put("data", new JSONObject().put("agreeName", "《用户服务协议》")
                        .put("agreeUrl", "https://" + API_HOSTS[0] + "/agreement/service.html"));
            case "/register_api/agreements":
                return ok().put("data", new JSONObject()
                        .put("agreements", new JSONArray()
                                .put(new JSONObject().put("agreementName", "《用户服务协议》")
                                        .put("agreementUrl", "https://" + API_HOSTS[0] + "/agreement/service.html"))
                                .put(new JSONObject().put("agreementName", "《隐私政策》")
                                        .put("agreementUrl", "https://" + API_HOSTS[0] + "/agreement/privacy.html")))
                        .put("focus", false).put("loginMax", 2).put("registerMax", 2));
            case "/ccm/account":
                return ccmAccount(ex, in);
            default:
                return accountCall(ex, path, in, raw);
        }
    }

    /** The calls of a signed-in user. */
    private static JSONObject accountCall(HttpExchange ex, String path, JSONObject in, byte[] raw) throws JSONException {
        Object session = session(ex);
        if (session instanceof JSONObject) {
            return (JSONObject) session;
        }
        Account a = (Account) session;
        switch (path) {
            case "/avatar/upload":
                if (raw.length == 0) {
                    return ok().put("code", 4008).put("errorMsg", "图片为空");
                }
                a.avatar = raw;
                a.avatarUrl = "https://" + ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "")
                        + "/avatar/img/" + a.userId + ".jpg";
                return ok().put("path", a.avatarUrl);
            case "/avatar/path":
                return ok().put("avatar", a.avatarUrl).put("avatarAudit", false);
            case "/list_info_h5":
                return ok().put("user", new JSONObject().put("activateEmail", !a.email.isEmpty())
                        .put("activatePass", true).put("activateSMS", !a.mobNum.isEmpty()).put("frozen", false)
                        .put("lastLoginTime", a.lastLoginTime).put("mobNum", a.mobNum).put("pfmFlag", false)
                        .put("token", a.token).put("refreshToken", a.refreshToken).put("nickName", a.nickname));
            case "/list_info_h5/saveOrUpdateNickname": {
                String nickname = in.optString("nickname");
                if (nickname.toLowerCase().contains("admin")) {
                    return error(4007, "昵称包含敏感词");
                }
                a.nickname = nickname;
                return ok().put("data", new JSONObject().put("nickname", nickname));
            }
            case "/bind_mob/bind":
                if (!checkSms(in.optString("mob"), in.optString("verCode"))) {
                    return error(2009, "验证码错误");
                }
                a.mobNum = in.optString("mob");
                return ok();
            default:
                return null;
        }
    }

    /**
     * The app's own requests (CcmBaseRequest): the session by its accessToken and refreshToken
     * headers; the parameters (query of a GET, JSON body otherwise) pick the fields.
     */
    private static JSONObject ccmAccount(HttpExchange ex, JSONObject in) throws JSONException {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            in.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String token = ex.getRequestHeaders().getFirst("accessToken");
        for (Account a : accounts) {
            if (a.token != null && a.token.equals(token) && a.refreshToken.equals(ex.getRequestHeaders().getFirst("refreshToken"))) {
                if (a.tokenExpired) {
                    return error(5005, "登录已过期");
                }
                JSONObject all = new JSONObject().put("account", a.account).put("mobNum", a.mobNum).put("uid", a.uid).put("nickname", a.nickname);
                JSONObject data = new JSONObject();
                for (String field : in.optString("fields", "account,mobNum,uid,nickname").split(",")) {
                    if (all.has(field)) {
                        data.put(field, all.get(field));
                    }
                }
                return ok().put("data", data);
            }
        }
        return error(5004, "登录已失效，请重新登录");
    }

    /**
     * The signed-in account of the request (X-Access-Token, else X-UUID, else the device's last
     * sign-in, as a file upload carries neither), or the 5004/5005 answer.
     */
    private static Object session(HttpExchange ex) throws JSONException {
        String token = ex.getRequestHeaders().getFirst("X-Access-Token");
        String uuid = ex.getRequestHeaders().getFirst("X-UUID");
        for (Account a : accounts) {
            boolean device = token == null && uuid == null && a == lastSignIn;
            if (a.token != null && (a.token.equals(token) || (token == null && a.userId.equals(uuid)) || device)) {
                return a.tokenExpired ? error(5005, "") : a;
            }
        }
        return error(5004, "");
    }

    private static JSONObject passwordLogin(String username, String pwdMd5, String tips, String valCode) throws JSONException {
        List<Account> named = new ArrayList<>();
        for (Account a : accounts) {
            if (!username.isEmpty() && (username.equals(a.account) || username.equals(a.mobNum) || username.equals(a.email))) {
                named.add(a);
            }
        }
        if (named.isEmpty()) {
            return error(2205, "用户名或密码错误");
        }
        boolean captchaNeeded = named.get(0).failures > 0;
        if (captchaNeeded && !solved(tips, valCode)) {
            return error(2899, "图片验证码错误").put("tips", newCaptcha());
        }
        List<Account> matched = new ArrayList<>();
        for (Account a : named) {
            if (a.pwdMd5.equals(pwdMd5)) {
                matched.add(a);
            }
        }
        if (matched.isEmpty()) {
            named.get(0).failures++;
            return error(2205, "用户名或密码错误").put("tips", newCaptcha());
        }
        for (Account a : named) {
            a.failures = 0;
        }
        return users(matched, matched.size() > 1);
    }

    /** SMS to a number: the first code goes out at once, a resend needs a solved captcha. */
    private static JSONObject sendSms(String mob, String tips, String imgVerCode, boolean tipsInData) throws JSONException {
        if (!mob.matches("1\\d{10}")) {
            return error(2001, "手机号格式不正确");
        }
        if (smsCodes.containsKey(mob) && !solved(tips, imgVerCode)) {
            String t = newCaptcha();
            JSONObject e = error(2009, "请输入图片验证码");
            return tipsInData ? e.put("data", new JSONObject().put("tips", t)) : e.put("tips", t);
        }
        // Unlike a real sign-in service, no text message goes out. The code is only stored in
        // smsCodes, where smsCode hands it to the caller in place of the user's phone.
        smsCodes.put(mob, newSmsCode());
        return ok();
    }

    private static boolean checkSms(String mob, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(mob));
    }

    private static boolean solved(String tips, String code) {
        String expected = tips == null ? null : captchas.remove(tips);
        return expected != null && expected.equalsIgnoreCase(code);
    }

    private static JSONObject users(List<Account> list, boolean choose) throws JSONException {
        JSONArray array = new JSONArray();
        for (Account a : list) {
            array.put(user(a, choose));
        }
        return ok().put("users", array);
    }

    /** An account as the SDK's UserAccount.parse reads it, with fresh tokens. */
    private static JSONObject user(Account a, boolean choose) throws JSONException {
        issueTokens(a);
        lastSignIn = a;
        a.lastLoginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject json = new JSONObject().put("account", a.account).put("mobNum", a.mobNum).put("email", a.email)
                .put("activateSMS", !a.mobNum.isEmpty()).put("activateEmail", !a.email.isEmpty()).put("frozen", false)
                .put("lastLoginTime", a.lastLoginTime).put("uid", a.uid).put("userId", a.userId)
                .put("token", a.token).put("refreshToken", a.refreshToken)
                .put("tokenExpire", a.tokenExpire).put("refreshTokenExpire", a.refreshTokenExpire);
        if (choose) {
            String t = "uid-" + Long.toHexString(random.nextLong());
            uidTickets.put(t, a);
            json.put("tips", t);
        }
        return json;
    }

    private static void issueTokens(Account a) {
        a.token = "at-" + Long.toHexString(random.nextLong());
        a.refreshToken = "rt-" + Long.toHexString(random.nextLong());
        a.tokenExpire = System.currentTimeMillis() + 2 * HOUR;
        a.refreshTokenExpire = System.currentTimeMillis() + 30 * 24 * HOUR;
        a.tokenExpired = false;
    }

    private static String ticket(String mob) {
        String t = "t-" + Long.toHexString(random.nextLong());
        phoneTickets.put(t, mob);
        return t;
    }

    private static String newCaptcha() {
        String t = "c-" + Long.toHexString(random.nextLong());
        lastCaptcha = String.format("%04d", random.nextInt(10000));
        captchas.put(t, lastCaptcha);
        return t;
    }

    private static String newSmsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("error", message);
    }

    /** GET captchaUrl + rand + "&token=" + tips: a PNG whose stripes encode the code's digits. */
    private static void captcha(HttpExchange ex) throws IOException {
        String query = URLDecoder.decode(String.valueOf(ex.getRequestURI().getRawQuery()), "UTF-8");
        String tips = query.replaceFirst("^.*token=", "");
        String code = captchas.get(tips);
        if (code == null) {
            StubServer.reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            int digit = code.charAt(x / 20) - '0';
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, y < 3 * (digit + 1) ? 0x2D8CF0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        StubServer.reply(ex, 200, "image/png", out.toByteArray());
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
