/*
 * Removes an ImageView from its parent about half a second after execute. doInBackground sleeps
 * 500 ms on a worker thread. Then onPostExecute, which AsyncTask runs on the UI thread, detaches
 * the view.
 */
package com.pelvotia.lib;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

class DelayRemoveTask extends AsyncTask<Object, Integer, Boolean> {

    // 当前图片
    public ImageView mImageView = null;

    public DelayRemoveTask(ImageView imageView) {
        super();
        mImageView = imageView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        /*
         * 1.这里可以添加做任何此时你想要在后台执行的操作，此操作在非UI线程,主要要做耗时的操作就可以放在这里运行。
         * 2.此方法需要一个Boolean变量,而这个值,正是返回给onPostExecute(Boolean result)函数的
         */
        SystemClock.sleep(500);

        // The result is not used; onPostExecute runs the removal whatever it is.
        return true;
    }

    /***
     * 2.onPostExecute函数的第一个参数Boolean result,这个Boolean,是返回自 doInBackground()函数。
     * 3.这里有时候需要注意,在onPostExecute函数中同样不能执行耗时操作。
     */
    @Override
    protected void onPostExecute(Boolean result) {
        ViewParent vp = mImageView.getParent();
        // If the view has no parent, or its parent is not a ViewGroup, nothing happens, so a view
        // already removed elsewhere is left alone.
        if (vp instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) vp;
            vg.removeView(mImageView);
        }
    }
}
