/*
 * Serves HTTP on the loopback address, and handle sends each request by its raw path to packZip
 * (/packs/...), token, config or gateway, replying 404 when the chosen method returns null and 500
 * with the exception text when it throws. The token call stores a random token and its expiry
 * under the app_key query value, and liveToken reads them back, so calls need this order: token
 * first, then config (signed with that live token and checked against an MD5 of appId, appVersion
 * and udid), then gateway calls signed with a secret that config handed out. After revokeTokens,
 * gateway calls get the invalid-token reply until the token call runs again. A pack's version is a
 * hex CRC32 over its sorted file names and contents, and the zip URL carries that version, so any
 * edit to a pack folder changes its list entry and makes the old zip name answer 404.
 */
package com.wellebex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the Light mobile gateway, which can't be had: the token and config calls, the gateways of the config
 * (offline pack list and single pack, upload, download of uploaded files; any other path is answered with what it
 * received) and the offline pack zips, each built from a folder of text files under DATA_DIR/packs (pack.properties
 * holds its type, network, update_strategy and jsapi_permission; its version is a checksum of the files).
 * It checks each request's signature as LightRequestHelper.getSignatureUrl makes it, answers gateway calls with the
 * invalid-token code while the app holds no live token, and encrypts the token as EncryptUtils.decrypt reads it.
 * No licence ships, so the app key is empty. Run: LightGatewayStub PORT [DATA_DIR [STORE_DIR]]
 */
public class LightGatewayStub {
    static final String TOKEN_PATH = "/ltapp/config/v1/api/token";
    static final String CONFIG_PATH = "/ltapp/config/v1/cfc/get_config";
    static final String GSV = "/v1";
    static final String SUCC = "10000";
    static final String INVALID_TOKEN = "10001";
    static final long TOKEN_LIFE_SECONDS = 7200;
    private final String appKey = "";
    private final HttpServer server;
    private final File packsDir;
    private final File storeDir;
    private final JsonObject config;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();
    /** Names of the pack zips served, in order. */
    public final List<String> servedPacks = new CopyOnWriteArrayList<>();

