/*
 * Shows the chosen paths in Bimp.drr as a three-column grid. Each cell is an ImageView that Glide
 * fills from the file.
 */
package com.fenmefen.jrmobile.imagePicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 已选图片: a grid of the chosen Bimp.drr images.
 */
public class PublishedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        // A third of the screen width, matching the three columns so that cells come out about
        // square.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        // ArrayAdapter wraps Bimp.drr itself, not a copy. Resource id 0 is never inflated because
        // getView is overridden.
        gridView.setAdapter(new ArrayAdapter<String>(this, 0, Bimp.drr) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = new ImageView(PublishedActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(PublishedActivity.this).load(new File(getItem(position))).into(imageView);
                return imageView;
            }
        });
        setContentView(gridView);
    }
}
