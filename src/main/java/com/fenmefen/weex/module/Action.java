/*
 * Weex module that exposes native actions to JavaScript: a consultation dialog and phone menu,
 * image picking or camera capture, code scanning, image preview, social sharing and WeChat login.
 * Most methods read the hosting Activity from the Weex instance and hand the work and the
 * JavaScript callback to it. That handoff happens only when the Activity is a BaseWebActivity or a
 * BaseFragmentMainActivity, and for uploads only when it is a BaseWebActivity. The dialog shown by
 * registInfo is tracked in activeDialog and cleared on dismiss; doConsult relies on registInfo
 * having already assigned the dialog field.
 */
package com.fenmefen.weex.module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.activity.base.BaseFragmentMainActivity;
import com.fenmefen.jrmobile.activity.base.BaseWebActivity;
import com.fenmefen.jrmobile.singleton.WeiXin;
import com.fenmefen.jrmobile.util.PhoneUtil;
import com.fenmefen.jrmobile.util.PhotoUtils;
import com.fenmefen.jrmobile.view.RegistInfo;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action extends CommonModule implements RegistInfo.ClickListenerInterface {
    /**
     * Request code for the gallery picker. The camera path uses RESULT_CAMERA_ONLY, which is 101,
     * so the two results can be told apart.
     */
    private int REQUESTCODE_PICK = 100;
    private static final int MY_PERMISSIONS_REQUEST_PHOTO = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int RESULT_CAMERA_ONLY = 100 + 1;
    private RegistInfo registInfo;
    /**
     * The dialog currently on screen, or null once it has been dismissed.
     */
    private Dialog activeDialog;

    @JSMethod(uiThread = true)
    public void registInfo(String params, JSCallback jsCallback) {
        // Only an Activity context can host the dialog; for any other context this call does
        // nothing and the callback is never called.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            registInfo = new RegistInfo(mWXSDKInstance.getContext(), R.style.custom_dialog, "15500000000", "15");
            registInfo.setClickListenerInterface(this);
            registInfo.show();
            tracking(registInfo);
        }
    }

    private void tracking(Dialog dialog) {
        activeDialog = dialog;
        // Clears the reference on dismiss so a closed dialog is not held.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activeDialog = null;
            }
        });
    }

    @Override
    public void doConsult() {
        // Closes the registration dialog before opening the phone menu with the same fixed number.
        registInfo.dismiss();
        clickPhone("15500000000");
    }

    @JSMethod(uiThread = true)
    public void clickPhone(final String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mWXSDKInstance.getContext());
        builder.setItems(mWXSDKInstance.getContext().getResources().getStringArray(R.array.ConsultOperate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item positions follow the order of the ConsultOperate array: index 0 dials and
                // index 1 opens a second menu. In that menu, index 0 adds a new contact and index
                // 1 adds to an existing one. Any other index only closes the dialog.
                if (which == 0) {
                    PhoneUtil.dial(mWXSDKInstance.getContext(), phoneNumber);
                }
                if (which == 1) {
                    AlertDialog.Builder contactBuilder = new AlertDialog.Builder(mWXSDKInstance.getContext());
                    contactBuilder.setItems(mWXSDKInstance.getContext().getResources().getStringArray(R.array.AddContact), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface contactDialog, int which) {
                            if (which == 0) {
                                PhoneUtil.addNewContact(mWXSDKInstance.getContext(), phoneNumber);
                            }
                            if (which == 1) {
                                PhoneUtil.addOldContact(mWXSDKInstance.getContext(), phoneNumber);
                            }
                            contactDialog.dismiss();
                        }
                    });
                    contactBuilder.create().show();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @JSMethod(uiThread = true)
    public void uploadImage(String params, JSCallback jsCallback) {
        Activity context = (Activity) mWXSDKInstance.getContext();
        boolean isCamera = false;
        int aspectX = 0;
        int aspectY = 0;
        int outputX = 0;
        int outputY = 0;
        Bundle bundle = null;
        try {
            // The JSON is parsed before the empty check, so an empty or invalid string throws here
            // and every value keeps its default: gallery mode, all sizes 0, bundle null. A missing
            // key also throws. Because the bundle is built only after all five reads, a partial
            // object such as {"isCamera":true} gives camera mode with a null bundle.
            JSONObject jsonObject = new JSONObject(params);
            if (!TextUtils.isEmpty(params)) {
                isCamera = jsonObject.getBoolean("isCamera");
                aspectX = jsonObject.getInt("aspectX");
                aspectY = jsonObject.getInt("aspectY");
                outputX = jsonObject.getInt("outputX");
                outputY = jsonObject.getInt("outputY");
                bundle = new Bundle();
                bundle.putInt("aspectX", aspectX);
                bundle.putInt("aspectY", aspectY);
                bundle.putInt("outputX", outputX);
                bundle.putInt("outputY", outputY);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Camera mode needs both storage and camera permission. Only the missing ones are
        // requested, and while any is missing the camera is not started in this call.
        if (isCamera) {
            String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
            List<String> mPermissionList = new ArrayList<>();
            for (int i = 0; i < permission.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission[i]);
                }
            }
            if (mPermissionList.isEmpty()) {
                PhotoUtils.startCamera(context, RESULT_CAMERA_ONLY);
            } else {
                String[] requestPermission = mPermissionList.toArray(new String[mPermissionList.size()]);
                ActivityCompat.requestPermissions(context, requestPermission, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale toast appears only when the user has declined the permission before.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(context, "学乐乐需要读取手机文件", Toast.LENGTH_SHORT).show();
            }
            // Gallery mode checked only write permission but asks for read and write together
            // under code 1; the picker is not opened in this call when permission is lacking.
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_PHOTO);
        } else {
            Intent intent;
            // Below API 19 a generic content chooser filtered to images is used; from API 19 on,
            // the MediaStore image picker is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Log.d("picker api level", "Your api is lower than 19");
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                Log.d("picker api level", "Your api is higher than 19");
                intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            // The bundle may be null when params were empty or incomplete.
            intent.putExtra("bundle", bundle);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUESTCODE_PICK);
        }

        // Runs after every branch, including those that only asked for permission, so a
        // BaseWebActivity gets the crop sizes and the callback before any result arrives. Other
        // Activity types never receive the callback.
        if (context instanceof BaseWebActivity) {
            ((BaseWebActivity) context).setCropParams(aspectX, aspectY, outputX, outputY);
            ((BaseWebActivity) context).setImageCallback(jsCallback);
        }
    }

    @JSMethod(uiThread = true)
    public void scanCode(final JSCallback jsCallback) {
        Activity context = (Activity) mWXSDKInstance.getContext();
        // The two type checks are independent; a context of neither type leaves the callback
        // uninvoked.
        if (context instanceof BaseWebActivity) {
            ((BaseWebActivity) context).setScanCodeCallback(jsCallback);
            ((BaseWebActivity) context).scanCode();
        }
        if (context instanceof BaseFragmentMainActivity) {
            ((BaseFragmentMainActivity) context).setScanCodeCallback(jsCallback);
            ((BaseFragmentMainActivity) context).scanCode();
        }
    }

    @JSMethod(uiThread = true)
    public void imagesPreview(String params, JSCallback jsCallback) {
        Activity context = (Activity) mWXSDKInstance.getContext();
        List<String> imgUrls = new ArrayList<>();
        int currentItem = 0;
        try {
            // With empty or invalid params, or a missing imageUrls array, the list stays empty and
            // currentItem stays 0. optInt also gives 0 when only currentItem is absent.
            JSONObject jsonObject = new JSONObject(params);
            if (!TextUtils.isEmpty(params)) {
                JSONArray images = jsonObject.getJSONArray("imageUrls");
                for (int i = 0; i < images.length(); i++) {
                    imgUrls.add(images.getString(i));
                }

                currentItem = jsonObject.optInt("currentItem");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (context instanceof BaseWebActivity) {
            ((BaseWebActivity) context).imagesPreview(imgUrls, currentItem);
        }
        if (context instanceof BaseFragmentMainActivity) {
            ((BaseFragmentMainActivity) context).imagesPreview(imgUrls, currentItem);
        }
    }

    /**
     * Runs off the UI thread because it downloads the thumbnail synchronously, which Android does
     * not allow on the main thread.
     */
    @JSMethod(uiThread = false)
    public void share(final JSCallback jsCallback, String shareType, String url, String title, String des, String thumbImgUrl) throws IOException {
        final Activity context = (Activity) mWXSDKInstance.getContext();
        UMWeb web = null;
        // With no page URL there is no web object, and web stays null when it is passed on.
        if (url != null && !"".equals(url)) {
            Bitmap bitmap = null;
            web = new UMWeb(url);
            web.setTitle(title);
            web.setDescription(des);
            // A malformed thumbnail URL or a failed download raises an IOException, which is
            // caught; the web object is then left without a thumbnail.
            try {
                URL imgUrl = new URL(thumbImgUrl);
                try (InputStream in = imgUrl.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                UMImage thumb = new UMImage(context, bitmap);//当前Activity，传入缩略图的Bitmap对象
                web.setThumb(thumb);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Maps the display labels to platforms. Any other label leaves the platform null, and that
        // null is passed on unchanged.
        SHARE_MEDIA sharePlaform = null;
        if (shareType.equals("微信好友")) {
            sharePlaform = SHARE_MEDIA.WEIXIN;
        } else if (shareType.equals("微信朋友圈")) {
            sharePlaform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (shareType.equals("QQ")) {
            sharePlaform = SHARE_MEDIA.QQ;
        } else if (shareType.equals("QQ空间")) {
            sharePlaform = SHARE_MEDIA.QZONE;
        } else if (shareType.equals("新浪微博")) {
            sharePlaform = SHARE_MEDIA.SINA;
        }
        Log.d("ShareAction", "share: url = " + url + ", title = " + title + ", des = " + des);
        if (web != null) {
            Log.d("ShareAction", "Web object = " + web + ", title = " + web.getTitle() + "des = " + web.getDescription());
        }
        if (context instanceof BaseWebActivity) {
            ((BaseWebActivity) context).setShareCallback(jsCallback);
            ((BaseWebActivity) context).share(sharePlaform, web);
        }
        if (context instanceof BaseFragmentMainActivity) {
            ((BaseFragmentMainActivity) context).setShareCallback(jsCallback);
            ((BaseFragmentMainActivity) context).share(sharePlaform, web);
        }
    }

    @JSMethod(uiThread = true)
    public void WXLogin(JSCallback jsCallback) {
        // Login goes through the WeiXin singleton, which receives the callback.
        WeiXin.getInstance().loginReq(jsCallback);
    }
}
