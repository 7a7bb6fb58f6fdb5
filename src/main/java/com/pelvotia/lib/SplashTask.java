/*
 * Shows each bitmap of a splash list in turn in a full-screen image view, one AsyncTask per image.
 * Each task sets its image before running, sleeps for mTime off the UI thread, then on the UI
 * thread either starts a new task for the next index or, after the last image, removes the view or
 * leaves that to SplashManager if the first game frame has not arrived. For three images at 1000
 * ms the splash lasts about three seconds.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SplashTask extends AsyncTask<Object, Integer, Boolean>
{
	protected ImageView mImageView;
    protected ArrayList<Bitmap> mSplashList = null;
    /**
     * Index into mSplashList of the image this task displays.
     */
    protected int mCurrent = 0;
    protected int mTime = 1000;
    
    public SplashTask()
    {
    }
    
    /**
     * Chained tasks carry on the time that was passed to startSplash.
     */
    protected SplashTask(ArrayList<Bitmap> _list, int _current, ImageView _imageView, int _time)
    {
    	mTime = _time;
    	mSplashList = _list;
    	mCurrent = _current;
    	mImageView = _imageView;
    }
    
    public void startSplash(Activity _activity, ArrayList<Bitmap> _list, int _time)
    {
    	if (_list == null || _list.size() == 0)
    		return;
    	
    	mTime = _time;
        mSplashList = _list;
        
        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mImageView = new ImageView(_activity);
        
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added over the existing content with MATCH_PARENT both ways, so it covers the screen
        // until removed.
        _activity.addContentView(mImageView, alp);
        
        // From Honeycomb on, the thread pool executor keeps the sleep from queuing behind other
        // AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            execute();
        }
    }
    
    @Override
    protected void onPreExecute()
    {
    	super.onPreExecute();
    	
    	// onPreExecute runs on the UI thread, so the image can be set here before the wait begins.
    	mImageView.setImageBitmap(mSplashList.get(mCurrent));
    }
    
    @Override
	protected Boolean doInBackground(Object... params)
	{
		SystemClock.sleep(mTime);
        
        return true;
	}
    
    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        
        mCurrent ++;
        // After the last index the view keeps showing the final image until it is removed.
        if (mCurrent == mSplashList.size())
        {
        	if (SplashManager.isFirstFrameFinish())
        	{
        		removeImage();
        	}
        	else
        	{
        		// First frame not drawn yet: record this task so onFirstFrameFinish can call
        		// removeImage later.
        		SplashManager.setAllSplashFinish();
        		
        		SplashManager.setCurSplashTask(this);
        	}
        }
        else
        {
            // An AsyncTask can execute only once, so each following image gets a new task sharing
            // the same list and view.
            SplashTask task = new SplashTask(mSplashList, mCurrent, mImageView, mTime);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
            	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
            	task.execute();
            }
        }
    }
    
    public void removeImage()
    {
    	DelayRemoveTask task = new DelayRemoveTask(mImageView);
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
         {
         	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         }
         else
         {
        	 task.execute();
         }
    	 
    	 // Native code is told the splash is over right after the removal task is started, not
    	 // after it completes.
    	 SplashManager.onAllSplashFinish();
    }
}
