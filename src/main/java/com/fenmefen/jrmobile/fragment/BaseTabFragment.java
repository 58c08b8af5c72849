/*
 * Tab page that shows a skinned title bar, or a search bar, above a WeexView container.
 * onCreateView inflates the layout and reads the tab URL from the arguments. initView then binds
 * the header views, picks the title or search bar from that URL, applies the skin and creates the
 * WeexView. So onCreateView must run before initView, and initSkin must run before
 * setRightButtonTitle, which needs skinPath and the decode options. Lifecycle callbacks are
 * forwarded to the WeexView, and back presses and activity results are offered to it first.
 */
package com.fenmefen.jrmobile.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miriro.util.SystemUtil;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.weex.ui.view.WeexView;
import com.fenmefen.weex.util.WeexUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fragment 基类,所有的Fragment需要继承该类
 */

public class BaseTabFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key whose value onCreateView stores in html.
     */
    public static final String TAB_URL_KEY = "tabUrl";
    /**
     * This class never assigns it; whatever it holds when initView runs is handed to the WeexView.
     */
    protected String mUri;
    protected RelativeLayout titleLayout;
    protected RelativeLayout searchLayout;
    protected EditText searchEditText;
    protected ImageView searchClearIv;
    protected LinearLayout leftLinearLayout;
    protected TextView titleLeftTextView;
    protected ImageView backButton;
    protected ImageButton searchBackButton;
    protected Button rightButton;
    protected ImageButton rightImageButton;
    protected TextView searchRight;
    protected TextView titleTextView;
    protected ImageView searchImageView;
    protected LinearLayout linearLayout;
    protected Button rightSearchBtn;
    /**
     * The tab URL; a value containing "search" switches the header to the search bar.
     */
    protected String html = "";
    protected WeexView mWeexView;
    /**
     * Built in initSkin and reused by setRightButtonTitle, so icons are scaled the same way as the
     * title background.
     */
    protected BitmapFactory.Options op;
    protected Intent intent;
    protected LinearLayout ll;
    protected View view;
    protected ImageView homeLogoIv;

    public BaseTabFragment() {
    }

    /**
     * Works only after initView has bound titleTextView.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * @param title 按钮标题文本
     * @param icon  按钮图片名称，无文件后缀名
     */
    public void setRightButtonTitle(String title, String icon) {
        // An empty icon shows the text button. Otherwise the image button loads "<icon>.png" from
        // the skin directory or the bundled skin assets.
        if (TextUtils.isEmpty(icon)) {
            rightButton.setVisibility(View.VISIBLE);
            rightImageButton.setVisibility(View.GONE);
            rightButton.setText(title);
        } else {
            try {
                rightButton.setVisibility(View.GONE);
                rightImageButton.setVisibility(View.VISIBLE);
                InputStream is = null;
                Bitmap backgroundBit;
                // A skinPath containing the asset marker means the skin is bundled, so the icon is
                // read from the "skin/" asset folder; any other value is treated as a filesystem
                // directory.
                if (!skinPath.contains("file:///android_asset")) {
                    is = new FileInputStream(skinPath + "/" + icon + ".png");
                    backgroundBit = BitmapFactory.decodeStream(is, null, op);
                } else {
                    is = getActivity().getAssets().open("skin/" + icon + ".png");
                    backgroundBit = BitmapFactory.decodeStream(is, null, op);
                }
                // The bitmap is already decoded, so the stream can be closed before the drawable
                // is built.
                is.close();
                Drawable backgroundDrawable = new BitmapDrawable(getResources(), backgroundBit);
                // setBackgroundDrawable is used below API 16 and setBackground from API 16 on.
                if (SystemUtil.isSDKLowerThan(Build.VERSION_CODES.JELLY_BEAN)) {
                    rightImageButton.setBackgroundDrawable(backgroundDrawable);
                } else {
                    rightImageButton.setBackground(backgroundDrawable);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when a WeexView exists and it consumed the press; false lets the host activity
     * handle back.
     */
    public boolean onBackPress() {
        return mWeexView != null && mWeexView.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A "result" string extra goes to the WeexView first; super runs when there is no data, no
        // extra or no view, or when the WeexView does not handle the result.
        if (data != null) {
            String res = data.getStringExtra("result");
            if (mWeexView != null && res != null
                    && mWeexView.onBackResult(res)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because initWebView passes it to the WeexView constructor.
        mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks are needed because the WeexView exists only after initView and is
        // cleared in onDestroy.
        if (mWeexView != null) {
            mWeexView.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWeexView != null) {
            mWeexView.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWeexView != null) {
            mWeexView.onActivityStop();
        }
    }


    public void onDestroy() {
        super.onDestroy();
        if (mWeexView != null) {
            mWeexView.onActivityDestroy();
            // Cleared so that later calls to onBackPress, reload or the lifecycle hooks do
            // nothing.
            mWeexView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in view for initView to search. The fragment must be created with an arguments
        // bundle, because otherwise getArguments() returns null and the next line throws.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_base_web, null);
        html = getArguments().getString(TAB_URL_KEY);
        return view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    protected void initView() {
        intent = getActivity().getIntent();

        titleTextView = (TextView) view.findViewById(R.id.title_text);
        backButton = (ImageView) view.findViewById(R.id.title_left);
        searchBackButton = (ImageButton) view.findViewById(R.id.search_left);
        titleLayout = (RelativeLayout) view.findViewById(R.id.title_rl);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_title_rl);
        searchEditText = (EditText) view.findViewById(R.id.search_edit);
        searchClearIv = (ImageView) view.findViewById(R.id.search_clear_iv);
        rightButton = (Button) view.findViewById(R.id.title_right_button);
        rightImageButton = (ImageButton) view.findViewById(R.id.title_right_image_button);
        linearLayout = (LinearLayout) view.findViewById(R.id.base_web_ll);
        leftLinearLayout = (LinearLayout) view.findViewById(R.id.title_left_ll);
        titleLeftTextView = (TextView) view.findViewById(R.id.title_left_text);
        searchImageView = (ImageView) view.findViewById(R.id.search_icon);
        rightSearchBtn = (Button) view.findViewById(R.id.title_right_search);
        homeLogoIv = (ImageView) view.findViewById(R.id.home_logo_iv);

        // Only the clear icon gets this listener here.
        searchClearIv.setOnClickListener(this);

        // The left title area and the search back button are hidden on tab pages.
        leftLinearLayout.setVisibility(View.GONE);
        searchBackButton.setVisibility(View.GONE);
        // For example, a URL containing ".../search/..." hides the title bar and shows the search
        // bar; a null URL shows the title bar.
        if (html != null && html.contains("search")) {
            titleLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }
        // initSkin has to run first, because it sets skinPath and op, which setRightButtonTitle
        // relies on later.
        initSkin();
        initWebView();
    }

    /**
     * Rebuilds the current Weex page; it does nothing before initView or after onDestroy.
     */
    public void reload() {
        if (mWeexView != null) {
            mWeexView.recreate();
        }
    }
    private void initWebView() {
        // The WeexView receives the same container it is added to, along with the cached activity
        // and mUri.
        mWeexView = new WeexView(linearLayout, mActivity, mUri);
        linearLayout.addView(mWeexView);
    }

    private void initSkin() {
        // All skin data comes from the application object, so the application context must be a
        // BaseApplication.
        mBaseApplication = (BaseApplication) getActivity().getApplicationContext();
        skin = mBaseApplication.getSkin();
        skinPath = mBaseApplication.getSkinPath();
        htmlPath = mBaseApplication.getHtmlPath();
        title = skin.getTitle();
        try {
            InputStream is = null;
            int density = getResources().getDisplayMetrics().densityDpi;
            op = new BitmapFactory.Options();
            // Bitmaps are treated as drawn for xhdpi (320 dpi) and scaled to the screen density: a
            // 96 px wide image on a 480 dpi screen decodes at 96 × 480 / 320 = 144 px.
            op.inDensity = DisplayMetrics.DENSITY_XHIGH;
            op.inTargetDensity = density;
            Bitmap backgroundBit = null;
            Boolean isColor = false;
            // A value starting with "#" is a color string for Color.parseColor; any other value is
            // the base name of a png.
            if (title.getTitleBackground().startsWith("#")) {
                titleLayout.setBackgroundColor(Color.parseColor(title.getTitleBackground()));
                isColor = true;
            }
            if (!skinPath.contains("file:///android_asset")) {
                if (!isColor) {
                    is = new FileInputStream(skinPath + "/" + title.getTitleBackground() + ".png");
                    backgroundBit = BitmapFactory.decodeStream(is, null, op);
                }
            } else {
                if (!isColor) {
                    is = getActivity().getAssets().open("skin/" + title.getTitleBackground() + ".png");
                    backgroundBit = BitmapFactory.decodeStream(is, null, op);
                }
            }
            // In the color case only the title bar is colored and the search bar keeps its layout
            // background; in the image case both bars share one drawable.
            if (!isColor) {
                is.close();
                Drawable backgroundDrawable = new BitmapDrawable(getResources(), backgroundBit);
                titleLayout.setBackgroundDrawable(backgroundDrawable);
                searchLayout.setBackgroundDrawable(backgroundDrawable);
            }
            // The left text size is applied as sp directly, while the title text size and bar
            // height are converted to pixels by WeexUtil.getRealPX. All three must be integer
            // strings; a NumberFormatException is not caught by the IOException handler.
            titleLeftTextView.setTextColor(Color.parseColor(title.getLeftTextColor()));
            titleLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(title.getLeftTextSize()));
            titleTextView.setTextColor(Color.parseColor(title.getTitleTextColor()));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeexUtil.getRealPX(getActivity(), Integer.parseInt(title.getTitleTextSize())));
            // One params object sets the same height for both bars.
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, WeexUtil.getRealPX(getActivity(), Integer.parseInt(title.getTitleHeight())));
            titleLayout.setLayoutParams(titleLayoutParams);
            searchLayout.setLayoutParams(titleLayoutParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reveals the button; no click listener is attached to it here.
     */
    public void showSearch() {
        rightSearchBtn.setVisibility(View.VISIBLE);
    }

    protected void hideTitleLayout(boolean ishiden) {
        if (ishiden) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The clear icon empties the search field; the search-button case does nothing.
        switch (v.getId()) {
            case R.id.title_right_search:
                break;
            case R.id.search_clear_iv:
                searchEditText.setText("");
                break;
        }
    }
}
