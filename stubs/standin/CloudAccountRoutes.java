/*
 * Registers handlers on two routers: one for API calls guarded by basic, client or user auth, and
 * one for unauthenticated web pages. Each handler reads its request from the Call and either
 * answers through it (JSON, an empty status or raw bytes) or throws ApiError at its first failed
 * check. All state lives in the shared CloudServer (accounts, access tokens, refresh grants,
 * WeChat codes and users, devices, invitations and messages), and handlers change it in place.
 * Some flows span calls: createUser for a phone, bindWeChat and resetPassword check a pin that
 * sendSms has the server send. The codes put in outgoing mails are matched later by the pages
 * those mailed links open.
 */
package standin;

import static standin.CloudHttp.obj;
import static standin.CloudHttp.str;

import standin.CloudData.Account;
import standin.CloudData.Device;
import standin.CloudData.Invitation;
import standin.CloudData.Outgoing;
import standin.CloudData.RefreshGrant;
import standin.CloudData.Token;
import standin.CloudData.WeChatCode;
import standin.CloudData.WeChatUser;
import standin.CloudHttp.ApiError;
import standin.CloudHttp.Auth;
import standin.CloudHttp.Call;
import standin.CloudHttp.Router;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the vendor's cloud (see CloudServer): its sign-in and account routes,
 * the oauth grants and revoke, WeChat codes and binding, users, SMS and e-mail codes, and the
 * pages the mails link to.
 */
final class CloudAccountRoutes {

    private final CloudServer s;

    CloudAccountRoutes(CloudServer server) {
        this.s = server;
    }

    void register(Router cloud, Router web) {
        cloud.add("POST", "/oauth/token", Auth.BASIC, this::token);
        cloud.add("POST", "/oauth/revoke", Auth.BASIC, this::revoke);
        cloud.add("POST", "/oauth/wechat/auth_code", Auth.BASIC, this::weChatCode);

        cloud.add("HEAD", "/api/users", Auth.CLIENT, this::headUser);
        cloud.add("GET", "/api/users", Auth.CLIENT, this::getUsers);
        cloud.add("POST", "/api/users", Auth.CLIENT, this::createUser);
        cloud.add("POST", "/api/users/wx", Auth.CLIENT, this::bindWeChat);
        cloud.add("GET", "/api/users/{id}", Auth.CLIENT, this::getUser);
        cloud.add("PATCH", "/api/users/{id}", Auth.USER, this::updateUser);
        cloud.add("DELETE", "/api/users/{id}", Auth.USER, this::deleteUser);
        cloud.add("PATCH", "/api/users/{id}/password", Auth.CLIENT, this::resetPassword);
        cloud.add("GET", "/api/email", Auth.CLIENT, this::sendEmail);
        cloud.add("GET", "/api/sms/{to}", Auth.CLIENT, this::sendSms);
        cloud.add("GET", "/api/check-pin/{to}/{pin}", Auth.CLIENT, this::checkPin);

        web.add("GET", "/accounts/activate", Auth.NONE, this::activatePage);
        web.add("GET", "/accounts/reset-password", Auth.NONE, this::resetPasswordPage);
        web.add("POST", "/accounts/reset-password", Auth.NONE, this::resetPasswordPage);
        web.add("GET", "/wechat/headimg/{union}.png", Auth.NONE, this::headImage);
    }

    // ---------------------------------------------------------------- oauth

    private void token(Call call) {
        Map<String, String> form = call.formBody();
        String grantType = form.get("grant_type");
        String clientId = call.param("client_id");
        if ("client_credentials".equals(grantType)) {
            Token token = new Token();
            token.accessToken = s.randomHex(20);
            token.clientId = clientId;
            token.scope = "read";
            token.issued = s.now();
            token.expires = token.issued + s.accessTokenSeconds * 1000L;
            s.tokens.put(token.accessToken, token);
            call.json(obj("access_token", token.accessToken, "token_type", "Bearer",
                    "expires_in", (long) s.accessTokenSeconds, "scope", token.scope));
        } else if ("password".equals(grantType)) {
            Account account = s.findAccount(form.get("username"));
            if (account == null) {
                throw ApiError.unauthorized("User not found");
            }
            if (form.get("password") == null || !form.get("password").equals(account.password)) {
                throw ApiError.oauth(400, "invalid_grant", "Bad credentials");
            }
            if (!account.enabled) {
                throw ApiError.oauth(400, "invalid_grant", "User is disabled");
            }
            call.json(s.tokenJson(s.issueUserToken(account.id, clientId)));
        } else if ("refresh_token".equals(grantType)) {
            String refreshToken = form.get("refresh_token");
            RefreshGrant grant = refreshToken == null ? null : s.refreshGrants.get(refreshToken);
            if (grant == null || !s.accounts.containsKey(grant.userId)) {
                throw ApiError.oauth(400, "invalid_grant", "Invalid refresh token: " + refreshToken);
            }
            if (s.now() >= grant.expires) {
                s.refreshGrants.remove(refreshToken);
                throw ApiError.oauth(400, "invalid_grant", "Invalid refresh token (expired): " + refreshToken);
            }
            if (!s.accounts.get(grant.userId).enabled) {
                throw ApiError.oauth(400, "invalid_grant", "User is disabled");
            }
            // A refresh replaces the access tokens issued on this refresh token.
            s.tokens.values().removeIf(token -> refreshToken.equals(token.refreshToken));
            call.json(s.tokenJson(s.issueAccessToken(grant)));
        } else {
            throw ApiError.oauth(400, "unsupported_grant_type", "Unsupported grant type: " + grantType);
        }
    }

