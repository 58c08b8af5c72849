/*
 * Builds a bottom tab bar from the skin that the application object supplies, with one inflated
 * tab view per entry in the skin's tab list. Each tab's background, icon, and text colour come
 * from state lists keyed on the selected state, so choosing a tab only needs to flip setSelected
 * on its views. Tab images are read either from an external skin folder or from the "skin/" assets
 * folder, depending on whether skinPath contains the asset URL prefix. The four view lists are
 * filled in the same order as the child views, so one index addresses the same tab in every list.
 * That index is also the one passed to the ClickTabListener.
 */
package com.fenmefen.jrmobile.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmefen.jrmobile.R;
import com.fenmefen.jrmobile.application.BaseApplication;
import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Tab;
import com.fenmefen.jrmobile.model.TabBar;
import com.fenmefen.weex.util.WeexUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 基于皮肤包的TabBar
 */
public class MyTabBar extends LinearLayout {

    /**
     * Parallel per-tab lists: entry i in each list belongs to the i-th child view, and all are
     * appended together in createTabView.
     */
    private List<ImageView> tabImagebuttons = new ArrayList<>();
    private List<TextView> tabTextviews = new ArrayList<>();
    private List<RelativeLayout> relativeLayouts = new ArrayList<>();
    private List<ImageView> badgeViews = new ArrayList<>();
    private ClickTabListener clickTabListener;
    /**
     * Index of the tab whose views are currently selected, so the next selection can deselect it
     * first.
     */
    private int currentTabIndex = 0;
    /**
     * Display density cached by zoom; it is static, so every instance shares it, and 0 means not
     * yet read.
     */
    private static float fzoom = 0;
    /**
     * Reassigned for each tab built, so after construction it holds the last tab's badge.
     */
    private ImageView mBadgeView;//新消息提示
    private Skin skin;
    private TabBar tabBar;
    private String skinPath;//皮肤包路径

    /**
     * The index must be within the tab list, or the list lookups throw. The old tab is deselected
     * before the new one is selected, so selecting the current tab leaves it selected, and the
     * listener is still called.
     */
    public void setTabIndex(int index) {
        relativeLayouts.get(currentTabIndex).setSelected(false);
        tabImagebuttons.get(currentTabIndex).setSelected(false);
        tabTextviews.get(currentTabIndex).setSelected(false);

        relativeLayouts.get(index).setSelected(true);
        tabImagebuttons.get(index).setSelected(true);
        tabTextviews.get(index).setSelected(true);

        currentTabIndex = index;
        if (clickTabListener != null) {
            clickTabListener.onClickTabListener(index);
        }
    }


    public interface ClickTabListener {
        public void onClickTabListener(int index);
    }

