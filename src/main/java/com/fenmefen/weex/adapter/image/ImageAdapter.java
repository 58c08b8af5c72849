/*
 * Loads images for Weex image components into Android ImageViews through Glide. setImage posts a
 * task to the UI thread, which skips views without a fixed positive size, then picks one of four
 * loaders by whether the URL carries the local prefix and whether its path ends in a gif
 * extension. Local URLs and placeholders are both turned into drawable resource IDs by stripping
 * the prefix and the file extension, so a placeholder must use the same local prefix form as a
 * local URL. An empty URL loads only the placeholder, if there is one.
 */
package com.fenmefen.weex.adapter.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.net.URL;

/**
 * @description: 图片适配器
 */


public class ImageAdapter implements IWXImgLoaderAdapter {
    /**
     * Marks URLs that name bundled drawables; localFileName removes it together with the one
     * separator character after it.
     */
    private final  String LOCAL_PREFIX = "file:///local";

    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (view == null || view.getLayoutParams() == null) {
                    return;
                }
                //只加载有固定尺寸的资源
                int targetWidth = view.getLayoutParams().width;
                int targetHeight = view.getLayoutParams().height;
                // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so only views with
                // explicit pixel sizes get an image; a view of 100x0 is skipped as well.
                if (targetWidth <= 0 || targetHeight <= 0) {
                    return;
                }
                String placeHolder = null;
                if (strategy != null) {
                    placeHolder = strategy.placeHolder;
                }
                // For an empty or null URL, the placeholder, when present, is loaded as a local
                // drawable instead.
                if (TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(placeHolder)) {
                        loadLocalBitmap(placeHolder, view);
                    }
                } else if (isLocalFile(url)) {
                    if (isGif(url)){
                       loadLocalGif(url, view);
                    }else{
                        loadLocalBitmap(url, view);
                    }
                } else {
                    if (isGif(url)){
                        loadRemoteGif(url, placeHolder, view);
                    }else{
                        loadRemoteBitmap(url, placeHolder, view);
                    }
                }
            }
        };
        // Glide's into() must be called on the main thread and the layout checks read the view, so
        // the whole task runs there with no delay.
        WXSDKManager.getInstance().postOnUiThread(runnable, 0);
    }

    /**
     * Looks at the text after the last dot of the URL path. A path with no dot, or a string that
     * URL cannot parse, throws; the exception is caught and the URL counts as not gif. For
     * example, a path ending in ".GIF" gives type ".GIF" and true.
     */
    private boolean isGif(String url) {
        boolean result = false;
        try {
            URL parsedUrl = new URL(url);
            String file = parsedUrl.getPath();
            String type = file.substring(file.lastIndexOf("."));
            if (type.contains("gif") || type.contains("GIF")) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isLocalFile(final String url) {
        return url.startsWith(LOCAL_PREFIX);
    }

    private String localFileName(final String url) {
        return url.substring(LOCAL_PREFIX.length() + 1);
    }

    private int resourceID(final String fullName) {
        Context ctx = WXEnvironment.getApplication().getBaseContext();
        // Keeps only the part before the first dot, so "icon.png" becomes "icon", which is then
        // looked up among the app's drawables.
        String name = fullName.split("\\.")[0];
        return WXEnvironment.getApplication().getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }

    private void loadLocalBitmap(final String url, final ImageView view) {
        String localFile = localFileName(url);
        Glide.with(WXEnvironment.getApplication()).load(resourceID(localFile)).asBitmap().into(view); //设置加载的图片
    }
    private void loadLocalGif(final String url, final ImageView view) {
        String localFile = localFileName(url);
        Glide.with(WXEnvironment.getApplication()).load(resourceID(localFile)).asGif().into(view); //设置加载的图片
    }

    private void loadRemoteBitmap(final String url, final String placeHolder, final ImageView view) {
        if (!TextUtils.isEmpty(placeHolder)) {
            String localFile = localFileName(placeHolder);
            Glide.with(WXEnvironment.getApplication()).load(url).asBitmap().placeholder(resourceID(localFile)).into(view); //设置加载的图片
        } else{
            Glide.with(WXEnvironment.getApplication()).load(url).asBitmap().into(view); //设置加载的图片
        }
    }

    private void loadRemoteGif(final String url, final String placeHolder, final ImageView view) {
        if (!TextUtils.isEmpty(placeHolder)) {
            String localFile = localFileName(placeHolder);
            Glide.with(WXEnvironment.getApplication()).load(url).asGif().placeholder(resourceID(localFile)).into(view); //设置加载的图片
        } else{
            Glide.with(WXEnvironment.getApplication()).load(url).asGif().into(view); //设置加载的图片
        }
    }
}
