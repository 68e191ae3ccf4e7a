/*
 * Opens the system image picker. On a successful pick it resolves the image's file path to read
 * its EXIF orientation, decodes the image rotated at the target size passed in the launching
 * intent, saves it as camera.jpg and hands its pixels to native code. A failed decode is handled
 * as a cancelled pick. The caller gets the result code back, and a cancellation is reported to
 * native code only when the IS_OWNER extra is true. onCreate injects mUtilsService, which the
 * result path calls.
 */
package com.privotec.mpandroid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.inject.Inject;
import com.privotec.mobile.acs.services.ActionUtilsWrapperJni;
import com.privotec.mobile.acs.services.UtilsService;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.mobile.services.di.DIModule;
import com.privotec.mobile.services.imagepicker.ImagePickerWrapperJni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GalleryActivity extends Activity {
	public static final String IS_OWNER = "com.privotec.mpandroid.galleryActivity.isOwner";
	public static final String TARGET_SIZE_X = "com.privotec.mpandroid.galleryActivity.targetSizeX";
	public static final String TARGET_SIZE_Y = "com.privotec.mpandroid.galleryActivity.targetSizeY";
	
	@Inject
	private UtilsService mUtilsService;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Missing extras default to false and 0.
		boolean isOwner = this.getIntent().getBooleanExtra(IS_OWNER, false);
		int targetX = this.getIntent().getIntExtra(TARGET_SIZE_X, 0);
		int targetY = this.getIntent().getIntExtra(TARGET_SIZE_Y, 0);
		
		if(resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			
			Cursor cursor = getContentResolver().query(selectedImage,
			filePathColumn, null, null, null);
			boolean found = cursor != null && cursor.moveToFirst();
			
			int columnIndex = found ? cursor.getColumnIndex(filePathColumn[0]) : -1;
			// A null cursor, an empty result or a missing column leaves picturePath null.
			String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			if (cursor != null) cursor.close();
			
			int rotation = 0;
			Point desiredSize = new Point(targetX, targetY);
			Point decodeSize = new Point(desiredSize);
			
			//	Rotation and reverse target image when needed
			try {
				ExifInterface exif = new ExifInterface(picturePath);
				final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation = 90;
						// A quarter turn swaps the axes, so width and height are swapped for
						// decoding: a 640x480 target becomes 480x640. A 180 turn keeps them as
						// they are.
						decodeSize = new Point(desiredSize.y, desiredSize.x);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation = 270;
						decodeSize = new Point(desiredSize.y, desiredSize.x);
						break;
				}
			}
			catch(Exception e) {
				// Any failure while reading EXIF leaves rotation at 0 and decodeSize unswapped.
				e.printStackTrace();
			}
			
			Bitmap bitmap = null;
			try {
				InputStream is = getContentResolver().openInputStream(selectedImage);
				bitmap = mUtilsService.transformBitmapData(is, decodeSize, false, rotation);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			if (bitmap == null) {
				onActivityResult(requestCode, RESULT_CANCELED, null); // no picture: ends as a cancelled pick
				// Returning stops this call after the nested call has already set the result and
				// finished.
				return;
			}
			// Pixels are read before saving, so a failed save still reports the pick.
			int[] pixels = mUtilsService.getBitmapPixels(bitmap);
			
			File f = new File(getExternalFilesDir(null), "camera.jpg");
			if (f.exists()) {
				f.delete();
			}
			try
			{
				FileOutputStream out = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
				out.close();
				new ActionUtilsWrapperJni().notifyCameraTookPicture();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reports the desired size, not the possibly swapped decode size, with fixed values
			// for the remaining arguments.
			new ImagePickerWrapperJni().notifySuccessfulPick(pixels, desiredSize.x, desiredSize.y, 1.0f, 0.0f, 0.0f, 0.0f, false);
		}
		else {
			// Success is always reported, but a cancellation only when the activity was launched
			// with IS_OWNER true.
			if (isOwner) {
				new ImagePickerWrapperJni().notifyPickingCancelled();
			}
		}
		// Both paths pass back the received result code with an empty intent.
		setResult(resultCode, new Intent());			// passing back the result
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// If injection fails, mUtilsService stays unset, and the failure is printed only when
			// logging is enabled.
			DI.createInjector(new DIModule(this.getApplicationContext())).injectMembers(this);
		} catch (Exception e) {
			if (Cocos2dxActivity.LOG_ENABLE) {
				System.out.println("ImagePickerActivity - Injector failed.");
			}
		}
		
		Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
		choosePictureIntent.setType("image/*");
		// Asks the picker to offer only images stored on the device.
		choosePictureIntent.putExtra(android.content.Intent.EXTRA_LOCAL_ONLY, true);
		startActivityForResult(choosePictureIntent, 0);
	}
}
