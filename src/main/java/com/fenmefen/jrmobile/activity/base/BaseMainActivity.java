/*
 * Serves as the base for the main screen. onCreate registers a broadcast receiver and an EventBus
 * subscriber, and onDestroy releases both. Update, login and debug actions all meet on mHandler,
 * which runs on the main thread: checkLogin calls the token login endpoint from a worker thread
 * and posts the result back as a message. The handler then saves the user data and broadcasts a
 * login action, or sends the user to the login selector. The class also keeps the last
 * WXDialogView it opened, for the show, hide and parameter methods.
 */
package com.fenmefen.jrmobile.activity.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.miriro.network.OkHttp3.CookieManager;
import com.miriro.network.OkHttp3.OkHttpUtil;
import com.fenmefen.jrmobile.activity.DownLoadProgressActivity;
import com.fenmefen.jrmobile.activity.login.LoginSelectorActivity;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.event.MessageEvent;
import com.fenmefen.jrmobile.util.Keys;
import com.fenmefen.jrmobile.util.LoginDataUtil;
import com.fenmefen.jrmobile.view.AlertDialog;
import com.fenmefen.jrmobile.view.MyTabBar;
import com.fenmefen.weex.activity.DebugSettingActivity;
import com.fenmefen.weex.ui.view.WXDialogView;
import com.fenmefen.weex.util.DebugDataUtil;
import com.fenmefen.weex.util.WeexUtil;
import com.taobao.weex.bridge.JSCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseMainActivity extends BaseWebActivity {
	public final static int RESULT_CODE = 20;
	/**
	 * Request code that showDownLoadProgress passes to startActivityForResult.
	 */
	public final static int REQ_DOWNLOAD = 0;

	BaseApplication mApplication;

	protected WXDialogView mWXDialogView;

	//获取token地址
	private final String TOKEN_LOGIN_URL = "/App/Login/tokenLoginHandle";

	/**
	 * These codes share mHandler's switch with DownLoadProgressActivity.SKIN_UPDATE, APK_UPDATE
	 * and Keys.MSG_TOKEN_LOGIN, so their values must differ from those.
	 */
	private final int MSG_TOKEN_LOGIN_SUCCESS = 4;
	private final int MSG_TOKEN_LOGIN_FAIL = 5;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be BaseApplication; checkLogin reads the API
		// base address from it.
		mApplication = (BaseApplication)getApplication();

		initView();
		// A long press on the title opens the debug settings dialog built in
		// titleLongClickListener.
		titleTextView.setOnLongClickListener(titleLongClickListener);
		registerUpdateReceiver();
		// Each registration made here is undone in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	protected MainReceiver mainReceiver = new MainReceiver();

	/**
	 * Two actions are registered, but MainReceiver acts only on the update-success action.
	 */
	public void registerUpdateReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.fenmefen.jrmobile.UPDATE_SUCCESS_ACTIION");
		myIntentFilter.addAction("xuelele.weex.SET_TAB_NUM");

		//注册广播
		registerReceiver(mainReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Android throws IllegalArgumentException if this receiver was never registered, so
		// registerUpdateReceiver must have run in onCreate.
		unregisterReceiver(mainReceiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus接受消息的
	 *
	 * @param messageEvent 消息包
	 */
	@Subscribe
	public void onMoonEvent(MessageEvent messageEvent) {
		// A message that is not numeric makes parseInt throw NumberFormatException.
		int  position = Integer.parseInt(messageEvent.getMessage());
		switch (position){

		}
	}

	/**
	 * 监听器
	 */


	private MyTabBar.ClickTabListener clickTabListener;

	/**
	 * 检查登录相关数据
	 */
	public void checkLogin() {
		// The request is prepared on a new thread, and both callbacks report only through
		// mHandler, so the UI is touched on the main thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String token = LoginDataUtil.getToken();
				// With no stored token, the user goes straight to the login selector, flagged with
				// weex_login.
				if (token == null) {//没有登录数据直接跳到登录页面登录
					Intent intent = new Intent(BaseMainActivity.this, LoginSelectorActivity.class);
					intent.putExtra("weex_login", true);
					startActivity(intent);
				} else {
					String loginUrl = mApplication.getApi() + TOKEN_LOGIN_URL;
					String phone = LoginDataUtil.getMobile();
					// The mobile number and token are appended without URL encoding, giving a URL
					// such as base + path + "?accountID=<mobile>&token=<token>".
					loginUrl +=	"?accountID=" + phone + "&token=" + token;
					Callback loginCallback = new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							Message message = new Message();
							message.what = MSG_TOKEN_LOGIN_FAIL;
							mHandler.sendMessage(message);
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							try {
								// Set-Cookie headers are stored under the request URL, so later
								// requests made through CookieManager can carry the session.
								List<String> cookies = response.headers("Set-Cookie");
								// 获取URL
								String url = call.request().url().toString();
								CookieManager.getInstance().saveCookies(url, cookies);

								Bundle data = new Bundle();
								// The body is read once, as a string, and carried in the Bundle;
								// mHandler parses it on the main thread.
								data.putString("saveUserInfo", response.body().string());

								Message message = new Message();
								message.setData(data);
								message.what = MSG_TOKEN_LOGIN_SUCCESS;
								mHandler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								// A failure to save the cookies or read the body takes the same
								// path as a network failure.
								mHandler.sendEmptyMessage(MSG_TOKEN_LOGIN_FAIL);
							}
						}
					};
					OkHttpUtil.httpGet(BaseMainActivity.this, loginUrl, null, loginCallback);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 下载 图片 或 APK updateType 1=图片 2=APK
	 */
	private void showDownLoadProgress(String downLoadURL, int updateType) {
		Intent intent = new Intent(this, DownLoadProgressActivity.class);
		intent.putExtra("url", downLoadURL);
		intent.putExtra("type", updateType);
		startActivityForResult(intent, REQ_DOWNLOAD);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int type = msg.what;//消息
			Bundle data = msg.getData();
			// When the "force" extra is absent, getInt returns 0, so the confirmation dialog is
			// shown.
			final int force = data.getInt("force");
			switch (type) {
				// 更新皮肤的通知
				case DownLoadProgressActivity.SKIN_UPDATE:
					final String downLoadURL = data.getString("url");
					if (force == 1) {
						// The message code itself is passed on as updateType, so
						// DownLoadProgressActivity receives the same SKIN_UPDATE or APK_UPDATE
						// value.
						showDownLoadProgress(downLoadURL, type);
					} else {
						final AlertDialog updateSkinDialog = new AlertDialog(BaseMainActivity.this);
						View.OnClickListener confirmSkinListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDownLoadProgress(downLoadURL, type);
							}
						};
						View.OnClickListener cancelSkinListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateSkinDialog.dismiss();
							}
						};
						updateSkinDialog.show().setTitle("提示").setMessage("确认更新到最新版本吗")
								.setConfirmButton("确认",confirmSkinListener ).setCancelButton("取消", cancelSkinListener);
					}
					break;
				//更新APP的通知
				case DownLoadProgressActivity.APK_UPDATE:
					// The APK address is read from "apkurl", whereas the skin address is read from
					// "url".
					final String downLoadAPKURL = data.getString("apkurl");
					if (force == 1) {
						//强制更新
						showDownLoadProgress(downLoadAPKURL, type);
					} else {
						final AlertDialog updateApkDialog = new AlertDialog(BaseMainActivity.this);
						View.OnClickListener confirmApkListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDownLoadProgress(downLoadAPKURL, type);
							}
						};
						View.OnClickListener cancelApkListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateApkDialog.dismiss();
							}
						};
						updateApkDialog.show().setTitle("提示").setMessage("确认更新到最新版本吗")
								.setConfirmButton("确认",confirmApkListener ).setCancelButton("取消", cancelApkListener);
					}
					break;
				//检查登录
				case Keys.MSG_TOKEN_LOGIN:
					// checkLogin starts its own thread, so this case returns at once.
					checkLogin();
					break;
				case MSG_TOKEN_LOGIN_SUCCESS:
					try {
						// The response is saved first. The login broadcast is sent only if saving
						// left a token, and it names this package, which is the same test
						// MainReceiver applies.
						LoginDataUtil.saveData(data.getString("saveUserInfo"));
						//登录成功
						if (LoginDataUtil.hasToken()){
							Intent intent = new Intent();
							intent.putExtra("package",getPackageName());
							intent.setAction("xuelele.weex.LOGIN");
							sendBroadcast(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				//通过token重新登录失败 跳转到登录页面
				case MSG_TOKEN_LOGIN_FAIL:
					// Unlike the no-token path in checkLogin, this intent carries no weex_login
					// extra.
					Toast.makeText(BaseMainActivity.this, "登录失败,请重新登录。", Toast.LENGTH_SHORT).show();
					Intent loginIntent = new Intent(BaseMainActivity.this, LoginSelectorActivity.class);
					startActivity(loginIntent);
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
	}


	//设置返回键的监听
	private long exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// exitTime starts at 0, so the first press always shows the toast. For example, a
			// second press 1500 ms later exits, while one 2500 ms later shows the toast again and
			// resets the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// finish alone would leave the process running; System.exit ends it.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a package extra are ignored. The package must equal this app's
			// own, so another app's broadcast on the same action is not acted on.
			if (intent.hasExtra("package") ) {
				Log.e("JSBReceiver", intent.getStringExtra("package"));

				//如果是当前的app
				if (intent.getStringExtra("package").equals(getPackageName())) {
					// 更新APP成功的广播 退出APP
					if (intent.getAction().equals(
							"com.fenmefen.jrmobile.UPDATE_SUCCESS_ACTIION")) {
						finish();
					}
				}
			}
		}
	}

	/**
	 * Each call replaces mWXDialogView without dismissing an earlier dialog. Touches outside the
	 * dialog do not cancel it.
	 */
	public void showWXDlg(String jsUrl, String jsonParams, JSCallback callback) {
		mWXDialogView = new WXDialogView(this,
										 jsUrl,
										 jsonParams,
										 callback);
		mWXDialogView.setCanceledOnTouchOutside(false);
		mWXDialogView.show();
	}

	/**
	 * The callback runs before dismiss, so the script side gets the parameters. The field is not
	 * cleared afterwards, so getDlgParams still reads the dismissed dialog.
	 */
	public void hideWXDlg(String jsonParams) {
		if (mWXDialogView != null) {
			mWXDialogView.onCallback(jsonParams);
			mWXDialogView.dismiss();
		}
	}


	public String getDlgParams() {
		return (mWXDialogView != null) ? mWXDialogView.getDlgParams() : null;
	}

	/**
	 * A one-element array, because setMultiChoiceItems takes a boolean[] and the anonymous
	 * listeners below write to it.
	 */
	protected boolean[] checkArray = new boolean[]{
			false
	};

	/**
	 * 设置是否是weex调试
	 */
	protected View.OnLongClickListener titleLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			final String debugIP = DebugDataUtil.getDebugHost();
			// With no debug host configured, debug mode is forced off and shown unchecked.
			if (debugIP == null) {
				DebugDataUtil.setWeexDebug(false);
				checkArray[0] = false;
			} else {
				boolean isWeexDebug = DebugDataUtil.isWeexDebug();
				checkArray[0] = isWeexDebug;
			}

			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BaseMainActivity.this);
			builder.setTitle("调试设置");
			builder.setMultiChoiceItems(new String[] {"开启调试模式"}, checkArray, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					switch (which) {
						case 0:
							if (isChecked) {
								if (debugIP == null) {
									Toast.makeText(BaseMainActivity.this, "至少需要选择一个debug host", Toast.LENGTH_SHORT).show();
									// The dialog has already ticked the item, so both the array
									// and the list view are reset. The break leaves the switch
									// before reloadDebug runs.
									checkArray[which] = false;
									((android.support.v7.app.AlertDialog) dialog).getListView().setItemChecked(which, false);
									break;
								}
								DebugDataUtil.setWeexDebug(true);
							} else {
								DebugDataUtil.setWeexDebug(false);
							}
							// Runs after each accepted change, whether turning debug on or off.
							WeexUtil.reloadDebug(mBaseApplication);
							break;
					}
				}
			});
			// The neutral button opens DebugSettingActivity, where the debug host can be set.
			builder.setNeutralButton("详细设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(BaseMainActivity.this, DebugSettingActivity.class);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("关闭", null);
			builder.show();
			return true;
		}
	};
}
