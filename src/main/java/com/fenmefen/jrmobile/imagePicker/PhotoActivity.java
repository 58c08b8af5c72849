/*
 * Full-screen preview of the decoded bitmaps in Bimp.bmp. A ViewPager builds each page's ImageView
 * on demand and removes it when the pager drops it. The pager starts at the int extra ID, which
 * defaults to 0.
 */
package com.fenmefen.jrmobile.imagePicker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 预览已选图片: a pager over Bimp.bmp, opened at the extra "ID".
 */
public class PhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Bimp.bmp.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's object is its own view, so an identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoActivity.this);
                imageView.setImageBitmap(Bimp.bmp.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the index to the page range; for example, ID 7 with three bitmaps opens
        // the third.
        pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
        setContentView(pager);
    }
}
