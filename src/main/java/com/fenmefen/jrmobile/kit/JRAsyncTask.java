/*
 * Runs a BackGroundTask on a new thread for each execute and reports its lifecycle to the handler
 * as messages. cancel sets a volatile flag that mutes further progress, and can interrupt the
 * worker thread.
 */
package com.fenmefen.jrmobile.kit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runs a task off the main thread and reports to the handler: what 0 before it starts, what 3
 * with the int "progress" for each sendProgress, what 2 when it ends or is cancelled.
 */
public class JRAsyncTask {

    public interface BackGroundTask {
        void start();
    }

    private Handler mHandler;
    private BackGroundTask mBackGroundTask;
    private Thread mThread;
    private volatile boolean mCancelled = false;

    public JRAsyncTask(Handler handler, BackGroundTask backGroundTask) {
        mHandler = handler;
        mBackGroundTask = backGroundTask;
    }

    public void execute() {
        // Sent on the calling thread before the worker exists, so it always arrives ahead of any
        // progress or end message.
        mHandler.sendEmptyMessage(0);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mBackGroundTask.start();
                } finally {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
        mThread.start();
    }

    /**
     * obj[0] is the progress value. Nothing is sent once the task is cancelled.
     */
    public void sendProgress(Object[] obj) {
        if (mCancelled) {
            return;
        }
        Message msg = mHandler.obtainMessage(3);
        Bundle data = new Bundle();
        // obj[0] must be an Integer: any other type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        data.putInt("progress", (Integer) obj[0]);
        msg.setData(data);
        msg.sendToTarget();
    }

    public void cancel(boolean mayInterruptIfRunning) {
        // The flag does not stop start itself; a running task ends early only if it checks for
        // interruption.
        mCancelled = true;
        if (mayInterruptIfRunning && mThread != null) {
            mThread.interrupt();
        }
    }
}
