/*
 * Launches the system camera to write a full-size photo to raw.jpg in the app's external files
 * folder. On success it decodes the photo at a reduced size, turns portrait shots to landscape,
 * saves the result as camera.jpg and notifies native code. The activity finishes whatever the
 * result.
 */
package com.privotec.mpandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.privotec.mobile.acs.services.ActionUtilsWrapperJni;

import java.io.File;
import java.io.FileOutputStream;

public class CameraActivity extends Activity {
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK) {
			
			// bitmap decode (+resize +rotation)
			String imgPath = getExternalFilesDir(null) + "/raw.jpg";
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the sample size is chosen before any
			// pixels are decoded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, options);
			options.inSampleSize = 1;
			if (options.outHeight > 768 || options.outWidth > 1024) {
			    final int heightRatio = Math.round((float) options.outHeight / (float) 768);
			    final int widthRatio = Math.round((float) options.outWidth / (float) 1024);
			    // Takes the larger ratio so both sides fit within 1024x768. For example, a
			    // 3264x2448 photo gives height and width ratios of 3 and 3, so 3 is used.
			    options.inSampleSize = heightRatio <= widthRatio ? widthRatio : heightRatio;
			}
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
			// After the full decode, outWidth and outHeight hold the sampled bitmap's size, so
			// they match the bitmap passed to createBitmap.
			if (options.outHeight > options.outWidth) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
			}
			
			File f = new File(getExternalFilesDir(null), "camera.jpg");
			if (f.exists()) {
				// Any earlier camera.jpg is removed so the new picture replaces it.
				f.delete();
			}
			try
			{
				FileOutputStream out = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
				out.close();
				// Native code is notified only if the JPEG was written without an exception.
				new ActionUtilsWrapperJni().notifyCameraTookPicture();
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		
		takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalFilesDir(null), "raw.jpg")));
		
		startActivityForResult(takePictureFromCameraIntent, 0);
	}
}
