/*
 * Hosts a Weex page inside an activity with a skinnable title bar or search bar, and passes
 * results from album picking, camera capture, cropping, QR scanning, downloads and sharing back to
 * the page through JSCallback hooks. onCreate calls initView, which reads the "html" and "param"
 * extras, chooses the title or search bar, styles the status bar, applies the skin and finally
 * builds the WeexView in initWebView. Lifecycle events, back presses, configuration changes and
 * finish are forwarded to the WeexView while it is non-null. Callbacks stored by the setter
 * methods are invoked later from onActivityResult and the share listener; a null scan callback
 * falls back to a result dialog.
 */
package com.fenmefen.jrmobile.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.miriro.util.StatusBarUtil;
import com.miriro.util.ViewUtil;
import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.DownLoadProgressActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.imagesPreview.ImagesPreviewDialog;
import com.fenmefen.jrmobile.interfaces.ConfigurationHooker;
import com.fenmefen.jrmobile.util.PhotoUtils;
import com.fenmefen.weex.activity.WebViewActivity;
import com.fenmefen.weex.ui.view.WeexView;
import com.fenmefen.weex.util.WeexUtil;
import com.soundcloud.android.crop.Crop;
import com.taobao.weex.bridge.JSCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BaseWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Boolean key in the "param" JSON extra; when true the title bar is hidden, both in initView
     * and again when the screen returns to portrait in setVideoNotFullScreen.
     */
    public static final String NO_TITLE = "_no_title";
    /**
     * Boolean key in the "param" JSON extra; when true, StatusBarUtil light mode is applied a
     * second time after the status bar has been set up.
     */
    public static final String STATUS_COLOR_BLACK = "_status_color_black";
    // 状态栏透明
    public static final String STATUS_TRANSP = "_status_transp";
    public static final String CAN_BACK = "_can_back";
    //used in onActivityResult
    public static final int REQ_DOWNLOAD = 0;

    /**
     * Created in initWebView and set to null in onDestroy; every forwarding method checks for
     * null, so calls that arrive after destroy skip the view.
     */
    protected WeexView mWeexView;
    protected LinearLayout linearLayout;
    /**
     * Vertical container created in initWebView and passed to the WeexView constructor; only the
     * WeexView itself is added to linearLayout.
     */
    protected LinearLayout ll;
    protected ImageView iv;
    protected TextView titleTextView;

    protected ImageView backButton;
    protected LinearLayout leftLinearLayout;
    protected TextView titleLeftTextView;
    protected ImageButton searchBackButton;
    protected ImageView searchImageView;
    protected ImageView homeLogoIv;
    protected Button rightButton;
    protected EditText searchEditText;
    protected ImageView searchClearIv;
    protected TextView searchRight;
    protected ImageButton rightImageButton;
    protected RelativeLayout titleLayout;
    protected RelativeLayout searchLayout;

    /**
     * Page address from the "html" extra, or null without it; any value containing "search"
     * selects the search bar instead of the title bar.
     */
    protected String html;
    protected Intent intent;
    /**
     * Raw "param" extra string, null when the extra is absent; rewritten on every parseParam call.
     */
    protected String mParam;

    /**
     * Consulted in onConfigurationChanged; if any hooker returns true, the default hiding and
     * restoring of the bars is skipped.
     */
    protected List<ConfigurationHooker> mConfigurationHookers = new ArrayList<>();

    private ProgressDialog dialog;
    /**
     * File path read from the "_data" column of the picked image; reset to null before each query,
     * so a missing cursor or empty row leaves it null.
     */
    protected String pickedImagePath;
    /**
     * Decode options built in initSkin that scale skin images from xhdpi to the device density;
     * setRightButtonTitle reuses them, so it relies on initSkin having run.
     */
    protected BitmapFactory.Options op;
    protected BaseApplication baseApplication;
    /**
     * Request code handed to PhotoUtils.startCamera; the matching result crops the image stored at
     * a fixed external-storage path.
     */
    protected static final int RESULT_CAMERA_ONLY = 101;
    protected static final int RESULT_CAMERA_CROP_PATH_RESULT = 301;

    /**
     * Permission request codes matched in onRequestPermissionsResult: 1 leads to the album picker,
     * 2 to the camera.
     */
    protected static final int MY_PERMISSIONS_REQUEST_PHOTO = 1;
    protected static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;

    /**
     * Crop destination built for each pick or camera result as external storage root +
     * "/xll_crop_" + current millis + ".jpg", so each crop writes a new file.
     */
    protected String imageCropedCachePath;

    /**
     * Sets both the title text and the search hint, so whichever bar is visible shows the text.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
        searchEditText.setHint(title);
    }

    /**
     * A null or empty icon shows the text button; otherwise the text button is hidden and the
     * image button gets a background decoded with op from "<icon>.png", for example
     * "skin/share.png" for an asset skin and icon "share". On IOException the trace is printed and
     * the image button stays visible with its previous background.
     */
    public void setRightButtonTitle(String title, String icon) {

        if (TextUtils.isEmpty(icon)) {
            rightButton.setVisibility(View.VISIBLE);
            rightImageButton.setVisibility(View.GONE);
            rightButton.setText(title);
        } else {
            try {
                rightButton.setVisibility(View.GONE);
                rightImageButton.setVisibility(View.VISIBLE);
                Bitmap backgroundBit;
                if (!skinPath.contains("file:///android_asset")){
                    // try-with-resources closes the stream even when decoding fails.
                    try (InputStream in = new FileInputStream(skinPath + "/"
                                    + icon + ".png")) {
                        backgroundBit = BitmapFactory.decodeStream(in, null, op);
                    }
                }else {
                    try (InputStream in = getAssets().open("skin/"
                                    + icon + ".png")) {
                        backgroundBit = BitmapFactory.decodeStream(in, null, op);
                    }
                }
                Drawable backgroundDrawable = new BitmapDrawable(getResources(),
                        backgroundBit);
                rightImageButton.setBackgroundDrawable(backgroundDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * The result is set before initView, so the caller receives 10 unless onBackPressed later
     * replaces it with 2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        setResult(10);
        initView();
        // mBaseApplication is assigned only after initView returns, which is why initView and
        // initSkin read baseApplication instead.
        mBaseApplication = (BaseApplication) getApplication();

    }

    /**
     * Order matters: views must be looked up before the bar choice and the skin touch them, and
     * initWebView runs last because it adds the WeexView to linearLayout using mUri.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {

        baseApplication = (BaseApplication) getApplicationContext();
        intent = getIntent();


        titleTextView = (TextView) findViewById(R.id.title_text);
        backButton = (ImageView) findViewById(R.id.title_left);
        searchBackButton = (ImageButton) findViewById(R.id.search_left);
        titleLayout = (RelativeLayout) findViewById(R.id.title_rl);
        searchLayout = (RelativeLayout) findViewById(R.id.search_title_rl);
        searchEditText = (EditText) findViewById(R.id.search_edit);
        searchClearIv = (ImageView) findViewById(R.id.search_clear_iv);
        rightButton = (Button) findViewById(R.id.title_right_button);
        rightImageButton = (ImageButton) findViewById(R.id.title_right_image_button);
        linearLayout = (LinearLayout) findViewById(R.id.base_web_ll);
        leftLinearLayout = (LinearLayout) findViewById(R.id.title_left_ll);
        titleLeftTextView = (TextView) findViewById(R.id.title_left_text);
        searchImageView = (ImageView) findViewById(R.id.search_icon);
        homeLogoIv = (ImageView) findViewById(R.id.home_logo_iv);


        // The left text and home logo start hidden even though initSkin later fills in the left
        // text and its color.
        titleLeftTextView.setVisibility(View.GONE);
        homeLogoIv.setVisibility(View.GONE);

        // These three click targets are dispatched by id in onClick.
        leftLinearLayout.setOnClickListener(this);
        searchBackButton.setOnClickListener(this);
        searchClearIv.setOnClickListener(this);


        dialog = new ProgressDialog(this);

        // html and mUri are set together only when the extra exists; otherwise both stay null and
        // the WeexView is constructed with a null address.
        if (intent.getStringExtra("html") != null)
            mUri = html = intent.getStringExtra("html");
        // The match is a plain substring test, so an address such as "pages/search.js" shows the
        // search bar and hides the title bar.
        if (html != null && html.contains("search")) {
            titleLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }


        // parseParam returns an empty object when the extra is absent, empty or not valid JSON, so
        // every optBoolean flag below then reads false.
        JSONObject params = parseParam();

        // With STATUS_TRANSP the status bar is made transparent and fitsSystemWindows is turned
        // off so content draws beneath it; otherwise the status bar is colored light_yellow.
        if (params.optBoolean(STATUS_TRANSP)){
            ViewUtil.setScreenOptions(this, 2, false);
            StatusBarUtil.transparencyBar(this);
            linearLayout.setFitsSystemWindows(false);
        }else {
            StatusBarUtil.setStatusBarColor(this, R.color.light_yellow);
            StatusBarUtil.StatusBarLightMode(this, StatusBarUtil.StatusBarLightMode(this));
        }

        // NO_TITLE hides only the title bar; a search bar chosen above stays visible.
        if (params.optBoolean(NO_TITLE)) {
            titleLayout.setVisibility(View.GONE);
        }

        if (params.optBoolean(STATUS_COLOR_BLACK)){
            StatusBarUtil.StatusBarLightMode(this, StatusBarUtil.StatusBarLightMode(this));
        }

        // initSkin also creates op, which setRightButtonTitle depends on later.
        initSkin();

        initWebView();
    }

    /**
     * Example: param "{\"_no_title\":true}" yields an object whose optBoolean(NO_TITLE) is true.
     * Any exception, such as malformed JSON, is printed and an empty object returned. It rereads
     * the intent each time, so setVideoNotFullScreen sees the same flags as initView.
     */
    private JSONObject parseParam() {
        JSONObject param = new JSONObject();
        try {
            if (intent.hasExtra("param")) {
                mParam = intent.getStringExtra("param");
                if (!mParam.equals("")) {
                    param = new JSONObject(mParam);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Returns the raw string last read by parseParam, null when the intent had no "param" extra.
     */
    public String getParam() {
        return mParam;
    }


    /**
     * Address handed to the WeexView; it always equals html when set from the intent.
     */
    protected String mUri;

    /**
     * The title background is either a "#" color or an image name; the left, search and background
     * images are loaded as "<name>.png" from skinPath or from the assets "skin/" folder. An
     * IOException for a missing image is printed and abandons every styling step after it, so text
     * colors, sizes and bar heights are then left unset.
     */
    private void initSkin() {
        skin = baseApplication.getSkin();
        skinPath = baseApplication.getSkinPath();
        title = skin.getTitle();
        try {
            @SuppressWarnings("deprecation")
            int density = getResources().getDisplayMetrics().densityDpi;
            // Decoding with inDensity 320 (xhdpi) and the device's inTargetDensity scales bitmaps;
            // a 90 px wide image on a 480 dpi screen decodes 135 px wide (90 * 480 / 320).
            op = new BitmapFactory.Options();
            op.inDensity = android.util.DisplayMetrics.DENSITY_XHIGH;
            op.inTargetDensity = density;

            Bitmap backgroundBit = null;
            Boolean isColor = false;
            // A value such as "#FFCC00" is parsed by Color.parseColor for both bars, and isColor
            // skips decoding a background image.
            if (title.getTitleBackground().startsWith("#")){
                titleLayout.setBackgroundColor(
                        Color.parseColor(title.getTitleBackground()));
                searchLayout.setBackgroundColor(
                        Color.parseColor(title.getTitleBackground()));
                isColor = true;
            }

            Bitmap leftImageBit;
            Bitmap searchImageBit;
            // Filesystem skins are read from skinPath + "/" + name + ".png"; asset skins from
            // "skin/" + name + ".png".
            if (!skinPath.contains("file:///android_asset")){


                if (!isColor) backgroundBit = BitmapFactory.decodeStream(
                        new FileInputStream(skinPath + "/"
                                + title.getTitleBackground() + ".png"), null, op);
                leftImageBit = BitmapFactory.decodeStream(
                        new FileInputStream(skinPath + "/"
                                + title.getLeftImage() + ".png"), null, op);
                searchImageBit = BitmapFactory.decodeStream(
                        new FileInputStream(skinPath + "/"
                                + title.getSearchImage() + ".png"), null, op);
            }else{

                if (!isColor) backgroundBit = BitmapFactory.decodeStream(
                        getAssets().open("skin/" + title.getTitleBackground() + ".png"),
                        null, op);
                leftImageBit = BitmapFactory.decodeStream(getAssets().open("skin/" + title.getLeftImage() + ".png"),
                        null, op);
                searchImageBit = BitmapFactory.decodeStream(
                        getAssets().open("skin/" + title.getSearchImage() + ".png"),
                        null, op);
            }



            // Both bars share the same background drawable, so the search bar always matches the
            // title bar.
            if (!isColor) {
                Drawable backgroundDrawable = new BitmapDrawable(getResources(),
                        backgroundBit);
                titleLayout.setBackgroundDrawable(backgroundDrawable);
                searchLayout.setBackgroundDrawable(backgroundDrawable);
            }

            Drawable leftImageDrawable = new BitmapDrawable(getResources(),
                    leftImageBit);
            Drawable searchDrawable = new BitmapDrawable(getResources(),
                    searchImageBit);

            backButton.setImageDrawable(leftImageDrawable);
            // Called after the image is set so the fixed size below overrides the layout's size
            // for the new drawable.
            setBackButtonSize();

            searchImageView.setImageDrawable(searchDrawable);

            titleLeftTextView.setText(title.getLeftText());
            titleLeftTextView.setTextColor(Color.parseColor(title
                    .getLeftTextColor()));
            titleTextView.setTextColor(Color.parseColor(title.getTitleTextColor()));
            // getTitleTextSize and getTitleHeight must be integer strings; a non-numeric value
            // makes Integer.parseInt throw NumberFormatException, which the IOException handler
            // does not catch.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    WeexUtil.getRealPX(this, Integer.parseInt(title.getTitleTextSize())));

            // A single params object sizes both bars to the skin's title height at full width.
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WeexUtil.getRealPX(this, Integer.parseInt(title.getTitleHeight())));

            titleLayout.setLayoutParams(titleLayoutParams);
            searchLayout.setLayoutParams(titleLayoutParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces the back image to 26 by 44 units, converted to pixels through WeexUtil.getRealPX,
     * regardless of the skin image's own size.
     */
    private void setBackButtonSize(){
        ViewGroup.LayoutParams lp = backButton.getLayoutParams();


        int pWidth = WeexUtil.getRealPX(this, 26);
        int pHeight = WeexUtil.getRealPX(this, 44);
        lp.width = pWidth;
        lp.height = pHeight;

        backButton.setLayoutParams(lp);

    }

    /**
     * The WeexView receives ll, this activity and mUri, is added into base_web_ll, and the
     * inherited initBaseView runs only after that.
     */
    @SuppressLint("NewApi")
    protected void initWebView() {
        iv = new ImageView(this);
        ll = new LinearLayout(getApplicationContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        mWeexView = new WeexView(ll, this, mUri);
        linearLayout.addView(mWeexView);

        initBaseView();
    }

    /**
     * Only the first grant result is checked, and an empty array from a cancelled request counts
     * as denied and shows a toast asking for the permission. Photo permission opens the picker,
     * whose result returns under REQUESTCODE_PICK; camera permission starts PhotoUtils.startCamera
     * with RESULT_CAMERA_ONLY.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHOTO:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent albumIntent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Log.d("appdev api level", "Your api is lower than 19");
                        albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        albumIntent.setType("image/*");
                    } else {
                        Log.d("appdev api level", "Your api is higher than 19");
                        albumIntent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(albumIntent, REQUESTCODE_PICK);
                } else {
                    Toast.makeText(this, "请开启相应权限！", Toast.LENGTH_SHORT).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.startCamera(BaseWebActivity.this, RESULT_CAMERA_ONLY);
                } else {
                    Toast.makeText(this, "请开启相应权限！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /*
    scanCodeCallback
     */
    private JSCallback scanCodeCallback;

    private void showScanCodeResult(final String scanedText){
        AlertDialog.Builder resultDialogBuilder = new AlertDialog.Builder(this).setTitle("扫描结果")
                .setMessage(scanedText);
        if (scanedText.indexOf("http://") < 0 && scanedText.indexOf("https://") < 0) {
            AlertDialog resultDialog = resultDialogBuilder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(BaseWebActivity.this, "<已复制>扫码结果: " + scanedText,
                            Toast.LENGTH_LONG).show();
                    // The copy goes through the android.content ClipboardManager's setText.
                    ClipboardManager cmb = (ClipboardManager) BaseWebActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(scanedText);
                }
            }).create();
            resultDialog.show();

        } else {
            AlertDialog resultDialog = resultDialogBuilder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(BaseWebActivity.this, "<已复制>扫码结果: " + scanedText,
                            Toast.LENGTH_LONG).show();
                    ClipboardManager cmb = (ClipboardManager) BaseWebActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(scanedText);
                }
            }).setNegativeButton("用weex打开", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Opens another instance of this activity with the scanned text as its
                        // "html" extra; request code 1 has no case in onActivityResult, so its
                        // return only passes through the shared steps.
                        Intent intent = new Intent(BaseWebActivity.this, BaseWebActivity.class);
                        intent.putExtra("html", scanedText);
                        BaseWebActivity.this.startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setNeutralButton("用web打开", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(BaseWebActivity.this, WebViewActivity.class);
                    intent.putExtra("url", scanedText);
                    BaseWebActivity.this.startActivity(intent);
                }
            }).create();
            resultDialog.show();
        }
    }


    // used by pick album
    protected final int REQUESTCODE_PICK = 100;




    /**
     * Steps run in a fixed order: a "result" string extra is first offered to
     * WeexView.onBackResult and stops here if consumed; then a ZXing scan result is delivered;
     * only otherwise do super, the share SDK and the request-code switch run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String res = data.getStringExtra("result");
            if (mWeexView != null && res != null) {
                if (mWeexView.onBackResult(res)) {
                    return;
                }
            }
        }
        // parseActivityResult returns null for request codes other than the integrator's, so all
        // other results fall to the else branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,
                resultCode, data);
        if (scanResult != null && scanResult.getContents() != null) {
            final String scanedText = scanResult.getContents();
            // The callback is kept after use, so later scans also go to it until it is replaced or
            // cleared.
            if (scanCodeCallback != null) {
                scanCodeCallback.invoke(scanedText);
            } else{
             showScanCodeResult(scanedText);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            // REQ_DOWNLOAD is 0 and admitted even without RESULT_OK, because the download screen
            // reports success through its own result codes.
            if (resultCode == Activity.RESULT_OK || requestCode == REQ_DOWNLOAD) {
                switch (requestCode) {
                    case REQ_DOWNLOAD:
                        // This activity closes only on UNZIP_SUCCESS or APK_SUCCESS; any other
                        // download result leaves it open.
                        if (resultCode == DownLoadProgressActivity.UNZIP_SUCCESS
                                || resultCode == DownLoadProgressActivity.APK_SUCCESS) {
                            finish();
                        }



                        break;
                    case REQUESTCODE_PICK:
                        // The chosen content URI is queried for its "_data" file path;
                        // getColumnIndexOrThrow throws IllegalArgumentException if the provider
                        // has no such column.
                        Uri uri = data.getData();
                        ContentResolver cr =
                                this.getContentResolver();
                        Cursor cursor = cr.query(uri, null, null, null, null);
                        pickedImagePath = null;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                pickedImagePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                            }
                            cursor.close();
                        }
                        // No file path means no crop and no callback.
                        if (pickedImagePath == null) break;

                        File file = new File(pickedImagePath);
                        Uri imageFileUri = Uri.fromFile(file);
                        imageCropedCachePath = String.format(Locale.CHINA, "%s/xll_crop_%s.jpg",
                                Environment.getExternalStorageDirectory(), System.currentTimeMillis());
                        Uri imageCropedCacheUri = Uri.parse("file://" + imageCropedCachePath);
                        // Starts a square crop into the new cache file; its result comes back
                        // under Crop.REQUEST_CROP.
                        Crop.of(imageFileUri, imageCropedCacheUri).asSquare().start(this);
                        break;
                    case RESULT_CAMERA_ONLY:
                        // The camera result is read from the fixed file "xuelele.jpg" in the
                        // external storage root, not from the returned intent.
                        cameraFile = new File(Environment.
                                getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "xuelele.jpg");
                        imageFileUri = Uri.fromFile(cameraFile);
                        imageCropedCachePath = String.format(Locale.CHINA, "%s/xll_crop_%s.jpg",
                                Environment.getExternalStorageDirectory(), System.currentTimeMillis());
                        imageCropedCacheUri = Uri.parse("file://" + imageCropedCachePath);
                        Crop.of(imageFileUri, imageCropedCacheUri).asSquare().start(this);
                        break;
                    case Crop.REQUEST_CROP:
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                String imagePath = Crop.getOutput(data).toString();
                                imageCallback.invoke(imagePath);
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Both on-screen back controls finish without setResult(2), so the caller sees 10 rather than
     * the 2 set by the hardware back key; the clear icon only empties the search field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_ll:

                finish();
                break;
            case R.id.search_left:
                finish();
                break;
            case R.id.search_clear_iv:
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * onResume, onPause and onStop each call super first, then notify the WeexView if it still
     * exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWeexView != null)
            mWeexView.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWeexView != null)
            mWeexView.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWeexView != null)
            mWeexView.onActivityStop();
    }

    /**
     * Clearing the field makes the later finish, back and configuration forwards skip the
     * destroyed view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWeexView != null) {
            mWeexView.onActivityDestroy();
            mWeexView = null;
        }

    }

    /**
     * Every close path, including the back controls and download success, tells the WeexView
     * before the activity finishes.
     */
    @Override
    public void finish() {
        if (mWeexView != null)
            mWeexView.onActivityClose();
        super.finish();
    }

    /**
     * The WeexView gets the back key first; a true return means it handled it, otherwise the
     * result becomes 2 and the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (mWeexView == null || !mWeexView.onBackPressed()) {
            setResult(2);
            finish();
        }
    }

    /**
     * The WeexView is told whether the new orientation is landscape, then every hooker is called.
     * If none returns true, portrait restores the bars and any other orientation hides both.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mWeexView != null) {
            mWeexView.onConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
        boolean isDone = false;
        for (ConfigurationHooker hooker : mConfigurationHookers) {
            if (hooker.onConfigurationChange(newConfig)) {
                // Equivalent to setting isDone to true; the loop keeps going, so later hookers
                // still run after one has handled the change.
                isDone |= true;
            }
        }
        if (!isDone) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setVideoNotFullScreen();
            }else {
                setVideoFullScreen();
            }
        }
    }

    /**
     * The null check lets this be called before initView has found the title bar.
     */
    public void hideTitle(Boolean bHide){
        if (titleLayout != null) {
            titleLayout.setVisibility(bHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Used when the screen leaves portrait with no hooker handling it.
     */
    private void setVideoFullScreen() {
        titleLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Search pages get their search bar back; otherwise the status bar is made transparent
     * regardless of STATUS_TRANSP, and the title bar returns unless the param flag NO_TITLE is
     * set.
     */
    private void setVideoNotFullScreen() {
        if (html != null && html.contains("search")) {
            titleLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            StatusBarUtil.transparencyBar(this);
            titleLayout.setVisibility(parseParam().optBoolean(NO_TITLE) ? View.GONE : View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            linearLayout.setFitsSystemWindows(false);
        }
    }








    /*
    callback
     */

    private JSCallback imageCallback;
    /**
     * Invoked by shareListener with "分享成功" on success or the throwable's message on error.
     */
    private JSCallback shareCallback;


    /**
     * The callback later receives the cropped image's URI string from the Crop.REQUEST_CROP case.
     */
    public void setImageCallback(JSCallback callback){
        imageCallback = callback;
    }

    private int aspectX, aspectY, outputX, outputY;

    public void setCropParams(int aspectX, int aspectY, int outputX, int outputY){
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }



    /**
     * Asks the WeexView to recreate its page; does nothing after onDestroy.
     */
    public void reload(){
        if (mWeexView != null) {
            mWeexView.recreate();
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passing null restores the scan result dialog in onActivityResult.
     */
    public void setScanCodeCallback(JSCallback callback) {
        this.scanCodeCallback = callback;
    }
    /**
     * The integrator launches ScanActivity with rotation allowed; the scanned text comes back
     * through onActivityResult.
     */
    public void scanCode() {
        IntentIntegrator integrator = new IntentIntegrator(this);

        integrator.setCaptureActivity(ScanActivity.class);

        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }




    public void setShareCallback(JSCallback callback) {
        this.shareCallback = callback;
    }

    /*
    share
     */

    public void share(SHARE_MEDIA sharePlaform, UMWeb web){
        // Completion is reported through shareListener; results from the share platform's app
        // reach the SDK via UMShareAPI in onActivityResult.
        new ShareAction(BaseWebActivity.this).withMedia(web)
                .setCallback(shareListener).setPlatform(sharePlaform).share();
    }


    /*
    photoview
     */

    public void imagesPreview(List<String> imgUrls){
        // The default display's metrics supply the screen size for the dialog, which opens on the
        // first image, index 0.
        android.util.DisplayMetrics metric = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        ImagesPreviewDialog imagesPreviewDialog =
                new ImagesPreviewDialog(BaseWebActivity.this, imgUrls, metric.widthPixels, metric.heightPixels, 0);
        imagesPreviewDialog.show();
    }

    /**
     * @param currentItem zero-based
     */
    public void imagesPreview(List<String> imgUrls, int currentItem){
        // Same as the single-argument form, but opening on the image at currentItem.
        android.util.DisplayMetrics metric = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        ImagesPreviewDialog imagesPreviewDialog =
                new ImagesPreviewDialog(BaseWebActivity.this, imgUrls, metric.widthPixels, metric.heightPixels, currentItem);
        imagesPreviewDialog.show();
    }

    //camera
    protected File cameraFile;
    protected File cropFile;
    protected Uri imageCropedCacheUri = Uri.parse("file://" + imageCropedCachePath);
    /**
     * onStart and onCancel report nothing, so only success and error reach the page's share
     * callback.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            shareCallback.invoke("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            shareCallback.invoke(throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };


}
