// Stand-in for the app's own backend API server (scheme://host/1.0/...): HTTP and HTTPS on one local port.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app builds its API URLs as scheme://host/1.0/name with "https" for most calls and "http" for a
 * few, on the one host it is given. So this server listens on one port of 127.0.0.1 and looks at the
 * first byte of each connection: a TLS handshake goes to the HTTPS listener, anything else to the plain
 * one. The TLS key is made at start (with the JDK's keytool) for 127.0.0.1 and localhost; clients trust
 * it through {@link #clientSocketFactory()}.
 *
 * Requests are JSON bodies sent as POST with the REST method in x-rest-method; replies are
 * {"result": {...}} or {"success": true}, errors HTTP 400 with {"errNo": n, "errMsg": "..."}, and a
 * missing or stale sign-in HTTP 401.
 */
public final class BackendServer {
    private final Backend backend = new Backend();
    private final String appKey;
    private final String appSecret;
    private final ExecutorService pool;
    // the relayed connections, closed on stop so that a client waiting on a stopped server gets an error
    private final Set<Socket> links = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private ServerSocket front;
    private HttpServer plain;
    private HttpsServer tls;
    private KeyStore trust;
    private volatile boolean running;

    private BackendServer(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Starts a server that takes any application key and signature. */
    public static BackendServer start() throws Exception {
        return start(null, null);
    }

    /**
     * Starts a server on 127.0.0.1 and an ephemeral port. A non-null appKey must match x-app-key; a
     * non-null appSecret checks x-app-signature (hex HMAC-SHA1 of "METHOD /1.0/path").
     */
    public static BackendServer start(String appKey, String appSecret) throws Exception {
        BackendServer server = new BackendServer(appKey, appSecret);
        server.open();
        return server;
    }

    /** The host the app is to be given: "127.0.0.1:port". */
    public String getAddress() {
        return "127.0.0.1:" + front.getLocalPort();
    }

    public int getPort() {
        return front.getLocalPort();
    }

    /** A caller leaves the account a voicemail (see Backend.leaveVoicemail); its recording is fetched over http. */
    public String leaveVoicemail(String userId, String fromPhone, byte[] audio, int seconds, String transcription) {
        return backend.leaveVoicemail(userId, fromPhone, audio, seconds, transcription, "http://" + getAddress() + "/1.0");
    }

    /**
     * Test only: the ad server gets one campaign, the creative a test gives (an image, an HTML/MRAID page, a VAST
     * document), kept as media and served over http. Ad fetches of the given type that name the given screen (null:
     * that name none) are then answered with it as an ad of the given size ("banner", "lrec"), its image and link
     * being the creative's url, which is returned. Nothing else adds campaigns: by default no fetch is filled.
     */
    public String serveAd(String type, String screenName, String size, String contentType, byte[] creative) {
        return Ads.serve(backend, type, screenName, size, contentType, creative, "http://" + getAddress() + "/1.0");
    }

    /** The server's state, for tests that look at what it stored or seed it. */
    public Backend getBackend() {
        return backend;
    }

    /** A socket factory that trusts this server's certificate (and only it). */
    public SSLSocketFactory clientSocketFactory() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, tmf.getTrustManagers(), new SecureRandom());
        return context.getSocketFactory();
    }

    /**
     * Writes a trust store holding this server's certificate (and only it) and makes it the JVM's default trust
     * store, for clients that build their TLS set-up from the platform's trust managers (OkHttp).
     */
    public void trustByDefault() throws Exception {
        File file = File.createTempFile("backend-trust", ".p12");
        file.deleteOnExit();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        try {
            trust.store(out, "backend".toCharArray());
        } finally {
            out.close();
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Loads the default trust store once here, before clients on several threads load it at the same time.
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).init((KeyStore) null);
    }

    public void stop() {
        running = false;
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        plain.stop(0);
        tls.stop(0);
        pool.shutdownNow();
        for (Socket link : links) {
            try {
                link.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void open() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        SSLContext serverContext = makeTlsContext();

        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        plain = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        plain.createContext("/", handler);
        plain.setExecutor(pool);
        plain.start();
        tls = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        tls.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        tls.createContext("/", handler);
        tls.setExecutor(pool);
        tls.start();

        front = new ServerSocket(0, 50, loopback);
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket client = front.accept();
                        try {
                            pool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    relay(client);
                                }
                            });
                        } catch (RejectedExecutionException e) {
                            // stopped between accept and execute: the connection is closed unanswered
                            client.close();
                        }
                    } catch (IOException e) {
                        if (running) {
                            System.err.println("backend: accept failed: " + e);
                        }
                    }
                }
            }
        }, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    // First byte 0x16 is a TLS handshake record; everything else is plain HTTP.
    private void relay(Socket client) {
        try {
            PushbackInputStream in = new PushbackInputStream(client.getInputStream(), 1);
            int first = in.read();
            if (first < 0) {
                client.close();
                return;
            }
            in.unread(first);
            int port = first == 0x16 ? tls.getAddress().getPort() : plain.getAddress().getPort();
            final Socket upstream = new Socket(InetAddress.getByName("127.0.0.1"), port);
            links.add(client);
            links.add(upstream);
            final AtomicInteger open = new AtomicInteger(2);
            final InputStream fromClient = in;
            final Socket theClient = client;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    pump(fromClient, upstream, theClient, upstream, open);
                }
            });
            pump(upstream.getInputStream(), client, theClient, upstream, open);
        } catch (IOException | RejectedExecutionException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // nothing left to close
            }
        }
    }

    private static void pump(InputStream in, Socket to, Socket a, Socket b, AtomicInteger open) {
        byte[] buffer = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side went away
        }
        if (open.decrementAndGet() == 0) {
            try {
                a.close();
            } catch (IOException ignored) {
                // closed
            }
            try {
                b.close();
            } catch (IOException ignored) {
                // closed
            }
        }
    }

    private SSLContext makeTlsContext() throws Exception {
        File dir = Files.createTempDirectory("backend-tls").toFile();
        File store = new File(dir, "backend.p12");
        String pass = new BigInteger(100, new SecureRandom()).toString(32);
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1,dns:localhost", "-keystore", store.getPath(),
                "-storetype", "PKCS12", "-storepass", pass, "-keypass", pass)
                .redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), "UTF-8");
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        FileInputStream in = new FileInputStream(store);
        try {
            keys.load(in, pass.toCharArray());
        } finally {
            in.close();
            store.delete();
            dir.delete();
        }
        Certificate cert = keys.getCertificate("backend");
        trust = KeyStore.getInstance("PKCS12", "SUN");
        trust.load(null, null);
        trust.setCertificateEntry("backend", cert);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pass.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, new SecureRandom());
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String fullPath = exchange.getRequestURI().getRawPath();
            String restMethod = exchange.getRequestHeaders().getFirst("x-rest-method");
            String method = restMethod != null ? restMethod.toUpperCase() : exchange.getRequestMethod().toUpperCase();
            if (!fullPath.startsWith("/1.0/")) {
                reply(exchange, 404, "text/plain", "no such path".getBytes("UTF-8"));
                return;
            }
            String path = URLDecoder.decode(fullPath.substring(4), "UTF-8");
            if (path.startsWith("/media/")) {
                Backend.Media media = backend.media(path.substring("/media/".length()));
                if (media == null || !"GET".equals(exchange.getRequestMethod().toUpperCase())) {
                    reply(exchange, 404, "text/plain", "no such media".getBytes("UTF-8"));
                } else {
                    reply(exchange, 200, media.contentType, media.bytes);
                }
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, Object> body = Collections.emptyMap();
            if (raw.length > 0 && (contentType == null || contentType.startsWith("application/json"))) {
                try {
                    body = Json.parseObject(new String(raw, "UTF-8"));
                } catch (IllegalArgumentException e) {
                    body = Collections.emptyMap();
                }
            }
            String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = getAddress();
            }
            boolean app = checkApp(exchange, restMethod != null ? restMethod : exchange.getRequestMethod(), fullPath);
            String userId = exchange.getRequestHeaders().getFirst("x-user-id");
            String token = exchange.getRequestHeaders().getFirst("x-auth-token");
            boolean userHeaders = userId != null || token != null;
            Call call = new Call(method, path, query(exchange.getRequestURI().getRawQuery()), body, raw,
                    contentType, scheme, host, app, backend.signedIn(userId, token), token, userHeaders);
            Object result;
            try {
                result = backend.dispatch(call);
            } catch (ApiError e) {
                reply(exchange, e.status, "application/json", Json.write(Backend.error(e)).getBytes("UTF-8"));
                return;
            }
            Map<String, Object> envelope = new LinkedHashMap<String, Object>();
            if (result == null) {
                envelope.put("success", Boolean.TRUE);
            } else {
                envelope.put("result", result);
            }
            reply(exchange, 200, "application/json", Json.write(envelope).getBytes("UTF-8"));
        } catch (Throwable t) {
            Map<String, Object> error = Json.obj("sysError", String.valueOf(t), "userMessage", "Server error");
            reply(exchange, 500, "application/json", Json.write(error).getBytes("UTF-8"));
        }
    }

    private boolean checkApp(HttpExchange exchange, String method, String fullPath) throws Exception {
        String key = exchange.getRequestHeaders().getFirst("x-app-key");
        if (key == null || key.isEmpty() || (appKey != null && !appKey.equals(key))) {
            return false;
        }
        if (appSecret == null) {
            return true;
        }
        String signature = exchange.getRequestHeaders().getFirst("x-app-signature");
        if (signature == null) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(appSecret.getBytes("UTF-8"), "HmacSHA1"));
        byte[] digest = mac.doFinal((method + " " + fullPath).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return MessageDigest.isEqual(hex.toString().getBytes("UTF-8"), signature.toLowerCase().getBytes("UTF-8"));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server until the process ends and prints the host to give the app. */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null);
        System.out.println("backend listening on " + server.getAddress() + " (http and https, paths /1.0/...)");
        System.out.flush();
        Thread.currentThread().join();
    }
}
