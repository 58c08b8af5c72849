/*
 * Tests login with a saved token against a local MockWebServer. Each test stores login data
 * through LoginDataUtil, queues canned answers and starts a screen. It then checks the request the
 * app sent, the stored token and the application's login flag. Before every test the server is
 * started and the application's API base is pointed at it; after every test the server is shut
 * down. The answers are handled off the test thread, so each check waits with waitFor before it
 * asserts.
 */
package com.fenmefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.activity.MainActivity;
import com.fenmefen.jrmobile.activity.base.BaseMainActivity;
import com.fenmefen.jrmobile.activity.login.LoginSelectorActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.util.LoginDataUtil;
import com.miriro.network.OkHttp3.OkHttpUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TokenLoginTest extends AppTestBase {
    /**
     * JUnit builds a new instance for each test, so every test starts with its own server, an
     * empty queue and a request count of zero.
     */
    private final MockWebServer server = new MockWebServer();
    private BaseApplication app;

    @Before
    public void startServer() throws IOException {
        server.start();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        String url = server.url("/").toString();
        // server.url("/") always ends in a slash. Dropping that last character leaves a base of
        // scheme, host and port, and the app adds the asserted request paths after it.
        app.setApi(url.substring(0, url.length() - 1));
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    @Test
    public void mainStartLogsInWithTheSavedToken() throws Exception {
        LoginDataUtil.saveData(LoginTest.loginJson("old"));
        // An answer with code "1" counts as a rejected token: the stored token is cleared and the
        // app stays logged out.
        server.enqueue(new MockResponse().setBody("{\"code\":\"1\"}"));
        Robolectric.buildActivity(MainActivity.class).setup();
        HttpUrl sent = server.takeRequest(10, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/Login/tokenLoginHandle", sent.encodedPath());
        assertEquals(LoginTest.PHONE, sent.queryParameter("accountID"));
        assertEquals("old", sent.queryParameter("token"));
        waitFor(() -> LoginDataUtil.getToken() == null);
        assertNull(LoginDataUtil.getToken());
        assertFalse(app.isLogin());

        // Second round: the token is stored again, and the answer has code "0" with fresh login
        // data carrying "new". That data must replace the old token and mark the app as logged in.
        LoginDataUtil.saveData(LoginTest.loginJson("old"));
        String answer = new JSONObject().put("code", "0").put("data", LoginTest.loginJson("new")).toString();
        server.enqueue(new MockResponse().setBody(answer));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("old", server.takeRequest(10, TimeUnit.SECONDS).getRequestUrl().queryParameter("token"));
        waitFor(app::isLogin);
        assertTrue(app.isLogin());
        assertEquals("new", LoginDataUtil.getToken());
    }

    @Test
    public void networkErrorAtMainStartKeepsTheSavedToken() throws Exception {
        LoginDataUtil.saveData(LoginTest.loginJson("old"));
        // The connection drops before any response arrives, so the call fails instead of being
        // rejected.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The test waits for both a received request and zero running OkHttp calls, so the failure
        // callback has finished. Checking only the request count could read the token before the
        // callback runs.
        waitFor(() -> server.getRequestCount() > 0 && OkHttpUtil.getClient(app).dispatcher().runningCallsCount() == 0);
        assertEquals("old", LoginDataUtil.getToken());
    }

    @Test
    public void checkLoginOpensLoginWithoutTokenAndOnADroppedConnection() throws Exception {
        // This screen opens on a page script. With nothing stored, checkLogin must go straight to
        // the login selector and send no request.
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class,
                new Intent().putExtra("html", "x.js")).setup().get();
        main.checkLogin();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginSelectorActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("weex_login", false));

        // With a token stored, checkLogin sends it to a different path from the one MainActivity
        // uses at start. An answer with code "0" counts as accepted.
        LoginDataUtil.saveData(LoginTest.loginJson("tok1"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\"}"));
        main.checkLogin();
        HttpUrl sent = server.takeRequest(10, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/App/Login/tokenLoginHandle", sent.encodedPath());
        assertEquals("tok1", sent.queryParameter("token"));
        // Acceptance is reported by a login broadcast on the application, and no login screen
        // opens.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "xuelele.weex.LOGIN".equals(i.getAction())));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "xuelele.weex.LOGIN".equals(i.getAction())));
        assertNull(shadowOf(main).getNextStartedActivity());

        OkHttpUtil.getClient(app).connectionPool().evictAll(); // a kept-alive connection would skip DISCONNECT_AT_START
        // From here on, every request gets a dropped connection. MockWebServer consults peek()
        // when a connection opens, which is when DISCONNECT_AT_START takes effect, so both methods
        // must return it.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            }
        });
        main.checkLogin();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Unlike a failure at MainActivity start, a dropped connection during checkLogin shows the
        // failure toast and opens the login selector again.
        assertTrue(ShadowToast.showedToast("登录失败,请重新登录。"));
        assertEquals(LoginSelectorActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
