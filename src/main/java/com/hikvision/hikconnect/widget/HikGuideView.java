/*
 * Draws one of five guide bitmaps, picked by a 1-based position and stretched over the whole view,
 * and turns an angle on click. Each click flips the target between 0 and 180 degrees and posts a
 * RotationTask on the view's queue. Each run moves the shared angle 10 degrees towards the target,
 * reports it to the listener and reposts itself every 16 ms until it arrives. Only the task in
 * rotationTask is current, and a new click cancels the old one through its flag. The view itself
 * only reports the angle and draws the image unrotated.
 */
package com.hikvision.hikconnect.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.hikvision.hikconnect.R;

/**
 * Shows one of the five guide images. A click turns it between 0 and 180 degrees step by step,
 * reporting each angle to its listener; the next click turns it back.
 */
public class HikGuideView extends View {
    private static final float STEP_DEGREES = 10f;
    /**
     * With 10-degree steps a half turn takes 18 runs: the first is posted without delay and the
     * other 17 follow 16 ms apart, about 272 ms in all.
     */
    private static final long STEP_DELAY_MS = 16;

    public Bitmap firstImage;
    public Bitmap secondImage;
    public Bitmap thirdImage;
    public Bitmap fourthImage;
    public Bitmap fifthImage;
    /** The running turn, null when none runs. */
    public RotationTask rotationTask;

    private onRotationClickListener rotationListener;
    private int selectPosition = 1;
    /**
     * Shared by every task, so a task started mid-turn moves from wherever the cancelled one
     * stopped.
     */
    private float angle;
    /**
     * Flips on each click, so it tells the direction of the last click, not whether the angle has
     * arrived.
     */
    private boolean turned;
    private final Rect bounds = new Rect();

    public HikGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        firstImage = BitmapFactory.decodeResource(resources, R.drawable.guide_1);
        secondImage = BitmapFactory.decodeResource(resources, R.drawable.guide_2);
        thirdImage = BitmapFactory.decodeResource(resources, R.drawable.guide_3);
        fourthImage = BitmapFactory.decodeResource(resources, R.drawable.guide_4);
        fifthImage = BitmapFactory.decodeResource(resources, R.drawable.guide_5);
        setOnClickListener(view -> turn());
    }

    /** Shows the image at this position, 1 to 5. */
    public void setSelectPosition(int position) {
        selectPosition = position;
        invalidate();
    }

    public void setOnRotationClickListener(onRotationClickListener listener) {
        rotationListener = listener;
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Example: clicking at 70 degrees on the way to 180 cancels that task and starts one towards
     * 0, which reports 60, 50, and so on down to 0.
     */
    private void turn() {
        if (rotationTask != null) {
            // The cancelled task may still sit in the queue; the flag makes its next run return
            // without stepping or reposting.
            rotationTask.cancelled = true;
        }
        turned = !turned;
        rotationTask = new RotationTask(turned ? 180f : 0f);
        post(rotationTask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap[] images = {firstImage, secondImage, thirdImage, fourthImage, fifthImage};
        // Positions outside 1 to 5 draw nothing instead of indexing past the array.
        if (selectPosition < 1 || selectPosition > images.length) {
            return;
        }
        Bitmap image = images[selectPosition - 1];
        // Canvas throws on a recycled bitmap, so images freed through recycle are skipped.
        if (image != null && !image.isRecycled()) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(image, null, bounds, null);
        }
    }

    public interface onRotationClickListener {
        void onLeftRotat(float angle);
    }

    /** Turns one step towards its target each frame until it gets there or is cancelled. */
    public class RotationTask implements Runnable {
        public volatile boolean cancelled;
        private final float target;

        RotationTask(float target) {
            this.target = target;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // The clamp stops exactly at the target: from 175 towards 180, min(185, 180) gives
            // 180, so the exact comparison below ends the turn.
            angle = target > angle ? Math.min(angle + STEP_DEGREES, target) : Math.max(angle - STEP_DEGREES, target);
            if (rotationListener != null) {
                rotationListener.onLeftRotat(angle);
            }
            if (angle != target) {
                postDelayed(this, STEP_DELAY_MS);
            } else if (rotationTask == this) {
                rotationTask = null;
            }
        }
    }
}
