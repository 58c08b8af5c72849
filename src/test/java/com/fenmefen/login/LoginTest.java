/*
 * Tests the phone login flow against a MockWebServer. Before each test, the server's URL becomes
 * the app's API base, so every request the app makes lands there and gets the queued responses in
 * order. The tests cover sending a code and its countdown, code login storing the user and a
 * cookie, a reply without a token, and the routes out of LoginSelectorActivity. A helper sends one
 * GET through the shared OkHttp client to see which cookie it carries.
 */
package com.fenmefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.login.LoginActivity;
import com.fenmefen.jrmobile.activity.login.LoginSelectorActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.util.LoginDataUtil;
import com.fenmefen.weex.ui.view.WeexView;
import com.miriro.network.OkHttp3.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test queues its responses before the action that sends the requests.
 */
public class LoginTest extends AppTestBase {
    static final String PHONE = "13800138000";
    private final MockWebServer server = new MockWebServer();
    private BaseApplication app;

    /**
     * Builds a codeLoginHandle reply whose userInfo uses u_-prefixed keys. The stored user info
     * uses plain keys such as "id" instead of u_id.
     */
    static String loginJson(String token) {
        return "{\"token\":\"" + token + "\",\"userInfo\":{\"u_id\":\"7\",\"u_name\":\"n\",\"u_phone\":\"" + PHONE
                + "\",\"u_email\":\"e\",\"u_create_time\":\"c\",\"u_realname\":\"r\",\"u_logintime\":\"t\",\"u_loginip\":\"i\"}}";
    }

    @Before
    public void startServer() throws IOException {
        server.start();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        String url = server.url("/").toString();
        app.setApi(url.substring(0, url.length() - 1));
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    @Test
    public void sendCodeChecksPhoneThenCountsDownUntilBack() throws Exception {
        // Any reply body here leads to the success toast.
        server.enqueue(new MockResponse().setBody("{}"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView phone = login.findViewById(R.id.login_et_phone);
        TextView button = login.findViewById(R.id.login_btn_getVerifyCode);
        List<String> labels = new ArrayList<>();
        // The watcher records every label the button shows, revealing when the countdown starts
        // and whether it keeps running.
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) { labels.add(s.toString()); }
        });

        // A ten-digit number is rejected with a toast before any request is sent, and the label
        // stays unchanged.
        phone.setText("1380013800");
        button.performClick();
        assertTrue(ShadowToast.showedToast("请输入正确格式的手机号"));
        assertTrue(labels.isEmpty());

        phone.setText(PHONE);
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        // The code request is a GET that carries the phone and the purpose as query parameters.
        HttpUrl sent = server.takeRequest(10, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/App/Login/sendCode", sent.encodedPath());
        assertEquals(PHONE, sent.queryParameter("accountID"));
        assertEquals("验证登录", sent.queryParameter("type"));
        // The reply is handled off the test thread, so the test waits for both the first label and
        // the toast.
        waitFor(() -> !labels.isEmpty() && ShadowToast.showedToast("发送验证码成功"));
        // The countdown starts at 60 seconds.
        assertEquals("60秒", labels.get(0));
        assertTrue(ShadowToast.showedToast("发送验证码成功"));

        // Back closes the screen, restores the button label and stops the countdown.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        waitFor(() -> "获取验证码".equals(button.getText().toString()));
        int count = labels.size();
        // If the countdown were still running, a new label would be added during this pause.
        Thread.sleep(1100); // longer than one countdown step
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取验证码", button.getText().toString());
        assertEquals(count, labels.size());
    }

    @Test
    public void codeLoginSavesUserClosesAndItsCookieGoesWithTheNextRequest() throws Exception {
        // Three replies: the login with its cookie, then one for each helper request below.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/").setBody(loginJson("tok1")));
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_et_phone)).setText(PHONE);
        TextView code = login.findViewById(R.id.login_et_verifyCode);
        View button = login.findViewById(R.id.login_btn_login);
        // A five-digit code is rejected locally, so the server gets no request.
        code.setText("12345");
        button.performClick();
        assertTrue(ShadowToast.showedToast("请输入正确格式的验证码"));
        assertEquals(0, server.getRequestCount());

