/*
 * Stand-in for the SDK maker's account server and log-monitor service (a sign-in service that can't
 * be had here). It runs in-process on 127.0.0.1, keeps the accounts its caller hands it as JSON in
 * memory, answers the SDK's requests from the request and those accounts, and records every request
 * it receives so a caller can read them. It has no pay endpoint.
 */
package com.pritatix.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<Map<String, Object>> accounts = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private Map<String, Object> config = new HashMap<>();

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Adds accounts from a JSON array of objects: the user fields the login answers with, plus
     * "password" and, for an account that needs activation, "activateCode"; "notice" is the text of
     * its notice.
     */
    public synchronized void addAccounts(String json) {
        List<Map<String, Object>> list = gson.fromJson(json, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        for (Map<String, Object> account : list) {
            account.putIfAbsent("sid", UUID.randomUUID().toString().replace("-", ""));
            accounts.add(account);
        }
    }

    /**
     * The SDK config that init answers with (channelConfig, plugConfig, plugs).
     */
    public synchronized void setConfig(String json) {
        config = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /**
     * The form parameters of every request received on this path, oldest first.
     */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Object answer;
        synchronized (this) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
            answer = answer(path, params);
        }
        byte[] body = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> params) {
        Map<String, Object> account = find("sid", params.get("sid"));
        switch (path) {
            case "/sdk/init":
                Map<String, Object> init = new LinkedHashMap<>(config);
                init.put("status", "1");
                return init;
            case "/sdk/login":
                return login(params);
            case "/sdk/activate":
                if (account == null || !String.valueOf(account.get("activateCode")).equals(params.get("code"))) {
                    return fail("2", "激活码错误");
                }
                account.remove("activateCode");
                return user(account, "1", false);
            case "/sdk/cancelDestroy":
                if (account == null) {
                    return Map.of("code", 1, "msg", "账号不存在");
                }
                account.put("userDestroyStatus", 0);
                return Map.of("code", 0, "msg", "已取消注销");
            case "/sdk/adult":
                return account == null ? fail("2", "账号不存在")
                        : Map.of("status", "1", "adult", String.valueOf(account.getOrDefault("adult", "0")));
            case "/sdk/notice":
                return account == null || !String.valueOf(account.get("noticeId")).equals(params.get("noticeId"))
                        ? fail("2", "公告不存在")
                        : Map.of("status", "1", "message", String.valueOf(account.getOrDefault("notice", "")));
            case "/sdk/policy":
            case "/sdk/device":
                return account == null ? fail("2", "账号不存在") : Map.of("status", "1");
            case "/api/sdk_log!addScreenLog.action":
                return Map.of("status", "1");
            default:
                return null;
        }
    }

    private Map<String, Object> login(Map<String, String> params) {
        Map<String, Object> account;
        boolean register = false;
        if (params.containsKey("token")) {
            account = find("sid", params.get("sid"));
            if (account == null || !params.get("token").equals(account.get("token"))) {
                return fail("3", "登录已失效，请重新登录");
            }
        } else {
            String username = params.containsKey("channelUid") ? "tap_" + params.get("channelUid") : params.get("username");
            if (username == null || username.isEmpty()) {
                return fail("2", "账号不能为空");
            }
            account = find("username", username);
            if (account == null) {
                account = new HashMap<>();
                account.put("username", username);
                account.put("password", params.getOrDefault("password", ""));
                account.put("sid", UUID.randomUUID().toString().replace("-", ""));
                account.put("realNameAuth", "1");
                account.put("isSetPwd", params.containsKey("password") ? 1 : 0);
                account.put("registTime", String.valueOf(System.currentTimeMillis()));
                accounts.add(account);
                register = true;
            } else if (!params.containsKey("channelUid")
                    && !String.valueOf(account.get("password")).equals(params.get("password"))) {
                return fail("2", "账号或密码错误");
            }
        }
        account.put("token", UUID.randomUUID().toString().replace("-", ""));
        return user(account, account.containsKey("activateCode") ? "9" : "1", register);
    }

    private Map<String, Object> user(Map<String, Object> account, String status, boolean register) {
        Map<String, Object> user = new LinkedHashMap<>(account);
        user.remove("password");
        user.remove("activateCode");
        user.remove("notice");
        user.putIfAbsent("isFast", "0");
        user.put("status", status);
        user.put("userId", account.get("sid"));
        user.put("isRegister", register ? 1 : 0);
        user.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return user;
    }

    private Map<String, Object> find(String field, String value) {
        for (Map<String, Object> account : accounts) {
            if (value != null && value.equals(String.valueOf(account.get(field)))) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, Object> fail(String status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
