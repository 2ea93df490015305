/*
 * Stand-in for the SDK's account server (Define.SERVER_URL) and device server
 * (Define.SERVER_URL_DEVICE), both on one port of 127.0.0.1, for the tests, the example and the
 * README's runs. It keeps users, sessions and verification codes in memory, and stands in for an
 * SMS gateway by printing each code it sends. It is not the real service.
 */
package com.midatix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midatix.sdk.utils.DES3;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class AccountServer {

    public static final int ERROR_APP_KEY = 1001;
    public static final int ERROR_REQUEST = 1002;
    public static final int ERROR_MOBILE_TAKEN = 1003;
    public static final int ERROR_LOGIN = 1004;
    public static final int ERROR_TOKEN = 1005;
    public static final int ERROR_CODE = 1006;

    private static class User {
        String mobileNo;
        String password;
        String email;
        final List<String> devices = new ArrayList<>();
    }

    /** A verification code sent to a number, found by its serial. */
    private static class Code {
        String mobileNo;
        String code;
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final String appKey;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();

    public AccountServer(int port, String appKey) throws Exception {
        this.appKey = appKey;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        AccountServer server = new AccountServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Account server on http://127.0.0.1:" + server.port() + "/ for app_key "
                + args[1]);
        System.out.println("secret_key: " + server.publicKey());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app's "secret_key" meta-data: Base64 of the X.509 encoding of the public key. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** The last code sent to a number, as its phone would show it. */
    public synchronized String lastSms(String mobileNo) {
        return lastSms.get(mobileNo);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getPath().substring(1);
        Object data = null;
        int code = 0;
        String desc = "success";
        try {
            if (!appKey.equals(exchange.getRequestHeaders().getFirst("Appkey"))) {
                throw new Failure(ERROR_APP_KEY, "unknown app key");
            }
            JsonObject req = readRequest(exchange);
            switch (route) {
                case "POST oauth/register": data = register(req); break;
                case "POST oauth/login": data = login(req); break;
                case "PUT oauth/logout": userOf(req); sessions.remove(text(req, "accessToken")); break;
                case "PUT oauth/email-change": userOf(req).email = text(req, "email"); break;
                case "PUT oauth/reset-password": resetPassword(req); break;
                case "POST oauth/mobile-register": data = mobileRegister(req); break;
                case "PUT oauth/forgot-password": data = forgotPassword(req); break;
                case "PUT oauth/mobile-change": data = mobileChange(req); break;
                case "POST sms/send": smsSend(req); break;
                case "POST sms/checkout": smsCheckout(req); break;
                case "POST device": userOf(req).devices.add(text(req, "device") + "/" + text(req, "serial")); break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (Failure f) {
            code = f.code;
            desc = f.getMessage();
        }
        reply(exchange, code, desc, data);
    }

    /** Opens the Secretkey header with the private key, then the body with DES3 under that key. */
    private JsonObject readRequest(HttpExchange exchange) throws Failure, IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String plain;
        try {
            String secretKey = new String(rsa(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(
                    exchange.getRequestHeaders().getFirst("Secretkey"))), StandardCharsets.UTF_8);
            plain = body.isEmpty() ? "" : DES3.decode(body, secretKey);
        } catch (Exception e) {
            throw new Failure(ERROR_REQUEST, "request can't be decrypted");
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) {
            JsonElement json = JsonParser.parseString(plain.isEmpty() ? "{}" : plain);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
        JsonObject form = new JsonObject();
        for (String pair : plain.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The Resp JSON, DES3-encrypted under a fresh key that goes, encrypted with the private key, in Secretkey. */
    private void reply(HttpExchange exchange, int code, String desc, Object data) throws IOException {
        JsonObject resp = new JsonObject();
        resp.addProperty("code", code);
        resp.addProperty("desc", desc);
        resp.add("data", gson.toJsonTree(data));
        byte[] body;
        try {
            String key = DES3.genRandomKey(32);
            body = DES3.encode(resp.toString(), key).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Secretkey", Base64.getEncoder().encodeToString(
                    rsa(Cipher.ENCRYPT_MODE).doFinal(key.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The SDK's RSA/ECB/PKCS1Padding, here with the private key. */
    private Cipher rsa(int mode) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(mode, keys.getPrivate());
        return rsa;
    }

    private Map<String, Object> register(JsonObject req) throws Failure {
        String mobileNo = required(req, "mobileNo");
        if (users.containsKey(mobileNo)) {
            throw new Failure(ERROR_MOBILE_TAKEN, "mobile number " + mobileNo + " is taken");
        }
        User user = new User();
        user.mobileNo = mobileNo;
        user.password = required(req, "password");
        users.put(mobileNo, user);
        return profile(user);
    }

    private Map<String, Object> login(JsonObject req) throws Failure {
        User user = users.get(text(req, "mobileNo"));
        if (user == null || !user.password.equals(text(req, "password"))) {
            throw new Failure(ERROR_LOGIN, "wrong mobile number or password");
        }
        return profile(user);
    }

    private void resetPassword(JsonObject req) throws Failure {
        User user = userOf(req);
        if (!user.password.equals(text(req, "password"))) {
            throw new Failure(ERROR_LOGIN, "wrong password");
        }
        user.password = required(req, "newPassword");
    }

    /** Without a code it sends one and answers the serial; with serial and code it creates the user. */
    private Object mobileRegister(JsonObject req) throws Failure {
        String mobileNo = required(req, "mobileNo");
        if (users.containsKey(mobileNo)) {
            throw new Failure(ERROR_MOBILE_TAKEN, "mobile number " + mobileNo + " is taken");
        }
        if (text(req, "verificationCode") == null) {
            return sendCode(UUID.randomUUID().toString(), mobileNo);
        }
        checkCode(req, mobileNo);
        return register(req);
    }

    private Object forgotPassword(JsonObject req) throws Failure {
        if (text(req, "verificationCode") == null) {
            String mobileNo = required(req, "mobileNo");
            if (!users.containsKey(mobileNo)) {
                throw new Failure(ERROR_LOGIN, "unknown mobile number " + mobileNo);
            }
            return sendCode(UUID.randomUUID().toString(), mobileNo);
        }
        Code code = checkCode(req, null);
        users.get(code.mobileNo).password = required(req, "password");
        return null;
    }

    /** First step: token, new number and password send a code to the new number; then the code moves the user. */
    private Object mobileChange(JsonObject req) throws Failure {
        User user = userOf(req);
        String mobileNo = required(req, "mobileNo");
        if (!user.password.equals(text(req, "password"))) {
            throw new Failure(ERROR_LOGIN, "wrong password");
        }
        if (users.containsKey(mobileNo)) {
            throw new Failure(ERROR_MOBILE_TAKEN, "mobile number " + mobileNo + " is taken");
        }
        if (text(req, "verificationCode") == null) {
            return sendCode(UUID.randomUUID().toString(), mobileNo);
        }
        checkCode(req, mobileNo);
        users.remove(user.mobileNo);
        user.mobileNo = mobileNo;
        users.put(mobileNo, user);
        return null;
    }

    private void smsSend(JsonObject req) throws Failure {
        String mobileNo = required(req, "mobileNo");
        sendCode(required(req, "smsType") + ":" + mobileNo, mobileNo);
    }

    private void smsCheckout(JsonObject req) throws Failure {
        String key = required(req, "smsType") + ":" + required(req, "mobileNo");
        Code code = codes.get(key);
        if (code == null || !code.code.equals(text(req, "verificationCode"))) {
            throw new Failure(ERROR_CODE, "wrong or unknown verification code");
        }
        codes.remove(key);
    }

    /** Sends a new code to the number, keeps it under key (a serial, or sms/send's type and number) and answers key. */
    private String sendCode(String key, String mobileNo) {
        Code code = new Code();
        code.mobileNo = mobileNo;
        code.code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        lastSms.put(mobileNo, code.code);
        System.out.println("SMS to " + mobileNo + ": " + code.code);
        return key;
    }

    /** The code under the request's serial, which must match it and, where given, be for mobileNo. */
    private Code checkCode(JsonObject req, String mobileNo) throws Failure {
        Code code = codes.get(text(req, "verificationSerial"));
        if (code == null || !code.code.equals(text(req, "verificationCode"))
                || (mobileNo != null && !mobileNo.equals(code.mobileNo))) {
            throw new Failure(ERROR_CODE, "wrong or unknown verification code");
        }
        codes.remove(text(req, "verificationSerial"));
        return code;
    }

    private User userOf(JsonObject req) throws Failure {
        User user = sessions.get(text(req, "accessToken"));
        if (user == null) {
            throw new Failure(ERROR_TOKEN, "unknown access token");
        }
        return user;
    }

    /** A new session for the user, and the UserProfile that carries its token. */
    private Map<String, Object> profile(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        Map<String, Object> profile = new HashMap<>();
        profile.put("mobileNo", user.mobileNo);
        profile.put("email", user.email);
        profile.put("accessToken", token);
        return profile;
    }

    private static String text(JsonObject req, String name) {
        JsonElement value = req.get(name);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty()
                ? null : value.getAsString();
    }

    private static String required(JsonObject req, String name) throws Failure {
        String value = text(req, name);
        if (value == null) {
            throw new Failure(ERROR_REQUEST, name + " is missing");
        }
        return value;
    }
}
