// Stand-in for the Weex engine (not served by any registry): a page instance; cannot run JS, so render()
// only reports an empty view (or an error) to the listener on the main looper.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.taobao.weex.utils.WXLogUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile IWXRenderListener mRenderListener;
    private volatile boolean mDestroyed;
    private WXFrameLayout mContainerView;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public WXFrameLayout getContainerView() {
        if (mContainerView == null) {
            mContainerView = new WXFrameLayout(mContext);
        }
        return mContainerView;
    }

    public int getWeexWidth() {
        if (mContainerView != null && mContainerView.getWidth() > 0) {
            return mContainerView.getWidth();
        }
        return metrics().widthPixels;
    }

    public int getWeexHeight() {
        if (mContainerView != null && mContainerView.getHeight() > 0) {
            return mContainerView.getHeight();
        }
        return metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    public void render(final String pageName, final String template, Map<String, Object> options,
                       String jsonInitData, WXRenderStrategy flag) {
        // Runs no JS, unlike Weex: any non-empty template yields an empty FrameLayout and
        // immediate success, sized to the container or the screen.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener listener = mRenderListener;
                if (mDestroyed || listener == null) {
                    return;
                }
                if (template == null || template.isEmpty()) {
                    listener.onException(WXSDKInstance.this, "wx_render_error", "empty bundle " + pageName);
                    return;
                }
                listener.onViewCreated(WXSDKInstance.this, new FrameLayout(mContext));
                listener.onRenderSuccess(WXSDKInstance.this, getWeexWidth(), getWeexHeight());
            }
        });
    }

    public void renderByUrl(final String pageName, String url, final Map<String, Object> options,
                            final String jsonInitData, final WXRenderStrategy flag) {
        IWXHttpAdapter adapter = WXSDKEngine.getIWXHttpAdapter();
        if (adapter == null) {
            postException("wx_network_error", "no http adapter");
            return;
        }
        WXRequest request = new WXRequest();
        request.url = url;
        request.method = "GET";
        // The fixed 3000 ms timeout, GET method and lack of headers are this stub's choice.
        request.timeoutMs = 3000;
        adapter.sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
            }

            @Override
            public void onHttpUploadProgress(int uploadProgress) {
            }

            @Override
            public void onHttpResponseProgress(int loadedLength) {
            }

            @Override
            public void onHttpFinish(final WXResponse response) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && "200".equals(response.statusCode)
                                && response.originalData != null && response.originalData.length > 0) {
                            render(pageName, new String(response.originalData, StandardCharsets.UTF_8),
                                    options, jsonInitData, flag);
                            return;
                        }
                        String msg;
                        if (response == null) {
                            msg = "no response";
                        } else if (response.errorMsg != null) {
                            msg = response.errorMsg;
                        } else {
                            msg = "status " + response.statusCode;
                        }
                        deliverException("wx_network_error", msg);
                    }
                });
            }
        });
    }

    private void postException(final String errCode, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverException(errCode, msg);
            }
        });
    }

    private void deliverException(String errCode, String msg) {
        IWXRenderListener listener = mRenderListener;
        if (mDestroyed || listener == null) {
            return;
        }
        listener.onException(this, errCode, msg);
    }

    public WXComponent<?> getRootComponent() {
        // Always null here, whereas Weex returns the rendered root component.
        return null;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // Only logs, in the form tests match, instead of sending the event to JS.
        WXLogUtils.d("weex", "globalEvent " + eventName + " " + params);
    }

    public void fireEvent(String ref, String type, Map<String, Object> data) {
        WXLogUtils.d("weex", "fireEvent " + ref + " " + type + " " + data);
    }

    public void fireEvent(String ref, String type, Map<String, Object> data, Map<String, Object> domChanges) {
        fireEvent(ref, type, data);
    }

    /**
     * The lifecycle hooks do nothing here, while Weex forwards them to the page.
     */
    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void destroy() {
        // Only marks the instance destroyed and drops the listener, so pending posts deliver
        // nothing.
        mDestroyed = true;
        mRenderListener = null;
    }
}