        code.setText("123456");
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        HttpUrl sent = server.takeRequest(10, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/App/Login/codeLoginHandle", sent.encodedPath());
        assertEquals("123456", sent.queryParameter("verifyCode"));
        // Closing happens in the response callback, so the test waits for it.
        waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
        // This result code is what LoginSelectorActivity uses to close itself as well.
        assertEquals(LoginActivity.RET_CODE_LOGIN, shadowOf(login).getResultCode());
        assertEquals("tok1", LoginDataUtil.getToken());
        assertEquals(PHONE, LoginDataUtil.getMobile());
        // User info is stored with plain keys such as "id".
        assertTrue(LoginDataUtil.getUserInfo().contains("\"id\":\"7\""));
        // Login also broadcasts "xuelele.weex.LOGIN" with the app's package as an extra.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "xuelele.weex.LOGIN".equals(i.getAction()) && app.getPackageName().equals(i.getStringExtra("package"))));

        // The cookie from the login reply stays in the shared client and goes with the next
        // request.
        assertEquals("sid=abc", nextRequestThroughOkHttpUtil().getHeader("Cookie"));
        // logOut clears the stored token, and the next request carries no cookie.
        LoginDataUtil.logOut();
        assertNull(LoginDataUtil.getToken());
        assertNull(nextRequestThroughOkHttpUtil().getHeader("Cookie"));
    }

    @Test
    public void answerWithoutTokenKeepsScreenOpenAndArrowGivesUnlogin() throws Exception {
        // A reply without a token must leave the screen open and store nothing.
        server.enqueue(new MockResponse().setBody("{\"code\":\"1\"}"));
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((TextView) login.findViewById(R.id.login_et_phone)).setText(PHONE);
        ((TextView) login.findViewById(R.id.login_et_verifyCode)).setText("123456");
        login.findViewById(R.id.login_btn_login).performClick();
        server.takeRequest(10, TimeUnit.SECONDS);
        // The shared client counts a call as running until its callback returns, so waiting for
        // zero means the reply has been fully handled.
        waitFor(() -> OkHttpUtil.getClient(app).dispatcher().runningCallsCount() == 0);
        assertFalse(login.isFinishing());
        assertNull(LoginDataUtil.getToken());

        // The title arrow closes the screen with the not-logged-in result.
        login.findViewById(R.id.title_left).performClick();
        assertTrue(login.isFinishing());
        assertEquals(LoginActivity.RET_CODE_UNLOGIN, shadowOf(login).getResultCode());
        controller.pause().stop().destroy(); // analytics on pause
    }

    @Test
    public void selectorOpensPhoneLoginClosesOnLoginAndGlanceOrShowsWeexLogin() {
        LoginSelectorActivity selector = Robolectric.buildActivity(LoginSelectorActivity.class).setup().get();
        // Phone login opens for a result, with hasRetCode set so LoginActivity returns one of its
        // codes.
        selector.findViewById(R.id.loginSelector_btn_phone_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(LoginSelectorActivity.REQ_CODE_PHONE_LOGIN, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("hasRetCode", false));
        // A not-logged-in result keeps the selector open; a logged-in result closes it.
        shadowOf(selector).receiveResult(started.intent, LoginActivity.RET_CODE_UNLOGIN, null);
        assertFalse(selector.isFinishing());
        shadowOf(selector).receiveResult(started.intent, LoginActivity.RET_CODE_LOGIN, null);
        assertTrue(selector.isFinishing());

        shadowOf(Looper.getMainLooper()).idle();
        LoginSelectorActivity glance = Robolectric.buildActivity(LoginSelectorActivity.class).setup().get();
        // The glance button only closes the selector.
        glance.findViewById(R.id.loginSelector_btn_glance).performClick();
        assertTrue(glance.isFinishing());

        // The weex_login extra hides the native login buttons and adds a WeexView as the last
        // child of the root.
        LoginSelectorActivity weex = Robolectric.buildActivity(LoginSelectorActivity.class,
                new Intent().putExtra("weex_login", true)).setup().get();
        assertEquals(View.GONE, weex.findViewById(R.id.origin_login_ll).getVisibility());
        LinearLayout root = weex.findViewById(R.id.activity_main);
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof WeexView);
    }

    private RecordedRequest nextRequestThroughOkHttpUtil() throws InterruptedException {
        // No parameters are sent, and the response is closed so its connection goes back to the
        // client.
        OkHttpUtil.httpGet(app, app.getApi() + "/next", null, new Callback() {
            public void onFailure(Call call, IOException e) { }
            public void onResponse(Call call, Response response) { response.close(); }
        });
        // The recorded request shows the headers the shared client added, including any cookie.
        return server.takeRequest(10, TimeUnit.SECONDS);
    }
}