    private void revoke(Call call) {
        String value = call.formBody().get("token");
        if (value == null) {
            throw ApiError.oauth(400, "invalid_request", "Missing token");
        }
        Token token = s.tokens.remove(value);
        if (token != null && token.refreshToken != null) {
            s.refreshGrants.remove(token.refreshToken);
            s.tokens.values().removeIf(other -> token.refreshToken.equals(other.refreshToken));
        }
        RefreshGrant grant = s.refreshGrants.remove(value);
        if (grant != null) {
            s.tokens.values().removeIf(other -> value.equals(other.refreshToken));
        }
        call.empty(200);
    }

    /**
     * Exchanges a WeChat auth code. A WeChat user linked to an account gets that account's tokens;
     * one not linked yet gets its WeChat profile (nickname and all), which sends the app to its
     * bind screen.
     */
    private void weChatCode(Call call) {
        s.dropStaleWeChatCodes();
        String value = call.query("code");
        WeChatCode code = value == null ? null : s.weChatCodes.get(value);
        if (code == null) {
            throw ApiError.oauth(400, "invalid_grant", "Invalid authorization code: " + value);
        }
        code.used = true;
        WeChatUser user = s.weChatUsers.get(code.unionId);
        Account account = user.userId == null ? null : s.accounts.get(user.userId);
        if (account != null) {
            if (!account.enabled) {
                throw ApiError.oauth(400, "invalid_grant", "User is disabled");
            }
            Map<String, Object> json = s.tokenJson(s.issueUserToken(account.id, call.param("client_id")));
            json.put("union_id", user.unionId);
            call.json(json);
        } else {
            user.userId = null;
            call.json(obj("union_id", user.unionId, "nickname", user.nickname, "gender", user.gender,
                    "head_img_url", s.headImageUrl(user), "language", user.language));
        }
    }

    // ---------------------------------------------------------------- users

    private void headUser(Call call) {
        String key = call.query("user");
        if (key == null || key.isEmpty()) {
            throw ApiError.badRequest(400, "Parameter user is required");
        }
        Account account = s.findAccount(key);
        if (account == null) {
            call.empty(404);
            return;
        }
        call.headers.put("DORRINIA-USER-ID", account.id);
        call.empty(200);
    }

    /** With "account" any token may look a user up; without it, the caller's own profile. */
    private void getUsers(Call call) {
        String key = call.query("account");
        if (key != null) {
            Account account = s.findAccount(key);
            if (account == null) {
                throw ApiError.notFound(1400, "User " + key + " not found");
            }
            call.json(s.userJson(account));
            return;
        }
        if (call.token.userId == null) {
            throw ApiError.oauth(403, "access_denied", "Access is denied");
        }
        call.json(s.userJson(s.me(call)));
    }

    private void getUser(Call call) {
        Account account = s.accounts.get(call.param("id"));
        if (account == null) {
            throw ApiError.notFound(1400, "User " + call.param("id") + " not found");
        }
        call.json(s.userJson(account));
    }

