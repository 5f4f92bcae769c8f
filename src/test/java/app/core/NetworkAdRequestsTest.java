/*
 * Runs four HTTP ad network requests through the app's own request code, with the JVM-wide default
 * ProxySelector pointing every connection at a local HttpServer. The handler records the method,
 * URI, body and x-forwarded-for header of the last request and replies 200 with the body in
 * answer. Each test sets answer before calling runTask(), then inspects the recorded fields and
 * the returned Message. The selector is replaced before each test and the previous one restored
 * after, so other tests in the same JVM are not proxied.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The HTTP ad networks' requests, built and run by the app's own request code. The networks'
 * hosts are never reached: every connection goes through a local server that stands as the
 * proxy, records what arrives and answers with the body a test gives. The class runs in its own
 * sandbox (the extra instrumented package), so the ad library singletons it starts stay out of
 * the other tests' app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.core")
public class NetworkAdRequestsTest {

    /**
     * Written on the server's handler thread and read by the test after runTask() returns.
     */
    private HttpServer server;
    private ProxySelector previous;
    private String answer;
    private String method;
    private String uri;
    private String body;
    private String forwardedFor;

    @Before
    public void startLocalServer() throws IOException {
        // Port 0 lets the system choose a free port; the proxy below reads the real address from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            // An empty request body has no token, so hasNext() is checked first to record ""
            // instead of throwing.
            body = in.hasNext() ? in.next() : "";
            forwardedFor = exchange.getRequestHeaders().getFirst("x-forwarded-for");
            byte[] out = answer.getBytes("UTF-8");
            // With HttpServer, -1 means no response body, which is how the empty answer in the
            // InMobi test arrives; passing 0 would mean a chunked body instead.
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Because requests go through an HTTP proxy, the full absolute URL arrives in the request
        // line, which is why uri can be compared against the networks' own hosts.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI u) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI u, SocketAddress sa, IOException e) {
            }
        });
    }

    @After
    public void stopLocalServer() {
        // The default selector is process-wide, so it is restored first and then the server is
        // stopped immediately with no grace period.
        ProxySelector.setDefault(previous);
        server.stop(0);
    }

    /**
     * Keys are compared before decoding, so "u(gender)" only matches when the parentheses arrive
     * unencoded; only the value is URL-decoded. It returns null when the name is absent, but
     * throws if the URI has no query or a pair has no "=".
     */
    private String param(String name) throws Exception {
        for (String pair : new URI(uri).getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    private static Location location(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void nexageSendsTargetingAndItsNoAdStatusIsNoFill() throws Exception {
        NexageAdRequest request = new NexageAdRequest("dcn-1", "agent", "10.1.2.3", "banner", true);
        request.setGender(2);
        request.setDoNotTrack(true);
        // Five categories are set but the expected cn value below holds only the first four,
        // "a,b,c,d".
        request.setCategories(java.util.Arrays.asList("a", "b", "c", "d", "e"));
        request.setLocation(location(40.5, -73.25));
        answer = "{\"status\": \"NOAD\"}";

        // The request runs synchronously on the test thread and returns its result as a Message.
        Message message = request.runTask();

        assertEquals("GET", method);
        assertTrue(uri, uri.startsWith("http://sampleapp.adserver.example/adServe?"));
        assertEquals("dcn-1", param("dcn"));
        assertEquals("banner", param("pos"));
        assertEquals("F", param("u(gender)"));
        assertEquals("0", param("ifatrk"));
        assertEquals("1", param("dnt"));
        assertEquals("a,b,c,d", param("cn"));
        assertEquals("40.5,-73.25", param("req(loc)"));
        // An arg1 of -5 is the result for no fill, here from the NOAD status in a well-formed JSON
        // reply.
        assertEquals(-5, message.arg1);
        assertTrue(request.getErrorDescription(), request.getErrorDescription().contains("NOAD"));

        // A fresh request is used for the filled case, so state left on the first request cannot
        // affect this result.
        NexageAdRequest filled = new NexageAdRequest("dcn-1", "agent", "10.1.2.3", "banner", true);
        answer = "<script src=\"mraid.js\"></script><div>ad</div>";
        message = filled.runTask();
        assertTrue(message.obj instanceof AdResponse);
    }

    @Test
    public void inMobiPostsItsJsonBodyAndAnEmptyAnswerIsNoFill() throws Exception {
        InMobiBannerRequest request = new InMobiBannerRequest("site-9", "10.1.2.3", "agent");
        request.setGender(1);
        request.setLocation(location(1.5, 2.5));
        request.setLocale("fr_FR");
        // With an empty answer the server sends no body, and the request is expected to report no
        // fill.
        answer = "";

        Message message = request.runTask();

        assertEquals("POST", method);
        assertTrue(uri, uri.startsWith("http://api.w.inmobi.com/showad/v2"));
        // The client IP given to the constructor is sent as the x-forwarded-for header, not in the
        // JSON body.
        assertEquals("10.1.2.3", forwardedFor);
        JSONObject json = new JSONObject(body);
        assertEquals("site-9", json.getJSONObject("site").getString("id"));
        assertEquals("15", json.getJSONArray("imp").getJSONObject(0).getJSONObject("banner").getString("adsize"));
        assertEquals("male", json.getJSONObject("user").getString("gender"));
        assertEquals("fr_FR", json.getJSONObject("device").getString("locale"));
        assertEquals(1.5, json.getJSONObject("device").getJSONObject("geo").getDouble("lat"), 0);
        assertEquals(-5, message.arg1);

        answer = "{\"ads\":[]}";
        message = new InMobiBannerRequest("site-9", "10.1.2.3", "agent").runTask();
        // A non-empty answer, even one with an empty ads array, comes back as the raw body string
        // in obj.
        assertEquals("{\"ads\":[]}", message.obj);
    }

    @Test
    public void yMobileRejectsAMalformedOrErrorAnswer() throws Exception {
        YMobileRequest request = new YMobileRequest("http://ads.ymobile.example/api", "place-1");
        // Three answers are tried in turn: non-JSON and a JSON error object both give -5, while
        // JSON with ads gives a JSONObject.
        answer = "<html>not json</html>";

        Message message = request.runTask();

        assertEquals("place-1", param("sc"));
        assertEquals("json", param("format"));
        assertEquals(-5, message.arg1);

        answer = "{\"error\":\"no inventory\"}";
        assertEquals(-5, new YMobileRequest("http://ads.ymobile.example/api", "place-1").runTask().arg1);

        answer = "{\"ads\":[1]}";
        assertTrue(new YMobileRequest("http://ads.ymobile.example/api", "place-1").runTask().obj instanceof JSONObject);
    }

    @Test
    public void openXSendsItsUnitAndTheUnfilledTagIsNoFill() throws Exception {
        OpenXAdRequest request = new OpenXAdRequest("unit-7");
        request.setCountry("US");
        request.setGender(1);
        request.setAge(30);
        // The reply contains the unfilled marker inside otherwise ordinary markup, and that marker
        // alone makes it no fill.
        answer = "<!-- x --><div>pinger_unfilled_ad</div>";

        Message message = request.runTask();

        assertTrue(uri, uri.startsWith("http://us-ads.openx.net/ma/1.0/arh?"));
        assertEquals("unit-7", param("auid"));
        // The country set as "US" is sent lower-cased.
        assertEquals("us", param("cnt"));
        assertEquals("M", param("gen"));
        assertEquals("30", param("age"));
        assertEquals(-5, message.arg1);
    }
}