    @SuppressLint("NewApi")
    public MyTabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTabBar(context);
    }

    @SuppressLint("NewApi")
    public MyTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabBar(context);
    }

    public MyTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabBar(context);
    }

    public MyTabBar(Context context) {
        super(context);

        initTabBar(context);
    }

    /**
     * 描述：初始化tabbar
     *
     * @param context
     */
    private void initTabBar(Context context) {
        // Skin data comes only from BaseApplication; with any other application context the bar is
        // left empty and no tab lists are filled.
        if (context.getApplicationContext() instanceof BaseApplication) {
            // Any exception, such as a missing image or a bad colour string, is printed and stops
            // setup, leaving only the tabs built so far.
            try {
                BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
                skin = baseApplication.getSkin();
                tabBar = skin.getTabBar();
                skinPath = baseApplication.getSkinPath();
                /*设置TabBar背景*/
                String background = tabBar.getBackground();
                if (!TextUtils.isEmpty(background)) {
                    // A value starting with "#" is parsed as a colour; any other value is taken as
                    // an image name without its ".png" extension.
                    if (background.startsWith("#")) {
                        this.setBackgroundColor(Color.parseColor(background));
                    } else {
                        int density = getResources().getDisplayMetrics().densityDpi; // 设备密度
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        // Images are treated as 320 dpi and rescaled to the device density; for
                        // example, a 100 px wide image becomes 150 px on a 480 dpi device.
                        op.inDensity = DisplayMetrics.DENSITY_XHIGH;// BitmapFactory中320为dpi的一个基数
                        op.inTargetDensity = density;

                        Bitmap backgroundBit;
                        if(!skinPath.contains("file:///android_asset")){//外部皮肤
                            backgroundBit
                                    = decodeAndClose(new FileInputStream(skinPath + "/" + tabBar.getBackground() + ".png"), op);
                        }
                        else{
                            backgroundBit  = decodeAndClose(context.getAssets().open("skin/" + tabBar.getBackground() + ".png"), op);

                        }
                        Drawable backgroundDrawable = new BitmapDrawable(getResources(), backgroundBit);
                        this.setBackgroundDrawable(backgroundDrawable);
                    }
                }
                /*设置TabBar的Top与Bottom*/
                int tabTopDp = WeexUtil.getDP(context, tabBar.getPaddingTop());
                int tabBottomDp = WeexUtil.getDP(context, tabBar.getPaddingBottom());
                // The skin's top and bottom padding pass through WeexUtil.getDP and then dip2px
                // before they are applied; left and right padding stay 0.
                this.setPadding(0, MyTabBar.dip2px(context, tabTopDp), 0, MyTabBar.dip2px(context, tabBottomDp));

                List<Tab> tablist = tabBar.getTabList();
                for (int i = 0; i < tablist.size(); i++) {
                    Tab tab = tablist.get(i);
                    // A final copy of the loop index, so each click handler keeps its own tab
                    // position.
                    final int item = i;
                    View view = createTabView(tab, context);
                    // 装上相应的按键事件
                    view.setOnClickListener(new OnClickListener() {

                        // Repeats setTabIndex's deselect, select and notify sequence for this tab.
                        @Override
                        public void onClick(View v) {
                            relativeLayouts.get(currentTabIndex).setSelected(false);
                            tabImagebuttons.get(currentTabIndex).setSelected(false);
                            tabTextviews.get(currentTabIndex).setSelected(false);

                            relativeLayouts.get(item).setSelected(true);
                            tabImagebuttons.get(item).setSelected(true);
                            tabTextviews.get(item).setSelected(true);
                            currentTabIndex = item;
                            if (clickTabListener != null) {
                                clickTabListener.onClickTabListener(item);
                            }
                        }
                    });

                    // Weight 1.0 on every tab makes them share any leftover width equally.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    view.setLayoutParams(layoutParams);
                    // This runs after createTabView has appended tab 0's views, so index 0 exists;
                    // the first tab starts selected without calling the listener.
                    if (i == 0) {
                        relativeLayouts.get(0).setSelected(true);
                        tabImagebuttons.get(0).setSelected(true);
                        tabTextviews.get(0).setSelected(true);
                        currentTabIndex = 0;
                    }
                    this.addView(view);
                }
                // Registration happens only if every tab was built without an exception.
                EventBus.getDefault().register(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * 创建一个Tab view
     *
     * @throws Resources.NotFoundException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws NoSuchFieldException
     * @throws IOException
     */
    private View createTabView(Tab tab, Context context) throws Resources.NotFoundException,
            IllegalAccessException, IllegalArgumentException,
            NoSuchFieldException, IOException {
        // Inflated with no parent; layout params are assigned by the caller before addView.
        View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
        RelativeLayout tabLayout = (RelativeLayout) view
                .findViewById(R.id.tab_rl);
        ImageView tabImageView = (ImageView) view.findViewById(R.id.tab_img);
        TextView tabTextView = (TextView) view.findViewById(R.id.tab_text);
        // The badge starts invisible and is also kept in badgeViews, so callers can reach any
        // tab's badge through getBadgeViews.
        mBadgeView = (ImageView) view.findViewById(R.id.unread_msg_number);
        tabImagebuttons.add(tabImageView);
        tabTextviews.add(tabTextView);
        relativeLayouts.add(tabLayout);
        badgeViews.add(mBadgeView);
        mBadgeView.setVisibility(View.INVISIBLE);

        int density = context.getResources().getDisplayMetrics().densityDpi; // 设备密度
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inDensity = DisplayMetrics.DENSITY_XHIGH;// BitmapFactory中320为dpi的一个基数
        op.inTargetDensity = density;
		/*设置TabLayout 背景色*/
        StateListDrawable rlImageDrawable = new StateListDrawable();
        // The unselected state is added first; a StateListDrawable uses the first state that
        // matches.
        rlImageDrawable.addState(new int[]{-android.R.attr.state_selected}, new ColorDrawable(Color.parseColor(tab.getColor())));
        rlImageDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.parseColor(tab.getSelectColor())));
        tabLayout.setBackgroundDrawable(rlImageDrawable);

        /*设置TabBar的字体大小*/
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tab.getTextSize());

        /*设置TabBar的名称*/
        tabTextView.setText(tab.getName());
        Bitmap normalBit;
        Bitmap pressBit;
        // Each icon needs two files, "<icon>.png" for normal and "<icon>_press.png" for selected,
        // both scaled with the same density options.
        if(!skinPath.contains("file:///android_asset")){//外部皮肤
             normalBit = decodeAndClose(new FileInputStream(skinPath + "/" + tab.getIcon() + ".png"), op);
             pressBit = decodeAndClose(new FileInputStream(skinPath + "/" + tab.getIcon() + "_press.png"), op);
        }
        else{
             normalBit = decodeAndClose(context.getAssets().open("skin/" + tab.getIcon() + ".png"), op);
             pressBit = decodeAndClose(context.getAssets().open("skin/" + tab.getIcon() + "_press.png"), op);

        }
		/*TabBar动图*/
        Drawable normalDrawable = new BitmapDrawable(getResources(), normalBit);
        Drawable pressDrawable = new BitmapDrawable(getResources(), pressBit);
        StateListDrawable imageDrawable = new StateListDrawable();
        imageDrawable.addState(new int[]{-android.R.attr.state_selected}, normalDrawable);
        imageDrawable.addState(new int[]{android.R.attr.state_selected}, pressDrawable);
        tabImageView.setImageDrawable(imageDrawable);

		/*设置TabBar的Icon大小*/
        ViewGroup.LayoutParams para = tabImageView.getLayoutParams();
        // The icon view is set to WeexUtil.getRealPX(context, 50) in both width and height,
        // whatever the bitmap's size.
        para.width = WeexUtil.getRealPX(context, 50);
        para.height = WeexUtil.getRealPX(context, 50);
        tabImageView.setLayoutParams(para);

        // Colours line up with the states below: the selected colour first, and the normal colour
        // last under the empty state, which matches any view and so must come last.
        int[] colors = new int[]{Color.parseColor(tab.getTextColorSelect()), Color.parseColor(tab.getTextColor())};
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected},
                new int[]{}};

        ColorStateList colorList = new ColorStateList(states, colors);
        tabTextView.setTextColor(colorList);

        return view;
    }

    /**
     * Decodes a skin image and closes its stream.
     */
    private static Bitmap decodeAndClose(InputStream is, BitmapFactory.Options op) throws IOException {
        // The finally block closes the stream even when decoding throws; if the data cannot be
        // decoded, decodeStream returns null rather than throwing.
        try {
            return BitmapFactory.decodeStream(is, null, op);
        } finally {
            is.close();
        }
    }

    /*描述：设置有无新消息*/
    public void setHasNoRead(Boolean hasNoRead) {
        // Changes only mBadgeView, the last tab's badge. A null argument throws when it is
        // unboxed.
        if (hasNoRead)
            mBadgeView.setVisibility(View.VISIBLE);
        else
            mBadgeView.setVisibility(View.INVISIBLE);
    }


    /**
     * Multiplies size by the density read once from the activity's default display; for example,
     * 20 at density 3.0 gives 60, with the fraction dropped.
     */
    public int zoom(Activity context, int size) {
        if (fzoom == 0) {
            WindowManager windowManager = context.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            fzoom = metrics.density;
        }
        return (int) (size * fzoom);
    }



    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setClickTabListener(ClickTabListener clickTabListener) {
        this.clickTabListener = clickTabListener;
    }


    /**
     * Returns the live list rather than a copy, so changes made by callers affect the bar.
     */
    public List<ImageView> getTabImagebuttons() {
        return tabImagebuttons;
    }

    public List<TextView> getTabTextviews() {
        return tabTextviews;
    }

    public List<RelativeLayout> getRelativeLayouts() {
        return relativeLayouts;
    }

    public List<ImageView> getBadgeViews() {
        return badgeViews;
    }

}
