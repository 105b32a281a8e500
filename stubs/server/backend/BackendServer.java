/*
 * BackendServer: a stand-in for the car-transport firm's backend (the real one can't be had), for
 * runs and tests of the drivers' app. It serves every call the app makes (see shared/server-api.md),
 * computing each answer from its in-memory state (seeded from stubs/backend-data.json) and the request.
 * The app is pointed at it as an HTTPS proxy: a CONNECT is answered and its connection joined to a TLS
 * server with a self-signed certificate for the app's hosts (made by the JDK's keytool at start; callers
 * trust keyStore()), where a request is served by its path whatever host it names.
 * Picture GETs of stored upload paths return the stored bytes.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] APP_USER = {"did", "mobile", "dname", "photo", "condition",
            "companyName", "reserveTelephone", "password"};
    private static final String[] COURSE = {"tno", "carNo", "startCity", "desCity", "startTime", "desTime",
            "realStartTime", "realDesTime", "positions", "positionsOffline", "status"};
    private static final String[] HOME_COURSE = {"tno", "carNo", "carId", "startCity", "desCity", "positions",
            "positionsOffline", "carTotalNo", "leftPositions", "startTime", "desTime", "realStartTime",
            "realDesTime", "status"};
    private static final String[] TICKET = {"billNo", "entrustNo", "car", "fromPlace", "destPlace",
            "senderAddress", "senderMobile", "receiver", "receiverMobile", "receiverCompany", "receiverAddress",
            "receiverCard", "uid", "status", "checkStatus", "carCondition", "carLift", "carRun", "carDelivery",
            "code", "deliveryTime"};
    private static final String[] VIN = {"autono", "autonoId", "status"};
    private static final String[] HANDLE_INFO = {"gcarReport", "gcarCondition", "gremark", "dcarReport",
            "dcarCondition", "dremark"};
    private static final String CODE_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /** The hosts the app's requests and pictures name. */
    private static final String HOSTS = "dns:app.transport-service.example,dns:picture.transport-service.example,"
            + "dns:app.driver-service.example,dns:picture.driver-service.example,dns:app.transport-host.example,"
            + "dns:app.driver-portal.example,dns:app.transport.example,dns:picture.transport.example,dns:api.carhaul.example";
    private static final char[] STORE_PASSWORD = "backend".toCharArray();

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final File keyStore;
    private final File dataFile;
    private final JsonObject data;
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private int uploadCount = 0;
    private volatile boolean down;

    private BackendServer(HttpsServer server, ServerSocket proxy, File keyStore, File dataFile) throws IOException {
        this.server = server;
        this.proxy = proxy;
        this.keyStore = keyStore;
        this.dataFile = dataFile;
        this.data = read(dataFile);
        fill();
    }

    private static JsonObject read(File dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private void fill() throws IOException {
        for (String list : new String[]{"drivers", "transports", "orders", "cars", "messages", "suggestions",
                "positions", "uploads"}) {
            if (!data.has(list)) data.add(list, new JsonArray());
        }
        for (String map : new String[]{"picCodes", "smsCodes"}) {
            if (!data.has(map)) data.add(map, new JsonObject());
        }
        seedPictures(data);
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        File keyStore = new File(Files.createTempDirectory("backend").toFile(), "backend.p12");
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore)));
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final BackendServer b = new BackendServer(https, proxy, keyStore, dataFile);
        https.createContext("/", b::handle);
        https.start();
        Thread accept = new Thread(b::accept, "backend-proxy");
        accept.setDaemon(true);
        accept.start();
        return b;
    }

    /** A new key and self-signed certificate for the app's hosts, in a PKCS12 file. */
    private static SSLContext tls(File keyStore) throws IOException {
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=backend", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            String out = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT on the proxy port and joins its connection to the TLS server. */
    private void accept() {
        while (!proxy.isClosed()) {
            try {
                final Socket client = proxy.accept();
                new Thread(() -> tunnel(client), "backend-tunnel").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket tls = new Socket(InetAddress.getByName("127.0.0.1"),
                server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int last = 0;
            for (int b = in.read(); b >= 0 && !(b == '\n' && last == '\n'); b = in.read()) {
                if (b != '\r') last = b; // the request head ends with an empty line
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> pipe(c, tls), "backend-tunnel-up");
            up.start();
            pipe(tls, c);
            up.join();
        } catch (IOException | InterruptedException e) {
            // the app closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    /** While down, every call is answered 503, so the app's request fails. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Puts the state back to the data file's, so that each test starts from it. */
    public synchronized void reset() throws IOException {
        down = false;
        for (String key : new ArrayList<String>(data.keySet())) data.remove(key);
        for (Map.Entry<String, JsonElement> e : read(dataFile).entrySet()) data.add(e.getKey(), e.getValue());
        fill();
    }

    /** The proxy port. */
    public int port() {
        return proxy.getLocalPort();
    }

    /** The PKCS12 file (password "backend") whose certificate the app is to trust. */
    public File keyStore() {
        return keyStore;
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /** The live in-memory state (what tests look at). */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File file = new File(args.length > 1 ? args[1] : "stubs/backend-data.json");
        BackendServer b = start(port, file);
        System.out.println(b.port());
        System.err.println("BackendServer on 127.0.0.1:" + b.port() + " (data " + file + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (down) {
                send(ex, 503, "text/plain; charset=UTF-8", "down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] img;
                synchronized (this) {
                    img = pictures.get(path);
                }
                if (img == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/jpeg", img);
                }
                return;
            }
            Map<String, String> p = new HashMap<String, String>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(contentType, body, p, files);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), p);
            }
            JsonObject answer;
            synchronized (this) {
                answer = dispatch(path, p, files, ex.getRequestHeaders());
            }
            int status = answer == null ? 404 : 200;
            if (answer == null) answer = fail("接口不存在");
            send(ex, status, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8",
                    GSON.toJson(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body by its boundary: every part's bytes into files, text parts also into p. */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> p,
                                       Map<String, byte[]> files) {
        String boundary = null;
        for (String s : contentType.split(";")) {
            s = s.trim();
            if (s.toLowerCase().startsWith("boundary=")) boundary = s.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // the CRLF before the next delimiter
            if (contentEnd < contentStart) contentEnd = contentStart;
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerParam(headers, "name");
            if (name != null) {
                files.put(name, content);
                if (headerParam(headers, "filename") == null) p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String s : line.split(";")) {
                s = s.trim();
                if (s.startsWith(key + "=")) return s.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- calls

    private JsonObject dispatch(String path, Map<String, String> p, Map<String, byte[]> files, Headers headers) {
        switch (path) {
            case "/driver/login": return login(p);
            case "/driver/quicktlogin": return quickLogin(p, headers);
            case "/common/getcode": return getCode();
            case "/driver/valicode": return valiCode(p);
            case "/driver/getvalidcode": return getValidCode(p);
            case "/v2_0/driver/checkdriver": return checkDriver(p);
            case "/driver/updatepassword": return updatePassword(p);
            case "/driver/updatedriver": return updateDriver(p);
            case "/common/uploadimg": return uploadImg(p, files);
            case "/v2_0/driver/home": return home(p);
            case "/v2_0/driver/refreshhome": return refreshHome(p);
            case "/v2_0/driver/refreshposition": return refreshPosition(p);
            case "/v2_0/driver/updateposition": return updatePosition(p);
            case "/transport/updatetransportstatus": return updateTransportStatus(p);
            case "/v2_0/driver/work": return work(p);
            case "/v2_0/driver/mytransports": return myTransports(p);
            case "/v2_0/driver/transportorders": return transportOrders(p);
            case "/v2_0/driver/transreport": return transReport(p);
            case "/v2_0/driver/orderinfo": return orderInfo(p);
            case "/v2_0/autono/transautonolist": return transAutonoList(p);
            case "/v2_0/autono/autonoinfo": return autonoInfo(p);
            case "/v2_0/autono/putauto": return putAuto(p);
            case "/v2_0/autono/deliveryauto": return deliveryAuto(p);
            case "/v2_0/autono/checkauto": return checkAuto(p);
            case "/user/querymessagelist": return messageList(p);
            case "/user/suggest": return suggest(p);
            case "/transposition/addtransposition": return addPosition(p);
            default: return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject d = find("drivers", "mobile", p.get("mobile"));
        if (d == null) return fail("该手机号未注册");
        if (!str(d, "password").equals(nz(p.get("password")))) return fail("密码错误");
        return ok(pick(d, APP_USER));
    }

    private JsonObject quickLogin(Map<String, String> p, Headers headers) {
        JsonObject d = find("drivers", "mobile", p.get("mobile"));
        if (d == null) return fail("该手机号未注册");
        if (headers.getFirst("device") != null) d.addProperty("device", headers.getFirst("device"));
        if (headers.getFirst("type") != null) d.addProperty("deviceType", headers.getFirst("type"));
        return ok(pick(d, APP_USER));
    }

    private JsonObject getCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        String key = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(random.nextInt());
        data.getAsJsonObject("picCodes").addProperty(key, code.toString());
        JsonObject res = new JsonObject();
        res.addProperty("code", code.toString());
        res.addProperty("key", key);
        return ok(res);
    }

    private boolean picCodeMatches(Map<String, String> p) {
        JsonObject codes = data.getAsJsonObject("picCodes");
        String key = p.get("key");
        return key != null && codes.has(key) && codes.get(key).getAsString().equals(nz(p.get("code")));
    }

    private JsonObject valiCode(Map<String, String> p) {
        return picCodeMatches(p) ? ok("") : fail("验证码错误");
    }

    private JsonObject getValidCode(Map<String, String> p) {
        if (!picCodeMatches(p)) {
            JsonObject r = fail("图片验证码已失效");
            r.addProperty("returnCode", "F001110013");
            return r;
        }
        if (find("drivers", "mobile", p.get("mobile")) == null) return fail("该手机号未注册");
        String sms = String.format("%06d", random.nextInt(1000000));
        data.getAsJsonObject("smsCodes").addProperty(p.get("mobile"), sms);
        return ok(sms);
    }

    private JsonObject checkDriver(Map<String, String> p) {
        return find("drivers", "mobile", p.get("mobile")) != null ? ok("") : fail("该手机号未注册");
    }

    private JsonObject updatePassword(Map<String, String> p) {
        JsonObject d = find("drivers", "mobile", p.get("mobile"));
        if (d == null) return fail("该手机号未注册");
        if (empty(p.get("newPassword"))) return fail("新密码不能为空");
        if (p.containsKey("oldPassword") && !str(d, "password").equals(p.get("oldPassword"))) {
            return fail("原密码错误");
        }
        d.addProperty("password", p.get("newPassword"));
        return ok("");
    }

    private JsonObject updateDriver(Map<String, String> p) {
        JsonObject d = find("drivers", "did", p.get("did"));
        if (d == null) return fail("司机不存在");
        if (p.containsKey("photo")) d.addProperty("photo", p.get("photo"));
        if (p.containsKey("reserveTelephone")) d.addProperty("reserveTelephone", p.get("reserveTelephone"));
        return ok(pick(d, APP_USER));
    }

    private JsonObject uploadImg(Map<String, String> p, Map<String, byte[]> files) {
        byte[] bytes = files.get("file");
        if (bytes == null || bytes.length == 0) return fail("请选择要上传的图片");
        String path;
        do {
            path = "/upload/" + (++uploadCount) + ".jpg";
        } while (pictures.containsKey(path));
        pictures.put(path, bytes);
        JsonObject u = new JsonObject();
        u.addProperty("path", path);
        u.addProperty("type", nz(p.get("type")));
        u.addProperty("imgBelong", nz(p.get("imgBelong")));
        u.addProperty("size", bytes.length);
        data.getAsJsonArray("uploads").add(u);
        return ok(path);
    }

    private JsonObject home(Map<String, String> p) {
        JsonObject run = null;
        for (JsonObject t : all("transports")) {
            if (!str(t, "did").equals(nz(p.get("did")))) continue;
            if (str(t, "status").equals("2")) { run = t; break; }
            if (run == null && str(t, "status").equals("1")) run = t;
        }
        if (run == null) return fail("暂无运程");
        return ok(homeCourse(run, p.get("city")));
    }

    private JsonObject refreshHome(Map<String, String> p) {
        JsonObject run = find("transports", "tno", p.get("tno"));
        if (run == null) return fail("运程不存在");
        return ok(homeCourse(run, p.get("city")));
    }

    private JsonObject homeCourse(JsonObject run, String city) {
        JsonObject h = pick(run, HOME_COURSE);
        int c = 0, d = 0, realC = 0, realD = 0;
        for (JsonObject o : ordersOf(str(run, "tno"))) {
            for (JsonObject car : carsOf(str(o, "billNo"))) {
                String s = str(car, "status");
                if (s.equals("2")) {
                    realC++;
                    if (empty(city) || city.equals(str(o, "fromCityCode"))) c++;
                } else if (s.equals("3")) {
                    realD++;
                    if (empty(city) || city.equals(str(o, "destCityCode"))) d++;
                }
            }
        }
        h.addProperty("ccount", String.valueOf(c));
        h.addProperty("dcount", String.valueOf(d));
        h.addProperty("realCcount", String.valueOf(realC));
        h.addProperty("realDcount", String.valueOf(realD));
        return h;
    }

    private JsonObject refreshPosition(Map<String, String> p) {
        JsonObject run = find("transports", "tno", p.get("tno"));
        if (run == null) return fail("运程不存在");
        JsonObject res = pick(run, new String[]{"positions", "positionsOffline", "carTotalNo", "leftPositions"});
        res.addProperty("maxPosition", str(run, "positions"));
        return ok(res);
    }

    private JsonObject updatePosition(Map<String, String> p) {
        JsonObject run = find("transports", "tno", p.get("tno"));
        if (run == null) return fail("运程不存在");
        String left = p.get("leftPositions");
        if (left != null) {
            int n, max;
            try {
                n = Integer.parseInt(left.trim());
                max = Integer.parseInt(p.containsKey("positions") ? p.get("positions").trim() : str(run, "positions"));
            } catch (NumberFormatException e) {
                return fail("仓位数量不正确");
            }
            if (n < 0 || n > max) return fail("仓位数量不正确");
        }
        for (String k : new String[]{"positions", "carTotalNo", "leftPositions"}) {
            if (p.containsKey(k)) run.addProperty(k, p.get(k).trim());
        }
        return ok("");
    }

    private JsonObject updateTransportStatus(Map<String, String> p) {
        JsonObject run = find("transports", "tno", p.get("tno"));
        if (run == null) return fail("运程不存在");
        String status = nz(p.get("status"));
        if (!status.equals("2") && !status.equals("3")) return fail("运程状态不正确");
        String now = LocalDateTime.now().format(TIME);
        if (status.equals("2")) run.addProperty("realStartTime", now);
        if (status.equals("3")) run.addProperty("realDesTime", now);
        run.addProperty("status", status);
        return ok("");
    }

    private JsonObject work(Map<String, String> p) {
        JsonObject d = find("drivers", "did", p.get("did"));
        if (d == null) return fail("司机不存在");
        String condition = nz(p.get("condition"));
        if (!condition.equals("work") && !condition.equals("rest")) return fail("状态不正确");
        d.addProperty("condition", condition);
        return ok("");
    }

    private JsonObject myTransports(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject t : all("transports")) {
            if (str(t, "did").equals(nz(p.get("did"))) && str(t, "status").equals(nz(p.get("status")))) {
                list.add(pick(t, COURSE));
            }
        }
        return ok(page(list, p));
    }

    private JsonObject transportOrders(Map<String, String> p) {
        String status = nz(p.get("status"));
        String city = p.get("city");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject o : ordersOf(nz(p.get("tno")))) {
            if (!str(o, "status").equals(status)) continue;
            if (!empty(city) && status.equals("2") && !city.equals(str(o, "fromCityCode"))) continue;
            if (!empty(city) && status.equals("4") && !city.equals(str(o, "destCityCode"))) continue;
            list.add(ticket(o));
        }
        return ok(page(list, p));
    }

    private JsonObject ticket(JsonObject o) {
        JsonObject t = pick(o, TICKET);
        t.addProperty("count", String.valueOf(carsOf(str(o, "billNo")).size()));
        return t;
    }

    private JsonObject transReport(Map<String, String> p) {
        if (find("transports", "tno", p.get("tno")) == null) return fail("运程不存在");
        boolean put = "put".equals(p.get("status"));
        if (!put && !"get".equals(p.get("status"))) return fail("参数错误");
        String city = p.get("city");
        int orders = 0, cars = 0, number = 0;
        for (JsonObject o : ordersOf(p.get("tno"))) {
            if (!empty(city) && !city.equals(str(o, put ? "fromCityCode" : "destCityCode"))) continue;
            orders++;
            for (JsonObject car : carsOf(str(o, "billNo"))) {
                cars++;
                String s = str(car, "status");
                if (put ? s.equals("2") : !s.equals("4")) number++;
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("orderCount", String.valueOf(orders));
        res.addProperty("carCount", String.valueOf(cars));
        res.addProperty("number", String.valueOf(number));
        return ok(res);
    }

    private JsonObject orderInfo(Map<String, String> p) {
        JsonObject o = find("orders", "billNo", p.get("orderNo"));
        if (o == null) return fail("订单不存在");
        JsonObject t = ticket(o);
        t.addProperty("sender", str(o, "sender"));
        t.addProperty("senderCompany", str(o, "senderCompany"));
        t.add("autonos", vins(str(o, "billNo")));
        return ok(t);
    }

    private JsonObject transAutonoList(Map<String, String> p) {
        JsonObject o = find("orders", "entrustNo", p.get("orderNo"));
        if (o == null) o = find("orders", "billNo", p.get("orderNo"));
        if (o == null) return fail("订单不存在");
        return ok(vins(str(o, "billNo")));
    }

    private JsonArray vins(String billNo) {
        JsonArray a = new JsonArray();
        for (JsonObject car : carsOf(billNo)) a.add(pick(car, VIN));
        return a;
    }

    private JsonObject autonoInfo(Map<String, String> p) {
        JsonObject car = find("cars", "autonoId", p.get("autonoId"));
        if (car == null) return fail("车辆不存在");
        return ok(pick(car, HANDLE_INFO));
    }

    private JsonObject putAuto(Map<String, String> p) {
        JsonObject car = find("cars", "autonoId", p.get("autonoId"));
        if (car == null) return fail("车辆不存在");
        if (!empty(p.get("billNo")) && !p.get("billNo").equals(str(car, "billNo"))) return fail("车辆不属于该订单");
        if (!str(car, "status").equals("2")) return fail("该车辆不是待提状态");
        if (empty(p.get("gcarReport"))) return fail("请上传提车单图片");
        car.addProperty("gcarReport", p.get("gcarReport"));
        car.addProperty("gcarCondition", nz(p.get("gcarCondition")));
        car.addProperty("gremark", nz(p.get("gremark")));
        car.addProperty("status", "3");
        JsonObject order = find("orders", "billNo", str(car, "billNo"));
        boolean allPicked = true;
        for (JsonObject c : carsOf(str(car, "billNo"))) {
            if (str(c, "status").compareTo("3") < 0) allPicked = false;
        }
        if (order != null && allPicked && str(order, "status").equals("2")) order.addProperty("status", "4");
        return ok("");
    }

    private JsonObject deliveryAuto(Map<String, String> p) {
        JsonObject car = find("cars", "autonoId", p.get("autonoId"));
        if (car == null) return fail("车辆不存在");
        if (!empty(p.get("billNo")) && !p.get("billNo").equals(str(car, "billNo"))) return fail("车辆不属于该订单");
        if (!str(car, "status").equals("3")) return fail("该车辆不是待交付状态");
        if (empty(p.get("dcarReport"))) return fail("请上传交车单图片");
        car.addProperty("dcarReport", p.get("dcarReport"));
        car.addProperty("dcarCondition", nz(p.get("dcarCondition")));
        car.addProperty("dremark", nz(p.get("dremark")));
        car.addProperty("status", "4");
        JsonObject order = find("orders", "billNo", str(car, "billNo"));
        boolean allDelivered = true;
        for (JsonObject c : carsOf(str(car, "billNo"))) {
            if (!str(c, "status").equals("4")) allDelivered = false;
        }
        if (order != null && allDelivered) order.addProperty("status", "5");
        return ok("");
    }

    private JsonObject checkAuto(Map<String, String> p) {
        JsonObject o = find("orders", "billNo", p.get("billNo"));
        if (o == null) return fail("订单不存在");
        if (empty(p.get("status"))) return fail("参数错误");
        o.addProperty("checkStatus", p.get("status"));
        return ok("");
    }

    private JsonObject messageList(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject m : all("messages")) {
            if (str(m, "uid").equals(nz(p.get("uid")))) list.add(pick(m, new String[]{"title", "content", "createTime"}));
        }
        return ok(page(list, p));
    }

    private JsonObject suggest(Map<String, String> p) {
        if (empty(p.get("desc"))) return fail("意见内容不能为空");
        JsonObject s = new JsonObject();
        for (String k : new String[]{"uid", "desc", "appversion", "system"}) s.addProperty(k, nz(p.get(k)));
        s.addProperty("createTime", LocalDateTime.now().format(TIME));
        data.getAsJsonArray("suggestions").add(s);
        return ok("");
    }

    private JsonObject addPosition(Map<String, String> p) {
        if (empty(p.get("mobile")) || empty(p.get("latitude")) || empty(p.get("longitude"))) return fail("参数错误");
        JsonObject s = new JsonObject();
        for (String k : new String[]{"mobile", "latitude", "longitude"}) s.addProperty(k, p.get(k));
        s.addProperty("createTime", LocalDateTime.now().format(TIME));
        data.getAsJsonArray("positions").add(s);
        return ok("");
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject answer(boolean ok, JsonElement res, String message) {
        JsonObject a = new JsonObject();
        a.addProperty("ok", ok ? "true" : "false");
        a.add("res", res);
        a.addProperty("message", message);
        a.addProperty("returnCode", "");
        return a;
    }

    private static JsonObject ok(JsonElement res) {
        return answer(true, res, "成功");
    }

    private static JsonObject ok(String res) {
        return answer(true, new JsonPrimitive(res), "成功");
    }

    private static JsonObject fail(String message) {
        return answer(false, new JsonPrimitive(""), message);
    }

    /** The page'th slice (page from 1, rows per page) of a list; empty past the end. */
    private static JsonArray page(List<JsonObject> list, Map<String, String> p) {
        int page = intParam(p.get("page"), 1), rows = intParam(p.get("rows"), 10);
        if (page < 1) page = 1;
        if (rows < 1) rows = 10;
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * rows; i < list.size() && i < page * rows; i++) a.add(list.get(i));
        return a;
    }

    private static int intParam(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private List<JsonObject> all(String list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray(list)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String list, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : all(list)) {
            if (value.equals(str(o, key))) return o;
        }
        return null;
    }

    private List<JsonObject> ordersOf(String tno) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : all("orders")) if (str(o, "tno").equals(tno)) out.add(o);
        return out;
    }

    private List<JsonObject> carsOf(String billNo) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : all("cars")) if (str(c, "billNo").equals(billNo)) out.add(c);
        return out;
    }

    /** A copy of the named fields, "" for those not set. */
    private static JsonObject pick(JsonObject from, String[] keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(from, k));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Every "/upload/..." path named in the seed data gets a small generated JPEG, so GETs of it answer. */
    private void seedPictures(JsonElement e) throws IOException {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) seedPictures(en.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) seedPictures(x);
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            for (String s : e.getAsString().split(",")) {
                s = s.trim();
                if (s.startsWith("/upload/") && !pictures.containsKey(s)) pictures.put(s, tinyJpeg(s));
            }
        }
    }

    private static byte[] tinyJpeg(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
        g.fillRect(0, 0, 64, 48);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(8, 8, 47, 31);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
