/*
 * Starts a download through the application and shows its progress as a water-wave animation.
 * onCreate reads the url and type extras, builds the wave view from a drawable, and passes the
 * handler to the BaseApplication download method for that type. The application then posts
 * messages to the handler: what 1 means failure, 2 carries a Float fraction, 3 marks unzipping,
 * and the BaseApplication result codes set the activity result and finish. A type that is neither
 * constant starts no download.
 */
package com.fenmefen.jrmobile.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.view.WaterProgress;

/**
 * Shows progress for a skin update (type 1) or an APK update (type 2). Ends with result 2 after a
 * skin upgrade or 1 after an APK download.
 */
public class DownLoadProgressActivity extends Activity {
	private Bitmap bitmap;
	private int height;
	private int width;
	private int screenHeight;
	private int screenWidth;
	private float degree;
	private LinearLayout progressLayout;
	private TextView progressTextView;
	private BaseApplication baseApplication;
	public  static final int SKIN_UPDATE=1;
	public static final int APK_UPDATE=2;
	/**
	 * These are result codes for setResult, kept apart from the type constants above even though
	 * they share the values 1 and 2.
	 */
	public static final int UNZIP_SUCCESS=2;
	public static final int APK_SUCCESS=1;

	// 水波纹有关值
	WaterProgress waterwaveProgress;
	float num = 0.0f; //当前值

	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					//下载失败
					progressTextView.setText("下载失败");
					Toast.makeText(DownLoadProgressActivity.this,"下载失败",Toast.LENGTH_LONG).show();
					finish();
					break;
				case 2:
					//下载更新
					num = (Float) msg.obj;
					// The wave height takes the remaining fraction, so at num 0.25 it gets 0.75
					// and the text shows 25%.
					waterwaveProgress.setProgressHeight(1-num);
					progressTextView.setText((int)(num*100)+"%");
					break;
				case 3:
					//下载成功,解压
					progressTextView.setText("下载成功 ,解压中");
					break;
				// These BaseApplication constants must differ from 1, 2 and 3, or the switch would
				// not compile.
				case BaseApplication.UNZIP_ERROR:
					//解压失败
					progressTextView.setText("解压失败");
					Toast.makeText(DownLoadProgressActivity.this,"解压失败",Toast.LENGTH_LONG).show();
					finish();
					break;
				case BaseApplication.UNZIP_SUCCESS:
					//升级成功
					progressTextView.setText("升级成功!");
					setResult(UNZIP_SUCCESS);
					finish();
					break;
				case BaseApplication.APK_SUCCESS:
					//下载成功
					progressTextView.setText("下载成功!");
					setResult(APK_SUCCESS);
					finish();
					break;
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress);

		baseApplication=(BaseApplication)getApplication();

		progressLayout = (LinearLayout) findViewById(R.id.progressView);
		progressTextView= (TextView) findViewById(R.id.degreeText);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.flow_progressbg);

		// The bitmap's size sets both the wave view size and the height of the progress layout.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		degree = 0.5f;
		loadAnimiation(progressLayout, bitmap, width, height, degree);

		String url=getIntent().getStringExtra("url");
		// The default of -1 matches neither type, so a missing extra leaves the screen at its
		// initial state.
		int type=getIntent().getIntExtra("type",-1);
		if(type==SKIN_UPDATE){
			progressTextView.setText("准备下载中...");
			baseApplication.downLoadHTML(url,handler);
		}else if(type==APK_UPDATE){
			progressTextView.setText("准备下载中...");
			baseApplication.downLoadAPK(url,handler);
		}
	}

	// 加载波浪动画
	private void loadAnimiation(LinearLayout layout, Bitmap bitmap, int width,
								int height, float degree) {

		waterwaveProgress = new WaterProgress(this, bitmap, screenWidth,
				screenHeight, width, height);
		// The layout is given full width and exactly the bitmap's height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				height);
		layout.setLayoutParams(params);

		// Any views already inside are removed, so the wave view is the only child.
		layout.removeAllViews();
		layout.addView(waterwaveProgress);
	}


	/**
	 * Returns the input after HTML parsing as plain text, so any tags it contains are dropped and
	 * the grey color is lost in toString.
	 */
	public static String getTextError(String originalTextError){
		String htmlText = "<font color=#808183>"+originalTextError+"</font>";
		return Html.fromHtml(htmlText).toString();
	}



}
