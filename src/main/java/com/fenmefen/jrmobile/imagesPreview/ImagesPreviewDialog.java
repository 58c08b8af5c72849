/*
 * Full-screen black dialog that pages through image URLs. The ViewPager creates each page's
 * ImageView when asked, Glide loads it at the given width and height and fits it centered, and
 * destroyItem removes it again.
 */
package com.fenmefen.jrmobile.imagesPreview;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 图片预览: full-screen pager over the image URLs, opened at the given zero-based index. A tap
 * closes it.
 */
public class ImagesPreviewDialog extends Dialog {
    private ViewPager mViewPager;

    /**
     * urls is read live by getCount, so it must not change while the dialog is shown. width and
     * height are passed to Glide's override as the target pixel size.
     */
    public ImagesPreviewDialog(final Activity activity, final List<String> urls, final int width, final int height, int index) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mViewPager = new ViewPager(activity);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A tap on any page closes the whole dialog.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                Glide.with(activity).load(urls.get(position)).override(width, height).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Applied after setAdapter so there are pages to select. ViewPager clamps the index, so
        // index 5 with three URLs opens the third.
        mViewPager.setCurrentItem(index);
        setContentView(mViewPager);
    }
}
