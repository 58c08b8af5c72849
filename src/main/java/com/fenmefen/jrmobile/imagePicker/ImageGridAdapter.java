/*
 * Grid adapter for one album's images. Each cell is a frame holding a Glide-loaded image and a
 * translucent tick overlay. A tap toggles the image's path in the shared Bimp.drr. The selection
 * is read back from Bimp.drr whenever a cell is built, so it survives scrolling. After every
 * accepted toggle, the optional TextCallback receives the new count.
 */
package com.fenmefen.jrmobile.imagePicker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * 相册图片格子. A tap toggles the image in Bimp.drr; a tenth pick is refused and the handler gets
 * what 0.
 */
public class ImageGridAdapter extends BaseAdapter {
    /**
     * Largest size Bimp.drr may reach through taps here.
     */
    private static final int MAX_COUNT = 9;
    private Activity mActivity;
    private List<ImageItem> mDataList;
    private Handler mHandler;
    private TextCallback mTextCallback;

    /**
     * Called with the selected count after each add or remove, never after a refused tap.
     */
    public interface TextCallback {
        void onListen(int count);
    }

    public ImageGridAdapter(Activity activity, List<ImageItem> dataList, Handler handler) {
        mActivity = activity;
        mDataList = dataList;
        mHandler = handler;
    }

    public void setTextCallback(TextCallback textCallback) {
        mTextCallback = textCallback;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageItem item = mDataList.get(position);
        // Row height is a quarter of the screen width; the width comes from the grid's column.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
        // A fresh cell is built on every call, so the click listener always closes over this
        // position's item and overlay.
        FrameLayout itemView = new FrameLayout(mActivity);
        itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemView.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView selected = new TextView(mActivity);
        selected.setText("✓");
        selected.setTextColor(Color.WHITE);
        selected.setGravity(Gravity.CENTER);
        selected.setBackgroundColor(0x802196F3);
        // Recomputed from Bimp.drr rather than trusted from the item, so the tick reflects changes
        // made elsewhere.
        item.isSelected = Bimp.drr.contains(item.imagePath);
        selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        itemView.addView(selected, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(mActivity).load(new File(item.imagePath)).centerCrop().into(imageView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns true only if the path was present, so a chosen image is always
                // deselected. Otherwise the path is added only while fewer than MAX_COUNT are
                // chosen. With 9 chosen, tapping a chosen image drops the count to 8, while
                // tapping an unchosen image is refused.
                if (Bimp.drr.remove(item.imagePath)) {
                    item.isSelected = false;
                } else if (Bimp.drr.size() < MAX_COUNT) {
                    item.isSelected = true;
                    Bimp.drr.add(item.imagePath);
                } else {
                    // The early return leaves both the overlay and the callback untouched.
                    mHandler.sendEmptyMessage(0);
                    return;
                }
                selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                if (mTextCallback != null) {
                    mTextCallback.onListen(Bimp.drr.size());
                }
            }
        });
        return itemView;
    }
}
