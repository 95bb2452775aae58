// Stand-in for the maker's HTTP backend (the hosts in api.ApiUrls): a plain server on 127.0.0.1 that
// answers the app's paths in the shapes their callers parse.
package stub.server;

import com.fenvero.gnsmrz.api.ApiUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer implements HttpHandler {
    private static final String OK = "\"code\":\"0\",\"msg\":\"成功\"";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final int updateVersion;
    private final String updatePath;
    private final String countries;
    /** Each POST as it arrived: its path, a space and its form fields, e.g. "/app/external/login {channel=11, param=..}". */
    public final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

    private BackendServer(int port, int updateVersion) throws IOException {
        this.updateVersion = updateVersion;
        this.updatePath = URI.create(ApiUrls.updateJsonUrl).getPath();
        this.countries = readCountries();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(pool);
    }

    public static BackendServer start(int port, int updateVersion) {
        try {
            BackendServer backend = new BackendServer(port, updateVersion);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("后台替身启动失败：" + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * Points every public static String of ApiUrls at baseUrl: scheme and host are replaced, the path
     * stays; serverIp becomes 127.0.0.1.
     */
    public static void pointApiUrlsAt(String baseUrl) {
        try {
            for (Field field : ApiUrls.class.getFields()) {
                if (field.getType() != String.class || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (field.getName().equals("serverIp")) {
                    field.set(null, "127.0.0.1");
                    continue;
                }
                String url = (String) field.get(null);
                int hostStart = url.indexOf("://");
                if (hostStart < 0) {
                    continue;
                }
                int pathStart = url.indexOf('/', hostStart + 3);
                field.set(null, baseUrl + (pathStart < 0 ? "" : url.substring(pathStart)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = readForm(exchange.getRequestBody());
                posts.add(path + " " + form);
                send(exchange, "application/json;charset=UTF-8", answerPost(path, form).getBytes("UTF-8"));
            } else if (path.equals(updatePath)) {
                String update = "{" + OK + ",\"data\":{\"version\":" + updateVersion
                        + ",\"url\":\"" + baseUrl() + "/download/app.apk\""
                        + ",\"description\":\"<p>修复已知问题，提升使用体验。</p>\",\"must\":\"0\"}}";
                send(exchange, "application/json;charset=UTF-8", update.getBytes("UTF-8"));
            } else if (path.equals("/download/app.apk")) {
                byte[] apk = new byte[4096];
                apk[0] = 'P';
                apk[1] = 'K';
                send(exchange, "application/vnd.android.package-archive", apk);
            } else {
                String text = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                String page = "<html><head><meta charset=\"utf-8\"><title>网证</title></head><body><p>" + text + "</p></body></html>";
                send(exchange, "text/html;charset=UTF-8", page.getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    private String answerPost(String path, Map<String, String> form) {
        if (path.endsWith("/jlwz_app_inter/country")) {
            return "{" + OK + ",\"data\":" + countries + "}";
        }
        boolean complete = path.endsWith("/external/password/updatePwd")
                ? !isEmpty(form.get("info")) && !isEmpty(form.get("password"))
                : !isEmpty(form.get("param"));
        if (!complete) {
            return "{\"code\":\"1\",\"msg\":\"参数错误\"}";
        }
        if (path.endsWith("/external/login") || path.endsWith("/external/number/login")
                || path.endsWith("/external/loginByPhone") || path.endsWith("/external/checkBaseFace")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            return "{" + OK + ",\"data\":{\"token\":\"" + token + "\",\"info\":\"info" + token + "\"}}";
        }
        if (path.endsWith("/jlwz_app_inter/checkcard") || path.endsWith("/external/verificationState")) {
            return "{" + OK + ",\"data\":\"张三\"}";
        }
        if (path.endsWith("/external/identityAuth")) {
            return "{\"code\":\"0\",\"msg\":\"用户已经存在\"}";
        }
        return "{" + OK + "}";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(in), "UTF-8");
        for (String pair : body.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(name, value);
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readCountries() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/stub/server/countries.json");
        if (in == null) {
            throw new IOException("缺少 /stub/server/countries.json");
        }
        StringBuilder json = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.trim().startsWith("//")) {
                json.append(line.trim());
            }
        }
        reader.close();
        return json.toString();
    }

    /**
     * By hand: [backendPort [registerPort [updateVersion]]], defaults 8080, 8060 and 18.
     */
    public static void main(String[] args) {
        int backendPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int registerPort = args.length > 1 ? Integer.parseInt(args[1]) : 8060;
        int version = args.length > 2 ? Integer.parseInt(args[2]) : 18;
        BackendServer backend = start(backendPort, version);
        RegisterServer.start(registerPort);
        System.out.println(backend.baseUrl());
        System.out.println("注册服务端口：" + registerPort);
    }
}
