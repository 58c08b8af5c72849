package com.fenmefen.weex.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenmefen.jrmobile.R;
import com.fenmefen.weex.util.DebugDataUtil;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a separately rendered Weex page inside a transparent, centered dialog. The constructor
 * sets up the window, creates its own Weex instance, starts rendering the given URI and adds the
 * instance's container as content. Callers read the input string through getDlgParams and send a
 * result string through onCallback. Dismissing unregisters and destroys the Weex instance.
 */
public class WXDialogView extends Dialog implements IWXRenderListener {
    private Activity mActivity;
    private String mUri;
    private String mInParams;
    private JSCallback mCallback;
    private WXSDKInstance mWXSDKInstance;

    public WXDialogView(@NonNull Context context, String uri, String inParams, JSCallback callback) {
        super(context);
        mActivity = (Activity) context;
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.dialog_style);
        }
        mUri = uri;
        mInParams = inParams;
        mCallback = callback;

        // The instance is created and the listener registered before loading, so render callbacks
        // come back to this dialog.
        mWXSDKInstance = new WXSDKInstance(mActivity);
        mWXSDKInstance.registerRenderListener(this);
        loadUri(mUri);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(mWXSDKInstance.getContainerView(), params);
    }

    private void loadUri(String uri) {
        // Outside web JS debugging, the first "name.js" in the URI is moved to the bundled alert
        // views. For example, "dir/confirm.js" becomes "app/alert/view/confirm.js". Because \w
        // does not match '-', "my-dialog.js" yields "dialog.js".
        if (!DebugDataUtil.isWebJS()) {
            Pattern p = Pattern.compile("(\\w+\\.js)");
            Matcher m = p.matcher(uri);
            if (m.find()) {
                uri = "app/alert/view/" + m.group();
            }
        }
        if (mWXSDKInstance != null) {
            String scheme = Uri.parse(uri).getScheme();
            // A URI without a scheme is read as an asset path and rendered from the file's
            // contents; http and https are rendered from the network, and other schemes render
            // nothing.
            if (scheme == null) {
                mWXSDKInstance.render(
                        "xuelele",
                        WXFileUtils.loadAsset(uri, getContext()),
                        null, null, WXRenderStrategy.APPEND_ASYNC
                );
            } else {
                switch (scheme) {
                    case "http":
                    case "https":
                        mWXSDKInstance.renderByUrl("new Page", uri, null, null, WXRenderStrategy.APPEND_ASYNC);
                        break;
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Detaches the listener before destroying the instance so no render callback reaches a
        // dismissed dialog.
        mWXSDKInstance.registerRenderListener(null);
        mWXSDKInstance.destroy();
        super.dismiss();
    }

    @Override
    public void onViewCreated(WXSDKInstance wxsdkInstance, View view) {
    }

    @Override
    public void onRenderSuccess(WXSDKInstance wxsdkInstance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance wxsdkInstance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance wxsdkInstance, String errCode, String msg) {
    }

    /**
     * Hands the result string to the script callback given at construction; with no callback it
     * does nothing.
     */
    public void onCallback(String params) {
        if (mCallback != null) {
            mCallback.invoke(params);
        }
    }

    public String getDlgParams() {
        return mInParams;
    }
}
