package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Message;

import com.galvidex.adlib.ui.BannerAdView;
import com.galvidex.adlib.ui.RectAdView;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.ConversationActivity;
import com.galvidex.textfree.call.activities.SearchContacts;
import com.galvidex.textfree.call.activities.HelpActivity;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.adlib.activities.AdlibRectAdActivity;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.PhoneAddress;
import com.galvidex.voice.client.PTAPICallAsync;
import com.galvidex.voice.system.CallStatisticsSnapshot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * Ads of a signed-in user's screens. Banner ads (AD1): once a signed-in user enters the app, the ad manager connects to the app's ad server, asks
 * whether the account hides ads, and fetches the default banner from the URL the server handed out. The server
 * has no ad to give, so no banner view is put in the screen's ad container; an account that hides ads (a paying
 * user) is stored as such; a banner the server serves is shown in a banner screen's container. Full-screen ads (AD3): the call state the voice layer posts (2038) for an incoming call
 * that has ended starts the full-screen fetch with its spinner on the screen in front, which goes once the fetch ends
 * with no ad; other calls do not.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdJobsTest {

  private BackendServer server;
  private String userId;

  @Before
  public void signIn() throws Exception {
    server = BackendServer.start();
    HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
    server.trustByDefault();
    Preferences.General.setServerAddress(server.getAddress());
    ConnectionManager.getDefault().setAgent(server.getAddress());
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    Message registered = ServerAccount.send(new RegisterAccountRequest("c1", "i1", "udid-1", "robolectric", "Ann", "Lee",
        "ann@example.com", "secret1", "US", "android-1", "email"), 1047);
    userId = ((RegisterAccountRequest.RegistrationResult) registered.obj).getClientKey();
    assertTrue(AuthManager.getInstance().request(userId, false, false).first);
  }

  @After
  public void stop() throws Exception {
    // Ads stop as they do when an account turns to hiding them: no default ad, ad view or ad setting is left for the next test.
    AdlibManager.getInstance().stopAds();
    AuthManager.getInstance().reset();
    AppOnServer.awaitBackgroundWork();
    server.stop();
  }

  /** Shows a banner screen and enters the app as it does after sign-in; waits for the ad server set-up. */
  private HelpActivity enterWithBannerScreen() throws Exception {
    HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
    TFApplication.getTFApplication().getPreferencesStore().refresh();
    for (int i = 0; i < 400 && AdlibManager.getInstance().getAdServerState() != 1; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(1, AdlibManager.getInstance().getAdServerState());
    for (int i = 0; i < 20; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    return help;
  }

  @Test
  public void bannerFetchWithNoAdLeavesTheContainerEmpty() throws Exception {
    HelpActivity help = enterWithBannerScreen();

    assertFalse(AdlibManager.getInstance().isHideAds());
    assertTrue(AdlibManager.getInstance().getAdServerKey(),
        AdlibManager.getInstance().getAdServerKey().startsWith("https://" + server.getAddress() + "/1.0/adServer/ad?uid=" + userId));
    assertNull(AdlibManager.getInstance().getAdForType(AdType.BANNER));
    assertEquals(0, help.getAdContainer().getChildCount());
  }

  @Test
  public void accountThatHidesAdsIsStoredAsHidingAds() throws Exception {
    server.getBackend().getAccount(userId).getFeatures().put("hideAds", 1);
    HelpActivity help = enterWithBannerScreen();

    assertTrue(AdPreferences.getInstance().isHideAds());
    assertTrue(AdlibManager.getInstance().isHideAds());
    assertEquals(0, help.getAdContainer().getChildCount());
  }

  private static void endCall(HelpActivity screen, CallType type) throws Exception {
    PTAPICallAsync call = new PTAPICallAsync(screen, new PhoneAddress("+14155550133"), type, "call-" + type, false);
    call.onCallStateChanged(CallState.TERMINATED, false, new CallStatisticsSnapshot());
    EventBus.getInstance().sendMessage(2038, call);
    for (int i = 0; i < 20; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
  }

  @Test
  public void endedIncomingCallStartsTheFullScreenAdFetch() throws Exception {
    HelpActivity help = enterWithBannerScreen();
    AdPreferences.getInstance().setFastFullscreenAd(true);

    endCall(help, CallType.OUTGOING);
    assertNull(ShadowDialog.getLatestDialog());

    endCall(help, CallType.INCOMING);
    Dialog spinner = ShadowDialog.getLatestDialog();
    assertTrue(spinner instanceof ProgressDialog);
    assertFalse(spinner.isShowing());
  }

  private static byte[] png(int width, int height) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
  }

  private static void idle(int rounds) throws Exception {
    for (int i = 0; i < rounds; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
  }

  /** Sizes the screen's keyboard-watching view as the window does when the soft keyboard opens (half the screen) or closes. */
  private static void keyboard(View observable, boolean up) throws Exception {
    observable.getLayoutParams().height = up ? observable.getResources().getDisplayMetrics().heightPixels / 2
        : ViewGroup.LayoutParams.MATCH_PARENT;
    observable.requestLayout();
    idle(20);
  }

  /**
   * AD2: the ad server has a banner and a rectangle campaign; once their creatives are loaded, the contacts screen
   * opened to write with a rect ad shows the rectangle's creative in the ad container when the keyboard goes down.
   */
  @Test
  public void composingScreenShowsTheServedRectangle() throws Exception {
    server.serveAd("default", null, "banner", "image/png", png(320, 50));
    String rect = server.serveAd("default", "default_rec", "lrec", "image/png", png(300, 250));
    enterWithBannerScreen();
    for (int i = 0; i < 600 && AdlibManager.getInstance().getAdForType(AdType.RECT) == null; i++) {
      idle(1);
    }
    assertEquals(rect, AdlibManager.getInstance().getAdForType(AdType.RECT).getAdUrl());

    SearchContacts screen = Robolectric.buildActivity(SearchContacts.class,
        new Intent(RuntimeEnvironment.getApplication(), SearchContacts.class).putExtra("mode", 1)
            .putExtra(AdlibRectAdActivity.KEY_START_WITH_RECT_AD, true)).setup().get();
    View observable = screen.findViewById(com.galvidex.ppa.R.id.observable_view);
    keyboard(observable, false);
    keyboard(observable, true);
    keyboard(observable, false);

    ViewGroup container = screen.getAdContainer();
    assertTrue(container.getChildAt(0) instanceof RectAdView);
    ImageView creative = (ImageView) ((RectAdView) container.getChildAt(0)).getAdView();
    assertEquals(300, creative.getDrawable().getIntrinsicWidth());
  }

  /** AD2: in a conversation the rectangle the ad server serves comes up once a message is sent and the keyboard goes down. */
  @Test
  public void sentMessageShowsTheServedRectangle() throws Exception {
    server.serveAd("default", null, "banner", "image/png", png(320, 50));
    server.serveAd("default", "default_rec", "lrec", "image/png", png(300, 250));
    enterWithBannerScreen();
    for (int i = 0; i < 600 && AdlibManager.getInstance().getAdForType(AdType.RECT) == null; i++) {
      idle(1);
    }

    ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
            .putExtra("contact_address_address", "+14155550133")).setup().get();
    View observable = screen.findViewById(com.galvidex.ppa.R.id.observable_view);
    keyboard(observable, true);
    ((EditText) screen.findViewById(com.galvidex.ppa.R.id.et_message)).setText("Hi Bob");
    screen.findViewById(com.galvidex.ppa.R.id.iv_send).performClick();
    idle(20);
    keyboard(observable, false);

    assertTrue(screen.getAdContainer().getChildAt(0) instanceof RectAdView);
    assertEquals(300, ((ImageView) ((RectAdView) screen.getAdContainer().getChildAt(0)).getAdView()).getDrawable().getIntrinsicWidth());
  }

  /** AD1: the ad server has a banner campaign; once its image is loaded, a banner screen shows it in its ad container. */
  @Test
  public void bannerScreenShowsTheServedBanner() throws Exception {
    String banner = server.serveAd("default", null, "banner", "image/png", png(320, 50));
    enterWithBannerScreen();
    for (int i = 0; i < 600 && AdlibManager.getInstance().getAdForType(AdType.BANNER) == null; i++) {
      idle(1);
    }
    assertEquals(banner, AdlibManager.getInstance().getAdForType(AdType.BANNER).getAdUrl());

    HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
    idle(20);

    ViewGroup container = help.getAdContainer();
    assertTrue(container.getChildAt(0) instanceof BannerAdView);
    ImageView creative = (ImageView) ((BannerAdView) container.getChildAt(0)).getAdView();
    assertEquals(320, creative.getDrawable().getIntrinsicWidth());
  }

  /** A banner the banner view's own fetch brings is shown there; the default banner stays the one served as default. */
  @Test
  public void fetchedBannerIsShownAndLeavesTheDefaultBanner() throws Exception {
    String banner = server.serveAd("default", null, "banner", "image/png", png(320, 50));
    server.serveAd("banner", null, "banner", "image/png", png(300, 50));
    enterWithBannerScreen();
    for (int i = 0; i < 600 && AdlibManager.getInstance().getAdForType(AdType.BANNER) == null; i++) {
      idle(1);
    }

    HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
    BannerAdView view = (BannerAdView) help.getAdContainer().getChildAt(0);
    for (int i = 0; i < 200 && ((ImageView) view.getAdView()).getDrawable().getIntrinsicWidth() != 300; i++) {
      idle(1);
    }

    assertEquals(300, ((ImageView) view.getAdView()).getDrawable().getIntrinsicWidth());
    assertEquals(banner, AdlibManager.getInstance().getAdForType(AdType.BANNER).getAdUrl());
  }

  /**
   * AD6: a VAST wrapper names the ad server's video ad by its tag URI; the parser fetches it, keeps the impression
   * pixels of both documents and picks the media file closest to the placement (the larger one is over the cap); a
   * tag URI the server does not know ends the parse as a redirect error.
   */
  @Test
  public void vastWrapperLeadsToTheServedVideoAndItsMediaFile() throws Exception {
    enterWithBannerScreen();
    String media = "http://" + server.getAddress() + "/1.0/media/";
    String inline = server.serveAd("video", null, "video", "application/xml", ("<VAST version=\"2.0\"><Ad id=\"v1\"><InLine>"
        + "<Impression>" + media + "imp2</Impression><Creatives><Creative><Linear><MediaFiles>"
        + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">" + media + "v640.mp4</MediaFile>"
        + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"180\">" + media + "v320.mp4</MediaFile>"
        + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").getBytes("UTF-8"));
    String wrapper = "<VAST version=\"2.0\"><Ad id=\"w1\"><Wrapper><VASTAdTagURI><![CDATA[" + inline + "]]></VASTAdTagURI>"
        + "<Impression>" + media + "imp1</Impression></Wrapper></Ad></VAST>";

    VastParser parser = new VastParser(new ClosestMediaFileSelector(320, 180), AdType.RECT);

    assertEquals(VastError.ERROR_NONE, parser.parse(wrapper));
    assertEquals(1, parser.getRedirectDepth());
    assertEquals(media + "v320.mp4", parser.getAdTag().getVideoUrl());
    assertEquals(java.util.Arrays.asList(media + "imp1", media + "imp2"), parser.getAdTag().getImpressions());
    assertEquals(VastError.ERROR_REDIRECT_URL, new VastParser(null, AdType.RECT).parse(wrapper.replace(inline, media + "none")));
  }
}
