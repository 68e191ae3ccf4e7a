/*
 * Converts between Android screen pixels and a fixed 1024x768 design space (768x1024 in portrait).
 * It also offers bitmap helpers, a permission check and a toast helper. The scale-factor methods
 * first recompute the screen size, preferring the full display size when Display.getRealSize
 * exists. They then orient that size to match the configured orientation before dividing.
 * initializeWidthAndHeight injects this object's members through the root injector before using
 * them. transformBitmapData decodes image bytes at reduced resolution, scales them to cover a
 * requested size, center-crops them and rotates them.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.widget.Toast;

import com.google.inject.Inject;
import com.privotec.mobile.acs.services.di.DI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UtilsService
{
	@Inject private ConfigurationService mConfigurationService;
	private BaseActivity mBaseActivity;

	/**
	 * Design and screen sizes are refreshed on every factor call and share one orientation: the
	 * larger screen side becomes the width in landscape and the height in portrait.
	 */
	private int mDesignWidth;
	private int mDesignHeight;
	private int mScreenWidth;
	private int mScreenHeight;
	@Inject private ApplicationService applicationService;
	
	public static PointF androidToCocos(Context context, PointF position)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int designWidth = 1024;
		int designHeight = 768;
		// Square and portrait screens use the portrait design size.
		if (metrics.widthPixels <= metrics.heightPixels)
		{
			designWidth = 768;
			designHeight = 1024;
		}
		PointF result = new PointF();
		// Y is flipped because the design space grows upward. On a 1280x800 screen the point (640,
		// 200) becomes (512, 576).
		result.x = designWidth * position.x / metrics.widthPixels;
		result.y = designHeight * (metrics.heightPixels - position.y) / metrics.heightPixels;
		
		return result;
	}
	
	private void initializeWidthAndHeight(Context context)
	{
		try
		{
			// Fills the injected fields on this instance; if that fails, mBaseActivity must
			// already be set for the log call.
			DI.getRootInjector().injectMembers(this);
		}
		catch (Exception e)
		{
			mBaseActivity.log("UtilsService - Injector failed.");
		}
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		Method getRealSize = null;
		
		// Prefer the real display size when getRealSize is available
		try {
		    // Looked up by reflection; where getRealSize does not exist, the plain display metrics
		    // are used instead.
		    getRealSize = Display.class.getMethod("getRealSize", Point.class);

			try 
			{
				Point realSize = new Point();
				DisplayMetrics realMetrics = new DisplayMetrics();
				getRealSize.invoke(display, realSize);
				realMetrics.widthPixels = realSize.x;
				realMetrics.heightPixels = realSize.y;
				metrics = realMetrics;
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}

		if (mConfigurationService.isLandscapeOrientation())
		{
			mDesignWidth = 1024;
			mDesignHeight = 768;	
			
			// Landscape takes the larger side as the width whichever way the device reports it:
			// 800x1280 becomes a 1280x800 screen.
			if (metrics.heightPixels > metrics.widthPixels)
			{
				mScreenWidth = metrics.heightPixels;
				mScreenHeight = metrics.widthPixels;
			}
			else
			{
				mScreenWidth = metrics.widthPixels;
				mScreenHeight = metrics.heightPixels;
			}			
		}
		else
		{
			mDesignWidth = 768;
			mDesignHeight = 1024;	

			// Portrait does the reverse and takes the larger side as the height.
			if (metrics.heightPixels > metrics.widthPixels)
			{
				mScreenHeight = metrics.heightPixels;
				mScreenWidth = metrics.widthPixels;
			}
			else
			{
				mScreenHeight = metrics.widthPixels;
				mScreenWidth = metrics.heightPixels;
			}
		}
	}
	
	public Bitmap getBitmap(int[] data, int width, int height)
	{
		Log.d("getBitmap", "data.length = " + data.length);
		// The array is read as one ARGB_8888 pixel per int, row by row, and must hold at least
		// width*height entries.
		return Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888); 
	}
		
	public int[] getBitmapPixels(Bitmap bitmap)
	{
		int[] resultPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Stride equals the width, so pixels are packed row after row with no padding.
		bitmap.getPixels(resultPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			
		return resultPixels;
	}
	
	public PointF getFactorFromAndroidToCocos(Context context)
	{
		initializeWidthAndHeight(context);
		PointF result = new PointF();
		// For a 1280x800 landscape screen this gives 1024/1280 = 0.8 and 768/800 = 0.96.
		result.x = (float)mDesignWidth / mScreenWidth;
		result.y = (float)mDesignHeight / mScreenHeight;
		return result;
	}
	
	public PointF getFactorFromCocosToAndroid(Context context)
	{
		initializeWidthAndHeight(context);
		PointF result = new PointF();
		// The inverse of getFactorFromAndroidToCocos: a 1280x800 screen gives 1.25 and about 1.04.
		result.x = (float)mScreenWidth / mDesignWidth;
		result.y = (float)mScreenHeight / mDesignHeight;
		return result;
	}
	
	public void setMainActivity(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
	}
	
	public Boolean hasPermission(String permissionName) 
	{
		Log.d("UtilsService", "UtilsService::hasPermission -  check for permission " + permissionName);
		try 
		{
			Context context = applicationService.getContext();
		    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
	        // Checks the permissions requested in the manifest, not whether they were granted at
	        // runtime; any exception counts as not having the permission.
	        if (packageInfo.requestedPermissions != null) 
	        {
	            for (String p : packageInfo.requestedPermissions) 
	            {
	                if (p.equals(permissionName)) 
	                {
	                    return true;
	                }
	            }
	        }
	    } catch (Exception e)
	    {
	    	e.printStackTrace();
	    }  
		Log.d("UtilsService", "UtilsService::hasPermission -  has no " + permissionName +"permission:");
		return false;
	}
	
	public void showMissingPermissions(String missingPermission)
	{
		Toast toaster = Toast.makeText(applicationService.getContext(), missingPermission, Toast.LENGTH_LONG);
		toaster.setGravity(Gravity.CENTER, 0, 0);
		toaster.show();
	}
	
	public Bitmap transformBitmapData(InputStream is, Point size, boolean VFlip, int rotation) throws IOException
	{
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int readCount = 0;
        byte[] readBuffer = new byte[1024];
        // Reads the whole stream into memory in 1 KB chunks; the stream is left open for the
        // caller to close.
        while ((readCount = is.read(readBuffer)) != -1)
        {
            buffer.write(readBuffer, 0, readCount);
        }
		byte[] data = buffer.toByteArray();
		
		return transformBitmapData(data, size, VFlip, rotation);
	}

	public Bitmap transformBitmapData(byte[] data, Point desiredSize, boolean VFlip, int rotation)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so every later size refers to the
        // subsampled image.
        options.inSampleSize = 4;

		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		
		Matrix matrix = new Matrix();	
		Point size = new Point(bitmap.getWidth(), bitmap.getHeight());
	
		matrix.postRotate(rotation);
	
		Point resultSize = null;
		Point croppingLocation = new Point();
		// A desired size of 0x0 keeps the decoded size and crops nothing.
		if (desiredSize.x == 0 && desiredSize.y == 0)
		{
			desiredSize = size;
			resultSize = new Point(size.x, size.y);
			croppingLocation.x = 0;
			croppingLocation.y = 0;
		}
		else
		{
			if (size.x == desiredSize.x && size.y == desiredSize.y)
			{
				resultSize = new Point(desiredSize.x, desiredSize.y);
				croppingLocation.x = 0;
				croppingLocation.y = 0;
			}
			else
			{
				float widthScale = (float)desiredSize.x / (float)size.x;
				float heightScale = (float)desiredSize.y / (float)size.y;
				// Scales by the larger ratio so the image covers the target box, then centers the
				// crop on the overflowing axis; adding 0.5 rounds to the nearest pixel. A 400x300
				// decode with a 200x200 target gives scales 0.5 and 0.667, a 267x200 result and a
				// crop starting at x = 33.
				float maxScale = widthScale;
				double error = 0.5;
				if (heightScale > widthScale)
				{
					maxScale = heightScale;
				}
				resultSize = new Point((int)(size.x * maxScale + error), (int)(size.y * maxScale + error));
				croppingLocation.x = 0;
				croppingLocation.y = 0;
				if (widthScale > heightScale)
				{
					croppingLocation.y = (resultSize.y - desiredSize.y) / 2;
				}
				else if (widthScale < heightScale)
				{
					croppingLocation.x = (resultSize.x - desiredSize.x) / 2;
				}
			}		
		}
		
		if(VFlip)
		{
			resultSize.x *= -1;
		}

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, resultSize.x, resultSize.y, true);
		// The rotation matrix is applied to the cropped region, so at 90 or 270 degrees the result
		// has the sides of desiredSize swapped.
		Bitmap resultBitmap = Bitmap.createBitmap(scaledBitmap, croppingLocation.x, croppingLocation.y, desiredSize.x, desiredSize.y, matrix, true);
		
		// createScaledBitmap/createBitmap may hand back their source, which must not be recycled then
		if (bitmap != resultBitmap) bitmap.recycle();
		if (scaledBitmap != resultBitmap) scaledBitmap.recycle();
			
		return resultBitmap;
	}
}
