/*
 * Points the SDK's ad server URL at a local JDK HttpServer and loads in-read ad views inside
 * Robolectric activities. The server serves HTML under /page/ and answers each /rich/<placement>
 * request with the oldest answer the test queued. The tests check the requests sent, the listener
 * calls, the tracking events stored in EventStorage, and how a page ad is shown and closed. Each
 * test queues its answers before calling load. Setup also sends RemoteLog's settings fetch to the
 * server, and teardown restores the URL and empties the event store.
 */
package tv.melsadex.sdk.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;

import app.core.AdLifecycleListener;
import app.core.Event;
import app.core.EventStorage;
import app.core.RemoteLog;
import app.core.SdkSettings;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.melsadex.sdk.adContainer.activity.BrowserActivity;
import tv.melsadex.sdk.adContent.views.componentView.CloseButtonView;
import tv.melsadex.utils.MelsadexError;

/** The in-read video ad view's ad request to the SDK's ad server, the ad it shows and the ways a request fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InReadTopAdViewTest {

  private HttpServer server;
  /**
   * Each /rich/ request is recorded as "<method> <path> <decoded body>".
   */
  private final List<String> requests = new CopyOnWriteArrayList<>();
  /**
   * Each answer is "<status> <body>"; the body may be empty.
   */
  private final List<String> answers = new CopyOnWriteArrayList<>();
  /**
   * adServerUrl is a static setting, so the original value is kept and put back after each test.
   */
  private String savedAdServerUrl;

  @Before
  public void startAdServer() throws Exception {
    // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // Any path not handled below, including /missing/, gets 404 with an empty body.
      String answer = "404 ";
      if (path.startsWith("/page/")) {
        answer = "200 <html><body>ad of " + path + "</body></html>";
      } else if (path.startsWith("/rich/")) {
        // The form body is URL-decoded before it is recorded, so assertions can search for plain
        // text such as "tag=84242".
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        requests.add(exchange.getRequestMethod() + " " + path + " " + URLDecoder.decode(body, "UTF-8"));
        // When no answer is queued, the request gets the default 404.
        answer = answers.isEmpty() ? answer : answers.remove(0);
      }
      // The answer is split at its first space: "200 {\"ads\":[]}" gives status 200 and the JSON,
      // and "500 " gives 500 and an empty body.
      int space = answer.indexOf(' ');
      byte[] reply = answer.substring(space + 1).getBytes("UTF-8");
      // For HttpServer, a length of -1 means no body follows, while 0 would mean a chunked body of
      // any length.
      exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, space)), reply.length == 0 ? -1 : reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    // The SDK's remote log fetches its settings once; keep that on this machine too.
    RemoteLog.init(RuntimeEnvironment.getApplication(), base + "/settings");
    savedAdServerUrl = SdkSettings.adServerUrl;
    SdkSettings.adServerUrl = base;
  }

  @After
  public void stopAdServer() {
    SdkSettings.adServerUrl = savedAdServerUrl;
    server.stop(0);
    // The tracked events name the real tracker; leave none for a later run of the event service.
    EventStorage store = EventStorage.getInstance(RuntimeEnvironment.getApplication());
    // getNextEvent returns null once the store is empty, which ends the loop.
    for (Event left; (left = store.getNextEvent()) != null; ) {
      store.delete(left);
    }
  }

  private InReadTopAdView attachedView() {
    // Each view becomes the content of a freshly set-up activity, so it is attached to a window.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    InReadTopAdView view = new InReadTopAdView(activity);
    activity.setContentView(view);
    return view;
  }

  /** Runs the main looper until the SDK has tracked an event with this action for the placement. */
  private void awaitTracked(String action, String pid) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      // Idling the main looper on each pass runs the callbacks the SDK posted.
      shadowOf(Looper.getMainLooper()).idle();
      List<Event> events = EventStorage.getInstance(RuntimeEnvironment.getApplication()).getPendingEvents();
      for (Event event : events) {
        // The trailing "&" keeps pid 7001 from also matching a URL carrying pid 70011.
        if (event.getUrl().contains("action=" + action + "&pid=" + pid + "&")) {
          return;
        }
      }
      Thread.sleep(10);
    }
    fail("not tracked: " + action + " " + requests);
  }

  @Test
  public void requestCarriesThePlacementAndANoFillReachesTheListenerAndFreesTheViewToLoadAgain() throws Exception {
    // Two no-fill answers are queued, one for each request the loop below waits for.
    answers.add("200 {\"ads\":[]}");
    answers.add("200 {\"ads\":[]}");
    List<String> calls = new CopyOnWriteArrayList<>();
    InReadTopAdView view = attachedView();
    view.setListener(recordingListener(calls));

    // A load made while the last one is pending is dropped, so only the no-fill's end lets the
    // publisher's repeated load reach the server again.
    long end = System.currentTimeMillis() + 10000;
    // load is called again and again; calls made while a request is pending are dropped, so the
    // second request arrives only after the first no-fill has ended.
    while (requests.size() < 2 && System.currentTimeMillis() < end) {
      view.load("84242");
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }

    assertEquals(2, requests.size());
    String request = requests.get(0);
    assertTrue(request, request.startsWith("POST /rich/84242 "));
    // The tag parameter may come first in the body, after the recorded space, or later, after "&".
    assertTrue(request, request.contains("&tag=84242") || request.contains(" tag=84242"));
    // A no-fill reaches the listener as onAdLoadingFailed with NotFilled's name.
    idleUntil(calls, "onAdLoadingFailed " + MelsadexError.NotFilled.getName());
  }

  @Test
  public void aNoFillAfterTheSlotIsReachedIsTrackedAsNoAd() throws Exception {
    answers.add("200 {\"ads\":[]}");
    attachedView().load("84243");
    // The ad call is tracked first, then the no-fill as noAd-notFilled.
    awaitTracked("adCall", "84243");
    awaitTracked("noAd-notFilled", "84243");
  }

  /** A publisher's listener that records the calls it gets, a failure with its error's name. */
  private AdLifecycleListener recordingListener(List<String> calls) {
    // A dynamic proxy implements every listener method. Object methods such as toString and equals
    // go to the calls list, so printing the proxy records nothing. Any other call is recorded by
    // its name, plus the first argument's name, cast to MelsadexError, when the method takes
    // arguments.
    return (AdLifecycleListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AdLifecycleListener.class}, (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            return method.invoke(calls, args);
          }
          calls.add(method.getName() + (args != null ? " " + ((MelsadexError) args[0]).getName() : ""));
          return null;
        });
  }

  private void idleUntil(List<String> calls, String call) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    // Idles the main looper every 10 ms for up to 10 s, then asserts with the recorded calls as
    // the message.
    while (!calls.contains(call) && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(calls.toString(), calls.contains(call));
  }

  @Test
  public void aServedPageAdIsParsedShownInTheViewAndClosed() throws Exception {
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    // A one-URL JSON array whose [ACTION] and [PID] are filled in by the SDK, as the matches in
    // awaitTracked show (for example "action=impression&pid=7001&").
    String tracker = "[\"" + base + "/track?action=[ACTION]&pid=[PID]&\"]";
    // An html creative whose page is served under /page/7001, with ratio 2.0 and the same tracker
    // for impression, click and close.
    answers.add("200 {\"ads\":[{\"creativeType\":\"html\",\"mediaFile\":{\"url\":\"" + base + "/page/7001\"},"
        + "\"clickUrl\":\"" + base + "/click\",\"ratio\":2.0,"
        + "\"trackingEvents\":{\"impression\":" + tracker + ",\"click\":" + tracker + ",\"close\":" + tracker + "}}]}");
    List<String> calls = new CopyOnWriteArrayList<>();
    InReadTopAdView view = attachedView();
    view.setListener(recordingListener(calls));

    view.load("7001");
    // The page is shown once it is in the view and the view has opened to the ad's ratio.
    awaitTracked("impression", "7001");

    assertTrue(calls.toString(), calls.contains("onAdDidLoad") && calls.contains("onAdDidStart"));
    WebView page = (WebView) view.getContentView().getChildAt(0);
    // The SDK fetched the page itself and loaded it through loadDataWithBaseURL, with the media
    // URL as the base and the fetched HTML as the data.
    assertEquals(base + "/page/7001", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
    assertEquals("<html><body>ad of /page/7001</body></html>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    // A collapsed view would pass the ratio check with 0 == 0 / 2, so a real height is required
    // first.
    assertTrue(view.getHeight() > 1);
    // A ratio of 2.0 makes the height half the width: a width of 320 gives 160.
    assertEquals(view.getWidth() / 2, view.getHeight());

    // A link of the page opens in the SDK's browser (there is no Custom Tabs browser here).
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "/landing");
    Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
    assertEquals(base + "/landing", browser.getStringExtra("extra_url"));
    awaitTracked("click", "7001");

    // A view made anew from the shown close button's saved state shows the button, not the countdown.
    SdkSettings.saveViewState = true;
    try {
      SparseArray<Parcelable> state = new SparseArray<>();
      view.getCloseButton().saveHierarchyState(state);
      InReadTopAdView other = attachedView();
      other.setViewHierarchy();
      CloseButtonView restored = (CloseButtonView) other.getCloseButton();
      restored.restoreHierarchyState(state);
      // The restored close button keeps its countdown text hidden.
      assertEquals(View.INVISIBLE, restored.getCountdownText().getVisibility());
    } finally {
      SdkSettings.saveViewState = false;
    }

    view.getCloseButton().performClick();
    awaitTracked("close", "7001");
    idleUntil(calls, "onAdDidCollapse");
    // Closing removes the page from the content view.
    assertEquals(0, view.getContentView().getChildCount());
  }

  @Test
  public void anAdTheInReadViewCannotShowFailsTheLoad() throws Exception {
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    // An image ad is not for this format: it is refused with the VAST code 405.
    answers.add("200 {\"ads\":[{\"creativeType\":\"display\",\"mediaFile\":{\"url\":\"" + base + "/image/7002\"}}]}");
    List<String> calls = new CopyOnWriteArrayList<>();
    InReadTopAdView view = attachedView();
    view.setListener(recordingListener(calls));
    view.load("7002");
    // The refused image ad is tracked as adAvailable-error-vast-405.
    awaitTracked("adAvailable-error-vast-405", "7002");
    idleUntil(calls, "onAdLoadingFailed InternalError");

    // A page ad whose page the server does not have.
    answers.add("200 {\"ads\":[{\"creativeType\":\"html\",\"mediaFile\":{\"url\":\"" + base + "/missing/7003\"}}]}");
    List<String> others = new CopyOnWriteArrayList<>();
    InReadTopAdView other = attachedView();
    other.setListener(recordingListener(others));
    other.load("7003");
    // The page URL falls under no served path, so its fetch gets a 404 and the load fails.
    idleUntil(others, "onAdLoadingFailed InternalError");
    assertTrue(others.toString(), !others.contains("onAdDidLoad"));
    // reported without the refused ad's code
    assertEquals("Internal error", MelsadexError.InternalError.toString());
  }

  @Test
  public void serverErrorsAndUnreadableAnswersAreTrackedAsSuch() throws Exception {
    // A 500 with an empty body is tracked as adNotAvailable-serverError.
    answers.add("500 ");
    InReadTopAdView view = attachedView();
    view.load("5001");
    awaitTracked("adNotAvailable-serverError", "5001");

    // A 200 whose body is not JSON is tracked as adAvailable-error-badResponse.
    answers.add("200 <html>");
    InReadTopAdView other = attachedView();
    other.load("5002");
    awaitTracked("adAvailable-error-badResponse", "5002");
  }
}
