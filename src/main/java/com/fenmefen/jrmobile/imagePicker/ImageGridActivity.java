/*
 * Shows the images of one album bucket, chosen by an index passed in the intent, from
 * AlbumHelper's temporary list. Selections live in the static Bimp.drr list, and the confirm label
 * is rebuilt from its size whenever the adapter reports a change. Preview decodes every selected
 * path on a worker thread into Bimp.bmp, then a main-thread handler opens PhotoActivity at the
 * first image. Confirm opens PublishedActivity when Bimp.act_bool is set, and finishes in either
 * case.
 */
package com.fenmefen.jrmobile.imagePicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmefen.jrmobile.R;

import java.io.IOException;
import java.util.List;

public class ImageGridActivity extends Activity implements View.OnClickListener {
    /**
     * Despite its name, this key carries the integer index of a bucket, not a list.
     */
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    List<ImageItem> dataList;
    GridView gridView;
    ImageGridAdapter adapter;
    AlbumHelper helper;
    private Button backButton, confirmrButton, previewButton;
    private TextView titleTextView;
    Intent intent;
    int position;
    /**
     * Set and cleared only on the main thread: in loading() and in the handler's message 1.
     */
    boolean mLoading; // a preview is being decoded

    /**
     * Given to the adapter, which can send message 0 to show the nine-image limit toast; other
     * codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ImageGridActivity.this, "最多选择9张图片", 400).show();
                    break;
                default:
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        // The helper is obtained through a static getter and initialised with the application
        // context; position selects which bucket's images fill the grid.
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        position = getIntent().getIntExtra(EXTRA_IMAGE_LIST, 0);
        dataList = helper.getTmpList().get(position).imageList;
        Log.e("imagePath", helper.getTmpList().get(position).imageList.get(0).imagePath);
        initView();
    }


    private void initView() {
        backButton = (Button) findViewById(R.id.title_left);
        confirmrButton = (Button) findViewById(R.id.title_right);
        previewButton = (Button) findViewById(R.id.image_preview);
        titleTextView = (TextView) findViewById(R.id.title_text);
        backButton.setText("相册");
        // Long album names are cut to ten characters plus "...", so a 12-character name shows its
        // first 10 followed by the ellipsis.
        if (helper.getTmpList().get(position).bucketName.length() > 10) {
            titleTextView.setText(helper.getTmpList().get(position).bucketName.substring(0, 10) + "...");
        } else {
            titleTextView.setText(helper.getTmpList().get(position).bucketName);
        }
        // Bimp.drr is static, so the count includes selections made before this screen opened.
        confirmrButton.setText("确认(" + Bimp.drr.size() + ")");
        backButton.setOnClickListener(this);
        confirmrButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(ImageGridActivity.this, dataList, mHandler);
        gridView.setAdapter(adapter);
        // The count argument is not used; the label is always recomputed from Bimp.drr.
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
                confirmrButton.setText("确认" + "(" + Bimp.drr.size() + ")");
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A tap on a cell only redraws the grid.
                adapter.notifyDataSetChanged();
            }

        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left) {
            ImageGridActivity.this.finish();
        } else if (id == R.id.title_right) {
            // The flag decides only whether PublishedActivity is started; this screen finishes
            // either way.
            if (Bimp.act_bool) {
                Intent intent = new Intent(ImageGridActivity.this, PublishedActivity.class);
                startActivity(intent);
            }
            ImageGridActivity.this.finish();
        } else if (id == R.id.image_preview) {
            loading();
        }
    }

    public void loading() {
        // Decoding runs off the UI thread. Bimp.bmp is rebuilt in drr order, and failed files are
        // skipped, so bmp can end up shorter than drr. A tap while decoding starts no second thread.
        if (mLoading) {
            return;
        }
        mLoading = true;
        new Thread(new Runnable() {
            public void run() {
                // Bimp.max serves as the loop index. For example, with three paths where the
                // second fails to decode, bmp ends with two bitmaps and max stops at 3.
                Bimp.max = 0;
                Bimp.bmp.clear();
                while (Bimp.max != Bimp.drr.size()) {
                    String path = Bimp.drr.get(Bimp.max);
                    System.out.println(path);
                    try {
                        Bitmap bm = Bimp.revitionImageSize(path);
                        Bimp.bmp.add(bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // advance even on failure so an unreadable file cannot stall the loop
                    Bimp.max += 1;
                }
                // Message 1 goes to handler, created on the main thread, so PhotoActivity is
                // started off the worker thread and mLoading is reset there.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

        }).start();
    }

    /**
     * Handles only message 1: it ends the loading state and opens the preview.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLoading = false;
                    Intent intent = new Intent(ImageGridActivity.this,
                            PhotoActivity.class);
                    // Preview opens at index 0, the first decoded bitmap.
                    intent.putExtra("ID", 0);
                    startActivity(intent);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
