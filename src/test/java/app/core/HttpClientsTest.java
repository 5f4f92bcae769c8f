/*
 * Runs the request layer's two HTTP clients against a local backend server started once for the
 * class, and checks how HttpStatusChecker treats the status codes they return. The URL-connection
 * client is driven through header and body setters before fetch(), while the OkHttp client opens a
 * POST with no body and calls execute() directly. A 400 passes the checker, and its error body
 * stays readable. A 401 raises AuthorizationException and a 404 raises InvalidResponseException.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.galvidex.common.messaging.InvalidResponseException;
import com.galvidex.common.net.AuthorizationException;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The request layer's HTTP clients and status rules against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientsTest {

  /**
   * Shared by every test, started in start() and stopped in stop(); base is the versioned API root
   * on the server's address.
   */
  private static BackendServer server;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    server = BackendServer.start();
    base = "http://" + server.getAddress() + "/1.0";
  }

  @AfterClass
  public static void stop() {
    server.stop();
  }

  /**
   * The "\A" delimiter makes the whole stream a single token. An empty stream has no token, so
   * next() throws NoSuchElementException.
   */
  private static String read(InputStream in) {
    return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
  }

  @Test
  public void urlConnectionClientReadsTheServersErrorReply() throws Exception {
    HttpUrlConnectionClient client = new HttpUrlConnectionClient(null);
    client.saveFile(base + "/userAuth", "POST", true);
    client.setHeader("x-app-key", "key");
    client.setHeader("Content-Type", "application/json");
    client.writeBytes("{\"userId\":\"nobody\"}".getBytes("UTF-8"));
    Downloader.DownloadResponse response = client.fetch();

    // The server refuses an unknown userId with 400, and the checker is expected to let that pass
    // without throwing, so the error body stays readable below.
    assertEquals(400, response.getStatusCode());
    HttpStatusChecker.checkStatusCode(response.getStatusCode());
    assertTrue(read(response.openStream()).contains("\"errNo\":602"));
  }

  @Test
  public void okHttpClientPostsWithoutBodyAndRefusalsBecomeErrors() throws Exception {
    OkHttpClientImpl client = new OkHttpClientImpl();
    // No body is written before execute(), so the server answers 401.
    client.open(base + "/userAuth", "POST", true);
    int status = client.execute().getStatusCode();
    assertEquals(401, status);
    try {
      HttpStatusChecker.checkStatusCode(status);
      fail();
    } catch (AuthorizationException expected) {
    }
    try {
      // A literal status needs no request: this only checks that 404 maps to
      // InvalidResponseException rather than to an authorization error.
      HttpStatusChecker.checkStatusCode(404);
      fail();
    } catch (InvalidResponseException expected) {
    }
  }
}
