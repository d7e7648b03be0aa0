/*
 * Stand-in for the outside servers the app talks to: the game platform's sign-in, user-centre and
 * billing servers, the QR-code service, the game server (login-server) and the web pages they
 * serve (web pay, pay data, terms, QQ VIP gift), the game's resource host, and the one-key login
 * service that turns a one-key token into the device's phone number (api.253.com, OneKeyEndpoints).
 *
 * One HTTPS server on 127.0.0.1 (port 443 unless told otherwise) answers for every host name of
 * stubs/hosts; the JVM resolves those names to 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts
 * and trusts the certificate through -Djavax.net.ssl.trustStore=target/stub-server.jks.
 * The routing is by Host header, path and the ct/ac query fields, exactly as the client calls.
 *
 * State is kept in memory: accounts, tokens, SMS codes, roles, real-name data, messages, notices,
 * products and orders. Nothing is answered as a canned success: wrong input is refused with the
 * code the client maps. Orders stay unpaid until markPaid(cno).
 *
 * Uses the JDK only (it runs in the test JVM outside Robolectric's sandbox).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class StandInServer {

    /** Every host name the app calls; all are served here (and listed in stubs/hosts). */
    public static final String[] HOSTS = {
            "api.game-sdk.example",
            "api.vendor.example",
            "payment.vendor.example",
            "api.sdkapi.example",
            "api3.sdkapi.example",
            "api3.game-service.example",
            "mpwx.wxcode.example",
            "api.game.example",
            "phalapi.sdkvendor.example",
            "ldp.sdkvendor.example",
            "cdn.example",
            "qiyukf.com",
            "api.253.com",
    };

    /** System property: keystore with the server certificate (default target/stub-server.jks). */
    public static final String KEYSTORE_PROPERTY = "standin.keystore";
    /** System property: keystore password (default changeit). */
    public static final String STOREPASS_PROPERTY = "standin.storepass";
    /** System property: port (default 443). */
    public static final String PORT_PROPERTY = "standin.port";

    /** JVM-wide mark of a running server (its description), whatever class loader started it. */
    private static final String RUNNING_PROPERTY = "standin.server.running";

    public static final String DEFAULT_KEYSTORE = "target/stub-server.jks";
    public static final String DEFAULT_STOREPASS = "changeit";
    public static final int DEFAULT_PORT = 443;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static StandInServer running;

    // ------------------------------------------------------------------ public settings

    /** init (user/init): 1 = on. */
    public volatile int isLoginOpen = 1;
    public volatile int isGiftOpen = 1;
    public volatile int isFloatOpen = 1;
    public volatile int isCenterOpen = 1;
    /** init (user/init): drawable name of the floating ball, "" for the default one. */
    public volatile String floatName = "";
    public volatile int logo = 0;

    /** Game show info (info/res): 1 hides the publisher's branding. */
    public volatile int hideSubject = 0;

    /** Forced update (sdkDownload/isForceUpdate): off unless a test turns it on. */
    public volatile boolean forceUpdate = false;
    /** Update check (sdkDownload/isForceUpdate): true answers 503, as a server that does not answer. */
    public volatile boolean updateCheckDown = false;
    /** Must contain "?" (the client cuts the URL there). */
    public volatile String updateUrl = "https://cdn.example/download/game.apk?ver=2";
    public volatile String updateContent = "发现新版本，请更新后继续游戏。";
    public volatile String updateFileSize = "1048576";
    public volatile String updateFileMd5 = "";

    /** Refuse SDK requests whose sign does not match (code 401). */
    public volatile boolean checkSign = true;
    /** Seconds before the same phone may get another code of the same kind (else 121). */
    public volatile int smsResendSeconds = 30;
    /** Seconds an SMS code stays valid. */
    public volatile int smsValidSeconds = 600;
    /** Wrong passwords in a row after which logins are refused with 110 (0 = no limit). */
    public volatile int maxPasswordErrors = 5;

    /** Terms (user/protocol). */
    public volatile String termsTitle = "用户协议";
    public volatile String termsUrl = "https://ldp.sdkvendor.example/terms/terms_of_service.html";

    /** Platform pay status (third/pay/payStatus): 1 sends the tencent platform to its own pay dialog. */
    public volatile int tencentPayStatus = 0;

    /** Game server (game/login): needDot value, and needRealNameAuth (negative = key left out). */
    public volatile int needDot = 0;
    public volatile int needRealNameAuth = -1;
    /** Game server (game/login, game/order): true answers 503, as a game server that is down. */
    public volatile boolean gameServerDown = false;

    /** One-key login (oneKey): the app id and app key on file (the manifest's SHAN_YAN_APP_ID / _KEY). */
    public volatile String oneKeyAppId = "sy100001";
    public volatile String oneKeyAppKey = "sykey2025";
    /** One-key login (oneKey): the phone number of the device's SIM. */
    public volatile String devicePhone = "13900000009";

    /** Pay channels the billing server accepts (webPay links and order requests). */
    public final Map<String, String> payChannels = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    // ------------------------------------------------------------------ state

    final Object lock = new Object();
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    final Map<String, String> lastSms = new HashMap<String, String>();
    final List<String[]> smsLog = new ArrayList<String[]>();
    final Map<String, Role> roles = new LinkedHashMap<String, Role>();
    final Map<String, Product> products = new LinkedHashMap<String, Product>();
    final Map<String, PayOrder> orders = new LinkedHashMap<String, PayOrder>();
    final Map<String, GameSession> gameSessions = new LinkedHashMap<String, GameSession>();
    final Map<Integer, GameOrder> gameOrders = new LinkedHashMap<Integer, GameOrder>();
    final List<Message> messages = new ArrayList<Message>();
    final List<Notice> notices = new ArrayList<Notice>();
    final List<String> crashReports = new ArrayList<String>();
    final Map<String, Long> activations = new LinkedHashMap<String, Long>();
    final Map<String, Long> loginActivations = new LinkedHashMap<String, Long>();
    final List<Map<String, String>> thirdPayResults = new ArrayList<Map<String, String>>();
    /** One-key login: token nonces already taken, and numbers confirmed for one user/login free login without a code. */
    final Set<String> oneKeyNonces = new HashSet<String>();
    final Set<String> oneKeyPhones = new HashSet<String>();
    private final List<RecordedRequest> requests = new ArrayList<RecordedRequest>();

    final AtomicInteger nextUid = new AtomicInteger(100000);
    final AtomicInteger nextOrder = new AtomicInteger(0);
    final AtomicInteger nextGameOrder = new AtomicInteger(200000);
    final AtomicInteger nextMessage = new AtomicInteger(0);
    final AtomicInteger nextNotice = new AtomicInteger(0);
    final SecureRandom random = new SecureRandom();

    final SdkEndpoints sdk = new SdkEndpoints(this);
    final GameEndpoints game = new GameEndpoints(this);
    final Pages pages = new Pages(this);
    final OneKeyEndpoints oneKey = new OneKeyEndpoints(this);

    private HttpsServer https;
    private ExecutorService executor;
    private int port;

    /** An SMS code as sent to a phone for one purpose. */
    static final class SmsCode {
        final String phone;
        final String type;
        final String code;
        final long sentAt;
        boolean used;

        SmsCode(String phone, String type, String code) {
            this.phone = phone;
            this.type = type;
            this.code = code;
            this.sentAt = System.currentTimeMillis();
        }
    }

    public StandInServer() {
        defaults();
    }

    private void defaults() {
        payChannels.clear();
        payChannels.put("alipay", "支付宝");
        payChannels.put("wechatpay", "微信支付");
        payChannels.put("unionpay", "银联支付");
        payChannels.put("swxpay", "微信支付");
        payChannels.put("qqpay", "QQ钱包");
        synchronized (lock) {
            products.clear();
            // The game's product ids (SdkWrap.getProductID) with their prices in yuan; the SDK
            // product id is "csjs1_<game product id>".
            int[][] catalogue = {
                    {1101, 1}, {1102, 3}, {101, 6}, {1103, 12}, {1104, 18}, {1001, 30},
                    {1002, 68}, {1005, 128}, {1007, 198}, {905, 328}, {1105, 448}, {906, 648},
            };
            for (int[] item : catalogue) {
                int gold = item[1] * 10;
                addProductLocked(new Product("csjs1_" + item[0], gold + "钻石", String.valueOf(item[1]),
                        "购买" + gold + "钻石", String.valueOf(gold)));
            }
        }
    }

    // ------------------------------------------------------------------ life cycle

    /** Starts the server on the port of -Dstandin.port (default 443), or returns the running one. */
    public static synchronized StandInServer start() {
        return start(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT).intValue());
    }

    /** Starts the server on the given port (0 = any free port), or returns the running one. */
    public static synchronized StandInServer start(int port) {
        if (running != null) {
            return running;
        }
        String other = System.getProperty(RUNNING_PROPERTY);
        if (other != null) {
            throw new IllegalStateException("a stand-in server is already running in this JVM under another class"
                    + " loader (" + other + "); load package standin outside Robolectric's sandbox, or start and use"
                    + " it from one class loader only");
        }
        StandInServer server = new StandInServer();
        try {
            server.open(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start on port " + port + ": " + e, e);
        }
        running = server;
        System.setProperty(RUNNING_PROPERTY, server.toString());
        return server;
    }

    /** Where the hosts file (jdk.net.hosts.file) sends the app's host names; 127.0.0.1 without one. */
    private static InetAddress bindAddress() throws UnknownHostException {
        try {
            return InetAddress.getByName(HOSTS[0]);
        } catch (UnknownHostException e) {
            return InetAddress.getByName("127.0.0.1");
        }
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            System.clearProperty(RUNNING_PROPERTY);
            running = null;
        }
    }

    /** The running server, or null. */
    public static synchronized StandInServer instance() {
        return running;
    }

    @Override
    public String toString() {
        return "StandInServer{port=" + port + ", loader=" + getClass().getClassLoader() + "}";
    }

    /** The port the server listens on. */
    public int port() {
        return port;
    }

    private void open(int wantedPort) throws Exception {
        String keystorePath = System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE);
        char[] storepass = System.getProperty(STOREPASS_PROPERTY, DEFAULT_STOREPASS).toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keystorePath);
        try {
            keyStore.load(in, storepass);
        } finally {
            in.close();
        }
        // The JDK's own provider, whatever providers a test run has put first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, storepass);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        initJsse(context);

        https = HttpsServer.create(new InetSocketAddress(bindAddress(), wantedPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        https.setExecutor(executor);
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        https.start();
        port = https.getAddress().getPort();
        log("listening on https://127.0.0.1:" + port + " (keystore " + keystorePath + ")");
    }

    /**
     * Loads the JDK's TLS classes with only the JDK's providers in place. A test run may have put
     * another security provider first (Robolectric puts Conscrypt first), and the JDK's TLS
     * classes then fail to load (its EC parameters do not take every curve the JDK lists).
     */
    private static void initJsse(SSLContext context) {
        List<Provider> ahead = new ArrayList<Provider>();
        for (Provider provider : Security.getProviders()) {
            if ("SUN".equals(provider.getName())) {
                break;
            }
            ahead.add(provider);
        }
        synchronized (Security.class) {
            for (Provider provider : ahead) {
                Security.removeProvider(provider.getName());
            }
            try {
                SSLEngine engine = context.createSSLEngine();
                engine.setUseClientMode(false);
                engine.getSession();
            } finally {
                int position = 1;
                for (Provider provider : ahead) {
                    Security.insertProviderAt(provider, position++);
                }
            }
        }
    }

    private void close() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            executor = null;
        }
        log("stopped");
    }

    /** Runs the server until the process ends (for a manual run of the app against it). */
    public static void main(String[] args) throws Exception {
        StandInServer server = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
        log("serving " + java.util.Arrays.toString(HOSTS) + " on port " + server.port());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    /** What a route answers. */
    static final class Reply {
        final String endpoint;
        final int status;
        final String contentType;
        final byte[] body;
        final int answerCode;
        final Map<String, String> params;
        final boolean signOk;

        Reply(String endpoint, int status, String contentType, byte[] body, int answerCode,
              Map<String, String> params, boolean signOk) {
            this.endpoint = endpoint;
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.answerCode = answerCode;
            this.params = params;
            this.signOk = signOk;
        }

        static Reply json(String endpoint, String text, Map<String, String> params, boolean signOk) {
            int code = -1;
            try {
                Object c = Json.parseObject(text).get("code");
                if (c instanceof Number) {
                    code = ((Number) c).intValue();
                }
            } catch (RuntimeException notJson) {
                code = -1;
            }
            return new Reply(endpoint, 200, "application/json;charset=utf-8", text.getBytes(UTF8), code, params,
                    signOk);
        }

        static Reply html(String endpoint, int status, String html, Map<String, String> params) {
            return new Reply(endpoint, status, "text/html;charset=utf-8", html.getBytes(UTF8), -1, params, true);
        }

        static Reply bytes(String endpoint, String contentType, byte[] body, Map<String, String> params) {
            return new Reply(endpoint, 200, contentType, body, -1, params, true);
        }

        static Reply notFound(String endpoint, Map<String, String> params) {
            return new Reply(endpoint, 404, "text/plain;charset=utf-8", "not found".getBytes(UTF8), -1, params,
                    true);
        }

        static Reply status(String endpoint, int status, String text, Map<String, String> params) {
            return new Reply(endpoint, status, "text/plain;charset=utf-8", text.getBytes(UTF8), -1, params, true);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        host = host.toLowerCase();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), UTF8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");

        Reply reply;
        try {
            reply = route(method, host, path, query, body, contentType);
        } catch (RuntimeException e) {
            log("error on " + method + " " + host + path + ": " + e);
            e.printStackTrace();
            reply = Reply.status("?", 500, "server error: " + e, new LinkedHashMap<String, String>());
        }

        // Recorded before the answer goes out, so a test that has the answer also finds the record.
        String responseText = reply.contentType.startsWith("image/") || reply.contentType.startsWith("application/octet")
                ? "<" + reply.body.length + " bytes>" : new String(reply.body, UTF8);
        RecordedRequest record = new RecordedRequest(reply.endpoint, method, host, path, query, body, reply.params,
                reply.signOk, reply.status, reply.answerCode, responseText);
        synchronized (requests) {
            requests.add(record);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        boolean head = "HEAD".equals(method);
        exchange.sendResponseHeaders(reply.status, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
        OutputStream out = exchange.getResponseBody();
        try {
            if (!head && reply.body.length > 0) {
                out.write(reply.body);
            }
        } finally {
            out.close();
        }

        log(record.endpoint + " " + method + " https://" + host + path + (query == null ? "" : "?" + query)
                + " -> " + reply.status + (reply.contentType.startsWith("application/json") ? " code=" + reply.answerCode : "")
                + (reply.signOk ? "" : " (request sign did not match)"));
    }

    private Reply route(String method, String host, String path, String query, String body, String contentType) {
        Map<String, String> q = Envelope.decodeForm(query);
        String ct = q.containsKey("ct") ? q.get("ct") : "";
        String ac = q.containsKey("ac") ? q.get("ac") : "";

        String endpoint = SdkEndpoints.endpointOf(host, path, ct, ac);
        if (endpoint != null) {
            if (!"POST".equals(method)) {
                return Reply.status(endpoint, 405, "POST only", q);
            }
            return sdk.handleEnveloped(endpoint, body);
        }
        if ("mpwx.wxcode.example".equals(host) && "/code/unlimit".equals(path)) {
            if (!"POST".equals(method)) {
                return Reply.status("wxCode", 405, "POST only", q);
            }
            return sdk.wxCode(Envelope.decodeForm(body));
        }
        if ("api3.game-service.example".equals(host) && "/user/".equals(path) && "info".equals(ct) && "res".equals(ac)) {
            return sdk.gameShowInfo(q);
        }
        if ("api.game.example".equals(host) && path.startsWith("/login-server/")) {
            return game.handle(method, path, body, contentType);
        }
        if ("api.253.com".equals(host)) {
            return oneKey.handle(method, path, body, contentType);
        }
        return pages.handle(method, host, path, q);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void log(String text) {
        if (!Boolean.getBoolean("standin.quiet")) {
            System.out.println("[stand-in server] " + text);
        }
    }

    // ------------------------------------------------------------------ shared helpers

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    String newCno() {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return "P" + stamp + String.format("%04d", nextOrder.incrementAndGet() % 10000);
    }

    /** Finds an account by user name or bound phone (caller holds lock). */
    Account findByNameOrPhoneLocked(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (name.equals(a.username)) {
                return a;
            }
        }
        for (Account a : accounts.values()) {
            if (name.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    Account findByPhoneLocked(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    Account findByNameLocked(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (name.equals(a.username)) {
                return a;
            }
        }
        return null;
    }

    Account findByOpenLocked(String openid, String opentype) {
        for (Account a : accounts.values()) {
            if (openid.equals(a.openid) && opentype.equals(a.opentype)) {
                return a;
            }
        }
        return null;
    }

    Account newAccountLocked(String username, String password, String phone, String usertype) {
        Account account = new Account(String.valueOf(nextUid.incrementAndGet()), username, password, phone,
                usertype);
        accounts.put(account.uid, account);
        return account;
    }

    String issueTokenLocked(Account account) {
        String token = newToken();
        tokens.put(token, account.uid);
        return token;
    }

    /** Sends a new random 6-digit code to the phone for one purpose; caller holds lock. */
    String sendSmsLocked(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "#" + type, new SmsCode(phone, type, code));
        lastSms.put(phone, code);
        smsLog.add(new String[] {phone, type, code, String.valueOf(System.currentTimeMillis())});
        log("SMS to " + phone + " (type " + type + "): code " + code);
        return code;
    }

    /** Seconds to wait before another code of this kind may go to the phone (0 = may send now). */
    long smsWaitLocked(String phone, String type) {
        SmsCode last = smsCodes.get(phone + "#" + type);
        if (last == null || smsResendSeconds <= 0) {
            return 0;
        }
        long waited = (System.currentTimeMillis() - last.sentAt) / 1000L;
        return waited >= smsResendSeconds ? 0 : smsResendSeconds - waited;
    }

    /** Checks and uses up a code; false when absent, used, expired or different. */
    boolean useSmsLocked(String phone, String type, String code) {
        if (phone == null || code == null || code.isEmpty()) {
            return false;
        }
        SmsCode sent = smsCodes.get(phone + "#" + type);
        if (sent == null || sent.used || !sent.code.equals(code.trim())) {
            return false;
        }
        if (smsValidSeconds > 0 && System.currentTimeMillis() - sent.sentAt > smsValidSeconds * 1000L) {
            return false;
        }
        sent.used = true;
        return true;
    }

    void addProductLocked(Product product) {
        products.put(product.id, product);
    }

    /** Marks the game order a paid billing order stands for as delivered (the server-to-server notify). */
    void notifyGameServerLocked(PayOrder order) {
        // The server-to-server notify here makes no network call to the game server. It only flips
        // delivered and sets paidByCno on the in-memory GameOrder whose integer id equals gamecno.
        // A gamecno that is not a number, or has no matching game order, leaves everything
        // unchanged.
        try {
            GameOrder gameOrder = gameOrders.get(Integer.valueOf(order.gamecno));
            if (gameOrder != null) {
                gameOrder.delivered = true;
                gameOrder.paidByCno = order.cno;
            }
        } catch (NumberFormatException notAGameOrder) {
            // an order without the game server's id: nothing to deliver
        }
    }

    // ------------------------------------------------------------------ public API for tests

    /** Clears every account, code, role, order, message, notice and request; settings back to defaults. */
    public void reset() {
        synchronized (lock) {
            accounts.clear();
            tokens.clear();
            smsCodes.clear();
            lastSms.clear();
            smsLog.clear();
            roles.clear();
            orders.clear();
            gameSessions.clear();
            gameOrders.clear();
            messages.clear();
            notices.clear();
            crashReports.clear();
            activations.clear();
            loginActivations.clear();
            thirdPayResults.clear();
            oneKeyNonces.clear();
            oneKeyPhones.clear();
        }
        clearRequests();
        isLoginOpen = 1;
        isGiftOpen = 1;
        isFloatOpen = 1;
        isCenterOpen = 1;
        floatName = "";
        logo = 0;
        hideSubject = 0;
        forceUpdate = false;
        updateCheckDown = false;
        updateUrl = "https://cdn.example/download/game.apk?ver=2";
        updateContent = "发现新版本，请更新后继续游戏。";
        updateFileSize = "1048576";
        updateFileMd5 = "";
        checkSign = true;
        smsResendSeconds = 30;
        smsValidSeconds = 600;
        maxPasswordErrors = 5;
        termsTitle = "用户协议";
        termsUrl = "https://ldp.sdkvendor.example/terms/terms_of_service.html";
        tencentPayStatus = 0;
        needDot = 0;
        needRealNameAuth = -1;
        gameServerDown = false;
        oneKeyAppId = "sy100001";
        oneKeyAppKey = "sykey2025";
        devicePhone = "13900000009";
        defaults();
    }

    /** The last SMS code sent to the phone (any purpose), as the player reads it; null if none. */
    public String lastSmsCode(String phone) {
        synchronized (lock) {
            return lastSms.get(phone);
        }
    }

    /**
     * The last code sent to the phone for one purpose: "1" register, "2" bind (also the user-centre
     * bind), "3" password reset, "4" login; null if none.
     */
    public String smsCode(String phone, String type) {
        synchronized (lock) {
            SmsCode code = smsCodes.get(phone + "#" + type);
            return code == null ? null : code.code;
        }
    }

    /** Every SMS sent: {phone, type, code, millis}. */
    public List<String[]> smsSent() {
        synchronized (lock) {
            return new ArrayList<String[]>(smsLog);
        }
    }

    /** Adds an account (as if registered): username may be "", password null, phone "". */
    public Account addAccount(String username, String password, String phone) {
        synchronized (lock) {
            String type = username != null && !username.isEmpty() && !username.equals(phone)
                    ? Account.TYPE_ACCOUNT : Account.TYPE_PHONE;
            return newAccountLocked(username, password, phone, type);
        }
    }

    public List<Account> accounts() {
        synchronized (lock) {
            return new ArrayList<Account>(accounts.values());
        }
    }

    public Account accountByUid(String uid) {
        synchronized (lock) {
            return accounts.get(uid);
        }
    }

    /** By user name, else by bound phone. */
    public Account account(String usernameOrPhone) {
        synchronized (lock) {
            return findByNameOrPhoneLocked(usernameOrPhone);
        }
    }

    /** The account a login token stands for, or null. */
    public Account accountByToken(String token) {
        synchronized (lock) {
            String uid = tokens.get(token);
            return uid == null ? null : accounts.get(uid);
        }
    }

    /** Makes every token of the account invalid (the next token login is refused with 108). */
    public void revokeTokens(String uid) {
        synchronized (lock) {
            tokens.values().removeAll(Collections.singleton(uid));
        }
    }

    public List<Role> roles() {
        synchronized (lock) {
            return new ArrayList<Role>(roles.values());
        }
    }

    public Map<String, Product> products() {
        synchronized (lock) {
            return new LinkedHashMap<String, Product>(products);
        }
    }

    /** Adds or replaces a product of the catalogue. */
    public Product addProduct(String id, String name, String price, String summary, String gold) {
        Product product = new Product(id, name, price, summary, gold);
        synchronized (lock) {
            addProductLocked(product);
        }
        return product;
    }

    public List<PayOrder> orders() {
        synchronized (lock) {
            return new ArrayList<PayOrder>(orders.values());
        }
    }

    public PayOrder order(String cno) {
        synchronized (lock) {
            return orders.get(cno);
        }
    }

    /** The player paid: the order becomes paid and the game order it carries is delivered. */
    public boolean markPaid(String cno) {
        synchronized (lock) {
            PayOrder order = orders.get(cno);
            if (order == null || order.status == PayOrder.STATUS_FAILED) {
                return false;
            }
            order.status = PayOrder.STATUS_PAID;
            order.paidAt = System.currentTimeMillis() / 1000L;
            notifyGameServerLocked(order);
            log("order " + cno + " paid");
            return true;
        }
    }

    /** The payment failed or was closed: the order is settled unpaid (status 3). */
    public boolean markFailed(String cno) {
        synchronized (lock) {
            PayOrder order = orders.get(cno);
            if (order == null || order.status == PayOrder.STATUS_PAID) {
                return false;
            }
            order.status = PayOrder.STATUS_FAILED;
            return true;
        }
    }

    public List<GameSession> gameSessions() {
        synchronized (lock) {
            return new ArrayList<GameSession>(gameSessions.values());
        }
    }

    public List<GameOrder> gameOrders() {
        synchronized (lock) {
            return new ArrayList<GameOrder>(gameOrders.values());
        }
    }

    /** Posts a message to one player (uid) or to everyone (uid null). */
    public Message postMessage(String uid, int type, String title, String digest, String content) {
        synchronized (lock) {
            Message message = new Message(nextMessage.incrementAndGet(), uid, type, title, digest, content);
            messages.add(message);
            return message;
        }
    }

    /** Posts a gift message whose content is the JSON text the gift page reads. */
    public Message postGiftMessage(String uid, String title, String detail, String startTime, String endTime,
                                   String cdk) {
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("detail", detail);
        content.put("start_time", startTime);
        content.put("end_time", endTime);
        content.put("cdk", cdk);
        return postMessage(uid, Message.TYPE_GIFT, title, detail, Json.write(content));
    }

    public List<Message> messages() {
        synchronized (lock) {
            return new ArrayList<Message>(messages);
        }
    }

    /** Posts a notice shown after login to every player who has not hidden it. */
    public Notice postNotice(String title, String html) {
        synchronized (lock) {
            Notice notice = new Notice(String.valueOf(nextNotice.incrementAndGet()), title, html);
            notices.add(notice);
            return notice;
        }
    }

    public List<Notice> notices() {
        synchronized (lock) {
            return new ArrayList<Notice>(notices);
        }
    }

    public List<String> crashReports() {
        synchronized (lock) {
            return new ArrayList<String>(crashReports);
        }
    }

    /** Device ids that sent an activation (user/activate). */
    public List<String> activatedDevices() {
        synchronized (lock) {
            return new ArrayList<String>(activations.keySet());
        }
    }

    /** Every request received, oldest first. */
    public List<RecordedRequest> requests() {
        synchronized (requests) {
            return new ArrayList<RecordedRequest>(requests);
        }
    }

    /** Requests of one endpoint ("user/login", "sdkOrder", "webPay", …), oldest first. */
    public List<RecordedRequest> requests(String endpoint) {
        List<RecordedRequest> list = new ArrayList<RecordedRequest>();
        synchronized (requests) {
            for (RecordedRequest r : requests) {
                if (r.endpoint.equals(endpoint)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** The newest request of one endpoint, or null. */
    public RecordedRequest lastRequest(String endpoint) {
        List<RecordedRequest> list = requests(endpoint);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** The game page to put in Appinfo.properties as gameUrl. */
    public static String gameUrl() {
        return Pages.GAME_URL;
    }

    /** The game's resource base (Appinfo.properties base_url; the page also sends it as urlBase). */
    public static String gameBaseUrl() {
        return Pages.GAME_BASE_URL;
    }
}
