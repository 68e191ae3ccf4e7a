/*
 * Shows a non-cancelable spinner dialog on one activity. By default it appears only after a
 * configurable delay, so short operations never flash it. showProgressDialog raises
 * shouldShowDialog and either shows the dialog at once or schedules a one-shot Timer.
 * hideProgressDialog lowers the flag and cancels that timer, so a hide that arrives before the
 * delay ends keeps the dialog from appearing. Pause and resume hide the dialog for a while and
 * bring it back later. initService must run first, because every path uses the activity and dialog
 * it sets.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.analytics.tracking.android.Log;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Timer;
import java.util.TimerTask;

@Singleton
public class ProgressDialogService 
{
	private Activity mActivity;
	private volatile boolean isdialogShown = false;
	ProgressDialog dialog;
	/**
	 * Seconds to wait before showing; stays 2 unless initService reads another value.
	 */
	private float delay = 2f;
	private TimerTask timerTask;
	private volatile boolean shouldShowDialog = false;
	
	private volatile boolean isPaused = false;
	
	@Inject
	ConfigurationService configurationService;
	
	public static int TransparentProgressDialog;
	public static int progress_dialog;
	
	public void initService(Activity activity) 
	{
		mActivity = activity;
		
		dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        
        String delayString = configurationService.get("busyIndicatorDelay");
        if (delayString != null && !delayString.isEmpty())
        {
        	try
        	{
        		// The config value is in seconds: "1.5" becomes 1500 ms when scheduled. An
        		// unparsable value keeps the previous delay.
        		delay = Float.parseFloat(delayString);
        	} catch (NumberFormatException e)
        	{
        		Log.e("ProgressDialogService: failed to parse busyIndicatorDelay property from config.json");
        	}
        }
	}
	
	public boolean isProgressDialogShown()
	{
		return isdialogShown;
	}
	
	public synchronized void showProgressDialog(boolean dontUseDelay)
	{	
		shouldShowDialog = true;
		
		if (timerTask != null)
		{
			timerTask.cancel();
		}
	
		if (dontUseDelay)
		{
			showProgressDialogAfterDelay();
		}
		else
		{	    
			final Timer timer = new Timer();
		    timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                	// Each show creates a new Timer, and cancelling it from its own task ends that
                	// Timer's background thread.
                	timer.cancel();
                	showProgressDialogAfterDelay();
                }
            };
            timer.schedule(timerTask, (long)(delay * 1000));
		}
	}
	
	public synchronized void pauseProgressDialog()
	{	
		// Pauses only when a dialog is visible or pending; otherwise isPaused stays false and a
		// later resume does nothing.
		if (isdialogShown || shouldShowDialog)
		{
			if (timerTask != null)
			{
	            timerTask.cancel();
			}
			isPaused = true;
			hideProgressDialog();
		}
	}

	public synchronized void resumeProgressDialogIfNeeded()
	{	
		if (isPaused)
		{
			// Resuming always goes through the delay, even if the paused dialog had been shown
			// immediately.
			showProgressDialog(false);
			isPaused = false;
		}
	}
	
	public synchronized void showProgressDialogAfterDelay()
	{
		// Rechecked here because a hide between scheduling and firing has already cleared the
		// flag.
		if (shouldShowDialog)
		{
			isdialogShown = true;
			mActivity.runOnUiThread(new Runnable()
			{
	            public void run() 
	            {
	            	// Posted to the UI thread because Android views may only be touched there.
	            	dialog.onStart();
	            	dialog.show();
	            	dialog.setContentView(progress_dialog);
	            }
	        });
		}
	}
	
	public synchronized void hideProgressDialog()
	{
		shouldShowDialog = false;
		if (timerTask != null) timerTask.cancel();
		timerTask = null;
		// isdialogShown is cleared at once while the actual hide is posted to the UI thread, so
		// isProgressDialogShown reports false before the dialog disappears.
		if (isdialogShown)
		{
			isdialogShown = false;
			mActivity.runOnUiThread(new Runnable()
			{
				public void run() 
				{
					if (dialog.isShowing())
					{
						dialog.hide();
					}
				}
			});			
		}
	}	
}