    public LightGatewayStub(int port, File dataDir, File storeDir) throws IOException {
        this.packsDir = new File(dataDir, "packs");
        this.storeDir = storeDir;
        config = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "config.json").toPath()), UTF_8)).getAsJsonObject();
        storeDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 1 ? args[1] : "stubs/light");
        File store = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("light-store").toFile();
        System.out.println("Light gateway stand-in on " + new LightGatewayStub(Integer.parseInt(args[0]), data, store).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Ends every token, as when they expire on the server. */
    public void revokeTokens() {
        tokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] bytes = readAll(exchange.getRequestBody());
            String body = new String(bytes, UTF_8);
            boolean json = "application/json".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Object reply;
            if (path.startsWith("/packs/")) {
                reply = packZip(path.substring("/packs/".length()));
            } else if (path.equals(TOKEN_PATH)) {
                reply = token(exchange, json ? body : null, query);
            } else if (path.equals(CONFIG_PATH)) {
                reply = config(exchange, body, query);
            } else {
                reply = gateway(exchange, path, json ? body : null, query, bytes);
            }
            send(exchange, reply == null ? 404 : 200, reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(UTF_8));
        }
    }

    private JsonObject token(HttpExchange exchange, String json, Map<String, String> query) throws Exception {
        if (!signed(exchange, json, appKey)) {
            return refused("signature mismatch");
        }
        String appId = query.get("app_key");
        String token = UUID.randomUUID().toString();
        tokens.put(appId, token);
        expiries.put(appId, System.currentTimeMillis() + TOKEN_LIFE_SECONDS * 1000);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((appKey + "0000000000000000").substring(0, 16).getBytes(UTF_8), "AES"));
        JsonObject data = new JsonObject();
        data.addProperty("token", Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(UTF_8))));
        data.addProperty("expireIn", TOKEN_LIFE_SECONDS);
        return withData(data);
    }

    private JsonObject config(HttpExchange exchange, String body, Map<String, String> query) throws Exception {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        String appId = params.get("appId").getAsString();
        String appKey = md5(appId + "-" + params.get("appVersion").getAsString() + "-" + params.get("udid").getAsString());
        if (!appKey.equals(query.get("app_key")) || !signed(exchange, body, liveToken(appId))) {
            return refused("signature mismatch");
        }
        JsonObject asgw = new JsonObject();
        for (Map.Entry<String, JsonElement> gateway : config.getAsJsonObject("gateways").entrySet()) {
            JsonObject bean = new JsonObject();
            bean.addProperty("server", url() + "/" + gateway.getKey());
            bean.addProperty("gsv", GSV);
            bean.addProperty("appsecret", gateway.getValue().getAsString());
            asgw.add(gateway.getKey(), bean);
        }
        JsonObject data = new JsonObject();
        data.add("asgw", asgw);
        data.add("h5list", config.get("h5list"));
        data.add("runconf", config.get("runconf"));
        return withData(data);
    }

    /** Path /GATEWAY/v1/API, signed with the gateway's secret. */
    private Object gateway(HttpExchange exchange, String path, String json, Map<String, String> query, byte[] body) throws Exception {
        String[] parts = path.split("/", 3);
        JsonElement secret = parts.length < 3 ? null : config.getAsJsonObject("gateways").get(parts[1]);
        if (secret == null || !parts[2].startsWith(GSV.substring(1) + "/")) {
            return null;
        }
        if (!signed(exchange, json, secret.getAsString())) {
            return refused("signature mismatch");
        }
        if (liveToken(query.get("app_key")) == null) {
            return withData(result(INVALID_TOKEN, "token invalid"));
        }
        String api = parts[2].substring(GSV.length() - 1);
        JsonObject params = json != null ? JsonParser.parseString(json).getAsJsonObject() : new JsonObject();
        query.forEach((key, value) -> {
            if (!Arrays.asList("SignatureNonce", "SignatureVersion", "TimeStamp", "app_key", "Signature").contains(key)) {
                params.addProperty(key, value);
            }
        });
        JsonObject reply = new JsonObject();
        if (api.equals("/build/apppkg/list")) {
            JsonArray packs = new JsonArray();
            for (File dir : packDirs()) {
                packs.add(packEntry(dir));
            }
            reply.add("data", packs);
        } else if (api.equals("/build/apppkg")) {
            JsonObject packs = new JsonObject();
            for (File dir : packDirs()) {
                if ((dir.getName() + ".vhost.light.com").equals(params.get("virtualDomain").getAsString())) {
                    packs.add(dir.getName(), packEntry(dir));
                }
            }
            reply.add("data", packs);
        } else if (api.equals("/file/light/image")) {
            String name = new File(params.get("fileName").getAsString()).getName();
            Files.write(new File(storeDir, name).toPath(), body);
            JsonObject data = result(SUCC, "");
            data.addProperty("url", url() + "/" + parts[1] + GSV + "/files/" + name);
            reply.add("data", data);
        } else if (api.startsWith("/files/")) {
            File file = new File(storeDir, new File(api).getName());
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } else {
            JsonObject data = result(SUCC, "");
            data.addProperty("method", exchange.getRequestMethod());
            data.addProperty("path", path);
            data.add("params", params);
            reply.add("data", data);
        }
        return reply;
    }

    private File[] packDirs() {
        File[] dirs = packsDir.listFiles(File::isDirectory);
        dirs = dirs == null ? new File[0] : dirs;
        Arrays.sort(dirs);
        return dirs;
    }

    private File[] packFiles(File dir) {
        File[] files = dir.listFiles(file -> file.isFile() && !file.getName().equals("pack.properties"));
        Arrays.sort(files);
        return files;
    }

    private String version(File dir) throws IOException {
        CRC32 crc = new CRC32();
        for (File file : packFiles(dir)) {
            crc.update(file.getName().getBytes(UTF_8));
            crc.update(Files.readAllBytes(file.toPath()));
        }
        return Long.toHexString(crc.getValue());
    }

    private JsonObject packEntry(File dir) throws IOException {
        Properties properties = new Properties();
        properties.load(new StringReader(new String(Files.readAllBytes(new File(dir, "pack.properties").toPath()), UTF_8)));
        String version = version(dir);
        JsonObject entry = new JsonObject();
        entry.addProperty("url", url() + "/packs/" + dir.getName() + "-" + version + ".zip");
        entry.addProperty("version", version);
        entry.addProperty("network", properties.getProperty("network", "wifi,wwan"));
        entry.addProperty("type", properties.getProperty("type", "1"));
        entry.addProperty("virtualDomain", dir.getName() + ".vhost.light.com");
        entry.addProperty("failbackUrl", properties.getProperty("failbackUrl", ""));
        entry.addProperty("h5AppId", dir.getName());
        entry.addProperty("update_strategy", properties.getProperty("update_strategy", "0"));
        JsonArray permissions = new JsonArray();
        for (String permission : properties.getProperty("jsapi_permission", "").split(",")) {
            if (!permission.isEmpty()) {
                permissions.add(permission);
            }
        }
        entry.add("jsapi_permission", permissions);
        return entry;
    }

    /** NAME-VERSION.zip of the pack folder NAME, while VERSION is its current version. */
    private byte[] packZip(String zipName) throws IOException {
        int dash = zipName.lastIndexOf('-');
        File dir = dash < 0 ? null : new File(packsDir, new File(zipName.substring(0, dash)).getName());
        if (dir == null || !dir.isDirectory() || !zipName.equals(dir.getName() + "-" + version(dir) + ".zip")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : packFiles(dir)) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        servedPacks.add(zipName);
        return bytes.toByteArray();
    }

    private String liveToken(String appId) {
        Long expiry = appId == null ? null : expiries.get(appId);
        return expiry != null && expiry > System.currentTimeMillis() ? tokens.get(appId) : null;
    }

    /** HMAC-SHA1 (hex) of METHOD&pe(path)&[json&]query, its & and = escaped, keyed with secret + "&". */
    private static boolean signed(HttpExchange exchange, String json, String secret) throws Exception {
        String raw = exchange.getRequestURI().getRawQuery();
        int at = raw == null ? -1 : raw.lastIndexOf("&Signature=");
        if (at < 0 || secret == null) {
            return false;
        }
        String method = exchange.getRequestMethod();
        String content = method + "&" + percentEncode(exchange.getRequestURI().getRawPath()) + "&"
                + (method.equals("POST") && json != null ? json + "&" : "")
                + raw.substring(0, at).replace("&", "%26").replace("=", "%3D");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((secret + "&").getBytes(UTF_8), "HmacSHA1"));
        return String.format("%040x", new BigInteger(1, mac.doFinal(content.getBytes(UTF_8)))).equals(raw.substring(at + "&Signature=".length()));
    }

    private static String percentEncode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static JsonObject result(String errNo, String errInfo) {
        JsonObject result = new JsonObject();
        result.addProperty("err_no", errNo);
        result.addProperty("err_info", errInfo);
        return result;
    }

    private static JsonObject withData(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** A refusal carries no data. */
    private static JsonObject refused(String why) {
        return result("-1", why);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