    /**
     * A phone account needs the pin sent to that phone and is enabled at once; an e-mail account
     * starts disabled and gets an activation mail in the Accept-Language language.
     */
    private void createUser(Call call) {
        Map<String, Object> body = call.jsonBody();
        String phone = str(body, "phone");
        String email = str(body, "email");
        String accountName = str(body, "account");
        if (accountName == null || accountName.isEmpty()) {
            accountName = phone != null ? phone : email;
        }
        if (accountName == null || !(CloudServer.isPhone(accountName) || CloudServer.isEmail(accountName))) {
            throw ApiError.badRequest(4000, "Invalid account " + accountName);
        }
        if (CloudServer.isEmail(accountName) && email == null) {
            email = accountName;
        }
        if (CloudServer.isPhone(accountName) && phone == null) {
            phone = accountName;
        }
        if ((phone != null && !CloudServer.isPhone(phone)) || (email != null && !CloudServer.isEmail(email))) {
            throw ApiError.badRequest(4000, "Invalid phone or e-mail");
        }
        for (String key : new String[]{accountName, phone, email}) {
            if (key != null && s.findAccount(key) != null) {
                throw ApiError.badRequest(2407, "Account " + key + " already exists");
            }
        }
        String password = str(body, "password");
        if (password == null || password.isEmpty()) {
            throw ApiError.badRequest(400, "Password is required");
        }
        boolean byPhone = CloudServer.isPhone(accountName);
        if (byPhone) {
            s.checkPin(phone, str(body, "pin"), true);
        }
        Account account = new Account();
        account.id = s.newId();
        account.account = accountName;
        account.phone = phone;
        account.email = email;
        account.password = password;
        account.enabled = byPhone;
        account.displayName = str(body, "display_name");
        account.firstName = str(body, "first_name");
        account.lastName = str(body, "last_name");
        account.gender = str(body, "gender");
        account.birthday = str(body, "birthday");
        account.icon = str(body, "icon");
        if (str(body, "type") != null) {
            account.type = str(body, "type");
        }
        List<String> roles = CloudHttp.strings(body, "roles");
        if (roles != null && !roles.isEmpty()) {
            account.roles = new ArrayList<>(roles);
        }
        account.created = s.now();
        account.lastUpdated = account.created;
        s.accounts.put(account.id, account);
        if (!byPhone) {
            sendActivation(account, call.header("Accept-Language"));
        }
        call.json(201, s.userJson(account));
    }

    private void updateUser(Call call) {
        Account me = s.me(call);
        if (!me.id.equals(call.param("id"))) {
            throw ApiError.forbidden("A user can only change their own profile");
        }
        Map<String, Object> body = call.jsonBody();
        if (body.containsKey("display_name")) {
            me.displayName = str(body, "display_name");
        }
        if (body.containsKey("first_name")) {
            me.firstName = str(body, "first_name");
        }
        if (body.containsKey("last_name")) {
            me.lastName = str(body, "last_name");
        }
        if (body.containsKey("gender")) {
            me.gender = str(body, "gender");
        }
        if (body.containsKey("birthday")) {
            me.birthday = str(body, "birthday");
        }
        if (body.containsKey("icon")) {
            me.icon = str(body, "icon");
        }
        me.lastUpdated = s.now();
        call.json(s.userJson(me));
    }

    /** Deletes the caller's account: its tokens, shares, invitations, messages and WeChat link. */
    private void deleteUser(Call call) {
        Account me = s.me(call);
        if (!me.id.equals(call.param("id"))) {
            throw ApiError.forbidden("A user can only delete their own account");
        }
        for (Device device : new ArrayList<>(s.devices.values())) {
            if (device.members.containsKey(me.id)) {
                s.removeMember(device, me.id);
            }
        }
        s.invitations.removeIf((Invitation invitation) -> invitation.inviteeId.equals(me.id));
        s.messages.removeIf(message -> message.userId.equals(me.id));
        for (WeChatUser user : s.weChatUsers.values()) {
            if (me.id.equals(user.userId)) {
                user.userId = null;
            }
        }
        s.revokeAll(me.id);
        s.accounts.remove(me.id);
        call.empty(200);
    }

    /** A new password with the pin sent to the account's phone (or address). */
    private void resetPassword(Call call) {
        Account account = s.accounts.get(call.param("id"));
        if (account == null) {
            throw ApiError.notFound(1400, "User " + call.param("id") + " not found");
        }
        Map<String, Object> body = call.jsonBody();
        String password = str(body, "password");
        if (password == null || password.isEmpty()) {
            throw ApiError.badRequest(400, "Password is required");
        }
        s.checkPin(account.phone != null ? account.phone : account.email, str(body, "pin"), true);
        account.password = password;
        account.lastUpdated = s.now();
        s.revokeAll(account.id);
        call.json(s.userJson(account));
    }

    // ---------------------------------------------------------------- codes and mails

    private void sendSms(Call call) {
        String to = call.param("to");
        if (!CloudServer.isPhone(to) && !CloudServer.isEmail(to)) {
            throw ApiError.badRequest(4000, "Invalid phone number " + to);
        }
        s.sendPin(to);
        call.empty(200);
    }

    private void checkPin(Call call) {
        s.checkPin(call.param("to"), call.param("pin"), false);
        call.empty(200);
    }

