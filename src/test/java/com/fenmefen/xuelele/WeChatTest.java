/*
 * Tests how the WeiXin singleton handles WeChat's answers. Opening a WeexView fills mApi, and a
 * kept login callback gets the auth result once, whether the answer comes through WXEntryActivity
 * or a direct onResp call. Private fields are read and set by reflection through weiXin(). The
 * Weibo share screen is only checked to finish on start.
 */
package com.fenmefen.xuelele;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;

import com.fenmefen.AppTestBase;
import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.jrmobile.singleton.WeiXin;
import com.fenmefen.weex.WeexScreens;
import com.fenmefen.weex.WeexScreens.Calls;
import com.fenmefen.xuelele.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** WeChat registration, the WeChat answer screen and the Weibo share screen. */
public class WeChatTest extends AppTestBase {

    /**
     * Sets the field on the singleton only when value is non-null, then returns its current value,
     * so passing null just reads it.
     */
    private static Object weiXin(String field, Object value) throws Exception {
        Field f = WeiXin.class.getDeclaredField(field);
        f.setAccessible(true);
        if (value != null) {
            f.set(WeiXin.getInstance(), value);
        }
        return f.get(WeiXin.getInstance());
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void entryScreenHandsWeChatAnswerToKeptLoginCallback() throws Exception {
        // mApi must start null, so this relies on no WeexView having registered earlier in the
        // same process.
        assertNull(weiXin("mApi", null));
        WeexScreens.open(BaseWebActivity.class, "html", "all.js");
        assertNotNull(weiXin("mApi", null)); // every WeexView registers the app with WeChat
        // a login request WeChat took keeps its callback until the answer comes
        Calls kept = (Calls) weiXin("mLoginCallback", new Calls());

        Bundle answer = new Bundle();
        auth(0, "abc").toBundle(answer);
        // The extras give the answer's content, SDK version and source package, and the checksum
        // extra is built from those same three values.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "auth")
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("auth", 1, "com.tencent.mm"));
        // The entry screen must finish as soon as it has handled the answer.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
        // errCode 0 gives result success with the code under data.
        assertEquals(Map.of("result", "success", "data", Map.of("code", "abc")), kept.last());

        // The callback is dropped after one answer, so a second answer leaves got at one entry.
        WeiXin.getInstance().onResp(auth(0, "again")); // no kept callback any more: nothing happens
        assertEquals(1, kept.got.size());
    }

    @Test
    public void failedAuthAnswerReportsFail() throws Exception {
        Calls kept = (Calls) weiXin("mLoginCallback", new Calls());
        WeiXin.getInstance().onResp(auth(-2, null));
        // A non-zero errCode gives result fail, with reason errCode -2 for errCode -2.
        assertEquals(Map.of("result", "fail", "reason", "errCode -2"), kept.last());
    }

    @Test
    public void weiboShareScreenOpens() {
        assertTrue(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
    }
}
