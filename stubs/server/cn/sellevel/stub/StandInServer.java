/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on the JDK's own
 * com.sun.net.httpserver. It keeps its state in memory, seeded from stubs/server/seed.txt, and
 * computes every reply from that state and the request, in the form that IHealthClient reads:
 * {"code":0,"data":...}, {"code":-1,"msg":"..."} for a refusal, {"code":401,...} for an unknown token.
 * Run alone from the project's root: java stubs/server/cn/sellevel/stub/StandInServer.java [port]
 */
package cn.sellevel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class StandInServer {
    private static final String API = "/mysdapi/mobileapi/";

    /** username -> id, username, password, mobile, realName, photoPath, token */
    private final Map<String, String[]> users = new HashMap<>();
    /** owner user id, id, name, photoPath, groupName, mobile */
    private final List<String[]> family = new ArrayList<>();
    /** packageID, residentID, name, content, imgUrl */
    private final List<String[]> packs = new ArrayList<>();
    /** versionCode, versionName, download path */
    private String[] version;
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private StandInServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/server/seed.txt"))) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            String[] record = java.util.Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "user": users.put(record[1], record); break;
                case "family": family.add(record); break;
                case "pack": packs.add(record); break;
                default: version = record;
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API, this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        String[] user = users.values().stream().filter(u -> u[6].equals(token)).findFirst().orElse(null);
        String path = exchange.getRequestURI().getPath().substring(API.length());
        String reply;
        switch (path) {
            case "person/checkCode":
                reply = p.getOrDefault("phone", "").matches("\\d{11}")
                        ? ok("{\"code\":" + q(String.format("%06d", random.nextInt(1000000))) + "}")
                        : refuse("手机号不合法");
                break;
            case "person/register":
                if (users.containsKey(p.get("username"))) {
                    reply = refuse("用户名已存在");
                } else {
                    String newToken = UUID.randomUUID().toString().replace("-", "");
                    users.put(p.get("username"), new String[] {String.valueOf(100 + users.size()),
                            p.get("username"), p.get("password"), p.get("phone"), "", "", newToken});
                    reply = ok(q(newToken));
                }
                break;
            case "person/info":
                reply = user == null ? expired() : ok("{\"id\":" + user[0] + ",\"username\":" + q(user[1])
                        + ",\"mobile\":" + q(user[3]) + ",\"realName\":" + q(user[4]) + ",\"photoPath\":" + q(user[5]) + "}");
                break;
            case "person/resetPassword":
                String[] target = users.get(p.get("username"));
                if (target == null) {
                    reply = refuse("用户不存在");
                } else {
                    target[2] = p.get("password");
                    reply = ok(q("1"));
                }
                break;
            case "person/family":
                reply = user == null ? expired() : ok(family.stream().filter(f -> f[0].equals(user[0]))
                        .map(f -> "{\"id\":" + f[1] + ",\"name\":" + q(f[2]) + ",\"photoPath\":" + q(f[3])
                                + ",\"groupName\":" + q(f[4]) + ",\"mobile\":" + q(f[5]) + "}")
                        .collect(Collectors.joining(",", "[", "]")));
                break;
            case "user/servicePackDetail":
                reply = ok(packs.stream().filter(d -> d[0].equals(p.get("packageID")) && d[1].equals(p.get("residentID")))
                        .map(d -> "{\"name\":" + q(d[2]) + ",\"content\":" + q(d[3]) + ",\"imgUrl\":" + q(d[4]) + "}")
                        .collect(Collectors.joining(",", "{\"list\":[", "]}")));
                break;
            case "version/latest":
                reply = ok("{\"versionCode\":" + version[0] + ",\"versionName\":" + q(version[1]) + ",\"url\":"
                        + q("http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + version[2]) + "}");
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String ok(String data) {
        return "{\"code\":0,\"data\":" + data + "}";
    }

    private static String refuse(String msg) {
        return "{\"code\":-1,\"msg\":" + q(msg) + "}";
    }

    private static String expired() {
        return "{\"code\":401,\"msg\":" + q("登录已过期") + "}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
