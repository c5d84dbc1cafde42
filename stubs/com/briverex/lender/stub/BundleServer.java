package com.briverex.lender.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briverex.lender.utils.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (AppBuildConfig.baseUrl), which is not reachable here: a small
 * HTTP server on 127.0.0.1 that answers the start-up bundle check and serves the bundle zips.
 *
 * POST /api/proxy with a BaseRequest body (apiKey, data, sign, system, session): the sign must be
 * upper-case MD5(apiKey + session token + data + salt) as AppBaseRestUsage computes it, otherwise
 * the answer is {code:"sign_error"}; an apiKey other than wisdom.system.app.queryNewApp gets
 * {code:"api_not_found"}. For queryNewApp it reads patchIndex from data and the app identifier from
 * system, and answers {code:"success", message, data:{isSwitch, current, latest, config}}: current is
 * the held bundle of that app with the sent patchIndex, latest the held bundle of that app with the
 * highest patchIndex above it (both left out when there is none).
 * GET /bundles/{n}/{file name}: the zip of the n-th held bundle (404 when the file is gone).
 *
 * Start: java ... com.briverex.lender.stub.BundleServer [--port N] [--switch 0|1]
 *            [--config key=value]... [--bundle zip,patchIndex,appIdentifier,appVersion,patchState,patchIslaunchshow]...
 *   --port     port on 127.0.0.1 (default 0: any free port; the address is printed)
 *   --switch   isSwitch sent in every answer (default 0)
 *   --config   one entry of the config map sent in every answer (repeatable)
 *   --bundle   one bundle zip (holding index.android.bundle at its top) and its patch record
 *              (repeatable), e.g. --bundle /tmp/b2.zip,2,com.briverex.lender,1.0.0,1,0
 * Every request is printed; the app is pointed at the printed address with AppBuildConfig.setBaseUrl.
 */
public class BundleServer {
    public static final String API_QUERY_NEW_APP = "wisdom.system.app.queryNewApp";
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private final HttpServer server;
    private final List<Map<String, Object>> bundles = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final List<File> zips = Collections.synchronizedList(new ArrayList<File>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Object> config = new LinkedHashMap<>();
    private volatile int isSwitch;
    private volatile boolean printRequests;

    public BundleServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "BundleServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/api/proxy", this::handleProxy);
        server.createContext("/bundles/", this::handleBundle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Holds one more bundle zip with its patch record; its download address is returned. */
    public String addBundle(File zip, int patchIndex, String appIdentifier, String appVersion,
                            int patchState, int patchIslaunchshow) {
        synchronized (bundles) {
            Map<String, Object> bundle = new LinkedHashMap<>();
            bundle.put("patchType", "react-native");
            bundle.put("patchStoragePath", getBaseUrl() + "/bundles/" + bundles.size() + "/" + zip.getName());
            bundle.put("appType", "Android");
            bundle.put("appIdentifier", appIdentifier);
            bundle.put("appVersion", appVersion);
            bundle.put("patchState", patchState);
            bundle.put("patchIslaunchshow", patchIslaunchshow);
            bundle.put("patchIndex", patchIndex);
            bundles.add(bundle);
            zips.add(zip);
            return (String) bundle.get("patchStoragePath");
        }
    }

    public void setSwitch(int isSwitch) {
        this.isSwitch = isSwitch;
    }

    public void putConfig(String key, Object value) {
        synchronized (config) {
            config.put(key, value);
        }
    }

    /** Requests received so far: "POST /api/proxy {body}" or "GET /bundles/...". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handleProxy(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        record(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        JSONObject request;
        try {
            request = JSON.parseObject(body);
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null) {
            answer.put("code", "bad_request");
            answer.put("message", "请求格式错误");
        } else if (!sign(request).equals(request.getString("sign"))) {
            answer.put("code", "sign_error");
            answer.put("message", "签名错误");
        } else if (!API_QUERY_NEW_APP.equals(request.getString("apiKey"))) {
            answer.put("code", "api_not_found");
            answer.put("message", "接口不存在");
        } else {
            answer.put("code", "success");
            answer.put("message", "成功");
            answer.put("data", queryNewApp(request));
        }
        send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> queryNewApp(JSONObject request) {
        JSONObject data = JSON.parseObject(request.getString("data"));
        int patchIndex = data != null && data.getInteger("patchIndex") != null ? data.getInteger("patchIndex") : 0;
        JSONObject system = request.getJSONObject("system");
        String identifier = system != null ? system.getString("identifier") : null;
        Map<String, Object> current = null;
        Map<String, Object> latest = null;
        synchronized (bundles) {
            for (Map<String, Object> bundle : bundles) {
                if (!String.valueOf(bundle.get("appIdentifier")).equals(identifier)) {
                    continue;
                }
                int index = (Integer) bundle.get("patchIndex");
                if (index == patchIndex) {
                    current = bundle;
                } else if (index > patchIndex && (latest == null || index > (Integer) latest.get("patchIndex"))) {
                    latest = bundle;
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("isSwitch", isSwitch);
        result.put("current", current);
        result.put("latest", latest);
        synchronized (config) {
            result.put("config", new LinkedHashMap<>(config));
        }
        return result;
    }

    private void handleBundle(HttpExchange exchange) throws IOException {
        record(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        exchange.getRequestBody().readAllBytes();
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File zip = null;
        try {
            int n = Integer.parseInt(parts[2]);
            if (parts.length == 4 && zips.get(n).getName().equals(parts[3])) {
                zip = zips.get(n);
            }
        } catch (RuntimeException e) {
            zip = null;
        }
        if (zip == null || !zip.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/zip", Files.readAllBytes(zip.toPath()));
    }

    /** MD5(apiKey + session token + data + salt) in upper case, as AppBaseRestUsage signs. */
    private static String sign(JSONObject request) {
        JSONObject session = request.getJSONObject("session");
        String token = session != null && session.getString("token") != null ? session.getString("token") : "";
        String text = request.getString("apiKey") + token + request.getString("data") + SIGN_SALT;
        return MD5Util.md5(text).toUpperCase(Locale.ROOT);
    }

    private void record(String line) {
        requests.add(line);
        if (printRequests) {
            System.out.println("BundleServer<=== " + line);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        List<String[]> bundleArgs = new ArrayList<>();
        Map<String, Object> configArgs = new LinkedHashMap<>();
        int switchArg = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--switch": switchArg = Integer.parseInt(args[++i]); break;
                case "--config": {
                    String[] kv = args[++i].split("=", 2);
                    configArgs.put(kv[0], kv.length > 1 ? kv[1] : "");
                    break;
                }
                case "--bundle": bundleArgs.add(args[++i].split(",")); break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        BundleServer server = new BundleServer(port);
        server.printRequests = true;
        server.setSwitch(switchArg);
        for (Map.Entry<String, Object> entry : configArgs.entrySet()) {
            server.putConfig(entry.getKey(), entry.getValue());
        }
        for (String[] b : bundleArgs) {
            String url = server.addBundle(new File(b[0]), Integer.parseInt(b[1]), b[2], b[3],
                    Integer.parseInt(b[4]), Integer.parseInt(b[5]));
            System.out.println("BundleServer: patch " + b[1] + " of " + b[2] + " " + b[3] + " at " + url);
        }
        System.out.println("BundleServer listening on " + server.getBaseUrl());
        Thread.currentThread().join();
    }
}