    /** func "activate" resends the activation mail, "resetpassword" mails a reset link. */
    private void sendEmail(Call call) {
        String key = call.query("account");
        Account account = s.findAccount(key);
        if (account == null) {
            throw ApiError.notFound(1400, "User " + key + " not found");
        }
        if (account.email == null) {
            throw ApiError.badRequest(4000, "Account " + key + " has no e-mail address");
        }
        String func = call.query("func");
        if ("activate".equals(func)) {
            sendActivation(account, call.query("lang"));
        } else if ("resetpassword".equals(func)) {
            String code = s.randomHex(16);
            String link = s.webUrl() + "/accounts/reset-password?account=" + CloudServer.urlEncode(account.email)
                    + "&code=" + code;
            s.send(account.email, "resetpassword", code, "Subject: Reset your password [" + lang(call.query("lang"))
                    + "]\n\nOpen " + link + " to choose a new password.");
        } else {
            throw ApiError.badRequest(400, "Unknown func " + func);
        }
        call.empty(200);
    }

    private static String lang(String value) {
        return value == null || value.isEmpty() ? "en" : value;
    }

    private void sendActivation(Account account, String lang) {
        String code = s.randomHex(16);
        String link = s.webUrl() + "/accounts/activate?account=" + CloudServer.urlEncode(account.email) + "&code=" + code;
        s.send(account.email, "activate", code, "Subject: Activate your account [" + lang(lang)
                + "]\n\nOpen " + link + " to activate " + account.email + ".");
    }

    private void activatePage(Call call) {
        boolean done = s.activate(call.query("account"), call.query("code"));
        page(call, done ? 200 : 400, done ? "Your account is activated." : "This activation link is not valid.");
    }

    private void resetPasswordPage(Call call) {
        Map<String, String> form = "POST".equals(call.method) ? call.formBody() : call.query;
        String account = form.containsKey("account") ? form.get("account") : call.query("account");
        String code = form.containsKey("code") ? form.get("code") : call.query("code");
        String password = form.get("password");
        if (password == null) {
            Outgoing mail = s.latest(account == null ? "" : account, "resetpassword", CloudServer.DAY);
            boolean valid = mail != null && mail.code.equals(code);
            page(call, valid ? 200 : 400, valid ? "<form method=\"post\"><input type=\"hidden\" name=\"account\" value=\""
                    + account + "\"><input type=\"hidden\" name=\"code\" value=\"" + code
                    + "\"><input type=\"password\" name=\"password\"><button>Save</button></form>"
                    : "This link is not valid.");
            return;
        }
        boolean done = s.resetPassword(account, code, password);
        page(call, done ? 200 : 400, done ? "Your password is changed." : "This link is not valid.");
    }

    private static void page(Call call, int status, String body) {
        call.bytes(status, "text/html;charset=UTF-8",
                ("<html><body><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- WeChat binding

    /**
     * Links the WeChat user of union_id to the account of "phone" (checked with the pin sent to
     * it), creating that account with "password" when the phone is new. Answers with tokens.
     */
    private void bindWeChat(Call call) {
        Map<String, Object> body = call.jsonBody();
        String unionId = str(body, "union_id");
        WeChatUser weChatUser = unionId == null ? null : s.weChatUsers.get(unionId);
        if (weChatUser == null) {
            throw ApiError.badRequest(400, "Unknown WeChat user " + unionId);
        }
        String phone = str(body, "phone");
        if (!CloudServer.isPhone(phone)) {
            throw ApiError.badRequest(4000, "Invalid phone number " + phone);
        }
        s.checkPin(phone, str(body, "pin"), true);
        Account account = s.findAccount(phone);
        if (account == null) {
            String password = str(body, "password");
            if (password == null || password.isEmpty()) {
                throw ApiError.badRequest(400, "Password is required for a new account");
            }
            account = new Account();
            account.id = s.newId();
            account.account = phone;
            account.phone = phone;
            account.password = password;
            account.enabled = true;
            account.displayName = str(body, "display_name") != null ? str(body, "display_name") : weChatUser.nickname;
            account.gender = str(body, "gender") != null ? str(body, "gender") : weChatUser.gender;
            account.created = s.now();
            account.lastUpdated = account.created;
            s.accounts.put(account.id, account);
        } else if (!account.enabled) {
            throw ApiError.oauth(400, "invalid_grant", "User is disabled");
        }
        for (WeChatUser other : s.weChatUsers.values()) {
            if (account.id.equals(other.userId) && other != weChatUser) {
                other.userId = null;
            }
        }
        weChatUser.userId = account.id;
        call.json(s.tokenJson(s.issueUserToken(account.id, call.token.clientId)));
    }

    private void headImage(Call call) {
        WeChatUser user = s.weChatUsers.get(call.param("union"));
        if (user == null) {
            throw ApiError.notFound(0, "No such image");
        }
        int rgb = user.unionId.hashCode() & 0xffffff;
        call.bytes(200, "image/png", CloudServer.png(96, 96, new Color(rgb)));
    }
}
