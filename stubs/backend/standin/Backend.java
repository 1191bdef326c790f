/*
 * Stand-in for the SDK's backend (the maker's server, which can't be had), on the JDK's HTTP server, for the
 * tests and the start command. It does the work it can for real: it reads the form fields and the multipart
 * file, stores each upload under its folder and answers the stored file's path and a code made from its bytes,
 * and refuses (code 1099) a request that carries no token. Recognition (plate, dashboard readings, the pump
 * check) and reverse geocoding are what no served package does here: it answers them from the answers the run
 * gives it (a properties file, or answers.setProperty in a test), never from values of its own:
 *   plate=<the recognised plate>   odo=<reading>   adblue=<reading>   pump=<validationResults, "0" passes>
 *   address=<the address of any coordinates>
 * Run: java standin.Backend <port> [answers.properties] [upload folder]
 */
package standin;

import com.alibaba.fastjson2.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Backend {
    public final Properties answers = new Properties();
    /**
     * Each request's path, headers' token and form fields, in arrival order.
     */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    public final Path folder;
    private final HttpServer server;

    public Backend(int port, Path folder) throws IOException {
        this.folder = Files.createDirectories(folder);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Integer.parseInt(args[0]), Paths.get(args.length > 2 ? args[2] : "target/backend-uploads"));
        if (args.length > 1) {
            try (InputStream in = new FileInputStream(args[1])) {
                backend.answers.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        backend.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = read(exchange, fields);
        String token = exchange.getRequestHeaders().getFirst("token");
        Map<String, String> request = new LinkedHashMap<>(fields);
        request.put("path", path);
        request.put("token", token);
        requests.add(request);

        Map<String, Object> answer = new LinkedHashMap<>();
        if (token == null || token.isEmpty()) {
            answer.put("code", "1099");
            answer.put("msg", "登录已失效，请重新登录");
        } else {
            Object data = answer(path, file);
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer.put("code", "200");
            answer.put("msg", "成功");
            answer.put("data", data);
        }
        byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, byte[] file) throws IOException {
        if (path.equals("third/gaode/getNameByGaoDeLatLon")) {
            return Collections.singletonMap("address", answers.getProperty("address"));
        }
        if (file == null) {
            return null;
        }
        Map<String, Object> stored = store(file);
        switch (path) {
            case "file/file/upload":
                return stored;
            case "file/file/cheerUpPictureUploadVersion3":
                stored.put("validationResults", answers.getProperty("pump"));
                return stored;
            case "file/file/dashboardUpload":
                stored.put("odo", answers.getProperty("odo"));
                stored.put("adblue", answers.getProperty("adblue"));
                return stored;
            case "file/file/cheerUpLicensePictureUpload":
                stored.put("licensePlateNumber", answers.getProperty("plate"));
                return Collections.singletonList(stored);
            default:
                return null;
        }
    }

    /**
     * Keeps the file under the hex of its SHA-256's first 8 bytes.
     */
    private Map<String, Object> store(byte[] file) throws IOException {
        String code;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(file);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            code = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        Files.write(folder.resolve(code + ".jpg"), file);
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("filePath", "/files/" + code + ".jpg");
        stored.put("fileCode", code);
        return stored;
    }

    /**
     * Reads url-encoded or multipart form fields into fields; returns the multipart file's bytes, if any.
     */
    private static byte[] read(HttpExchange exchange, Map<String, String> fields) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        byte[] body = buffer.toByteArray();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return null;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int partStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                file = content;
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
