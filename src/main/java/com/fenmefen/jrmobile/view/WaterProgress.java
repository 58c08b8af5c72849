/*
 * Draws one bitmap, centred horizontally, as a water gauge: a faint full copy, then a
 * full-strength copy clipped to the part below the level. setProgressHeight moves the level and
 * redraws. The view is as wide as the screen width and as high as the height passed in.
 */
package com.fenmefen.jrmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 水位进度: the bitmap drawn faint, with the part below the water level drawn in full. The
 * progress height is the empty share from the top, 1 = empty and 0 = full.
 */
public class WaterProgress extends View {
    private Bitmap mBitmap;
    private int mScreenWidth;
    private int mWidth;
    private int mHeight;
    /**
     * Starts at 1, so only the faint copy shows until the first progress is set.
     */
    private float mProgressHeight = 1f;
    private Paint mFaintPaint = new Paint();

    public WaterProgress(Context context, Bitmap bitmap, int screenWidth, int screenHeight, int width, int height) {
        super(context);
        mBitmap = bitmap;
        mScreenWidth = screenWidth;
        mWidth = width;
        mHeight = height;
        // Alpha 60 of 255 makes the unfilled part faint.
        mFaintPaint.setAlpha(60);
    }

    /**
     * Example: height 400 and progress 0.25 clip from y = 100 to 400, so the lower 75% is drawn in
     * full.
     */
    public void setProgressHeight(float progressHeight) {
        mProgressHeight = progressHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored: width is the screen width passed in, height is the bitmap
        // height passed in.
        setMeasuredDimension(mScreenWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the bitmap, e.g. view width 1080 and mWidth 600 give left = 240.
        float left = (getWidth() - mWidth) / 2f;
        canvas.drawBitmap(mBitmap, left, 0, mFaintPaint);
        // save/restore keeps the clip to the second draw only.
        canvas.save();
        canvas.clipRect(left, mHeight * mProgressHeight, left + mWidth, mHeight);
        canvas.drawBitmap(mBitmap, left, 0, null);
        canvas.restore();
    }
}
