/*
 * An Android activity that shows a live camera preview, with an optional overlay bitmap on top,
 * and returns either a captured picture or a cancellation to the native side through
 * ImagePickerWrapperJni. onCreate injects the services, follows the system auto-rotate setting,
 * picks the starting camera and sizes every button from image files scaled by a Cocos-to-Android
 * factor. onResume opens the camera and hands it to the preview, and onPause releases it, so
 * mCamera is non-null only between the two. The first window focus loads the overlay and works out
 * its base scale, flip translation and centre, because view sizes are only known after layout. The
 * picture callback turns the captured bytes into target-sized pixels and reports the overlay's
 * scale, offset and rotation measured from that centre.
 */
package com.privotec.mobile.services.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.privotec.mobile.acs.services.AnalyticsService;
import com.privotec.mobile.acs.services.ConfigurationService;
import com.privotec.mobile.acs.services.RepositoryService;
import com.privotec.mobile.acs.services.UtilsService;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.di.DIModule;
import com.privotec.mpandroid.GalleryActivity;
import com.privotec.mpandroid.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class ImagePickerActivityBase extends Activity  {
	
	/**
	 * Intent extra keys read by this activity, with these defaults: front camera false, target
	 * sizes 0, overlay opacity 255, both flips false and gallery button shown.
	 */
	public static final String EXTRA_FRONT_CAMERA = "frontCamera";
	public static final String EXTRA_TARGET_SIZE_X = "targetSizeX";
	public static final String EXTRA_TARGET_SIZE_Y = "targetSizeY";
	public static final String EXTRA_OVERLAY_OPACITY = "overlayOpacity";
	public static final String EXTRA_OVERLAY_FLIP_X = "overlayFlipX";
	public static final String EXTRA_OVERLAY_FLIP_Y = "overlayFlipY";
	public static final String EXTRA_SHOW_GALLERY_BUTTON = "showGalleryButton";
    
    /**
     * Camera index in the range 0 to Camera.getNumberOfCameras() minus one; onCreate chooses it
     * and rotateCamera cycles it.
     */
    private int mCurrentCameraId;
    protected CameraPreview mPreview;
    @Inject
    private CameraService mCameraService;
    /**
     * Set by startPreview and set back to null by stopPreview, which lets
     * setCameraDisplayOrientation do nothing while no camera is held.
     */
    protected Camera mCamera;
    
    /**
     * Recorded each time a camera is opened and passed to transformBitmapData when a picture
     * arrives.
     */
    boolean mIsCurrentCameraFrontFacing;
    
    /**
     * Overlay received through CameraService; null means there is no overlay, and it also keeps
     * onWindowFocusChanged from loading the overlay twice.
     */
    Bitmap mOverlay;
    /**
     * Together with mTranslationOffset and mScaleFactor, this is the overlay transform reported in
     * notifySuccessfulPick; onCreate sets it to identity.
     */
    protected float mRotationAngle;
    protected PointF mTranslationOffset;
    protected float mScaleFactor;
    
    /**
     * Stays null until the first window focus; the picture callback reads it.
     */
    protected Point mTargetSize;
    /**
     * Screen pixels per design unit on each axis, made negative on a flipped axis; reported
     * offsets are divided by it.
     */
    protected PointF mBaseOverlayScale;
    /**
     * Shift applied before scaling so that a flipped overlay lands back in positive coordinates.
     */
    protected PointF mBaseOverlayTranslation;
    /**
     * Copy of the first centred offset; offsets are reported relative to this point, so an overlay
     * that has not moved reports zero.
     */
    protected PointF mCenterPoint;

    protected ImageView mOverlayImageView;
    OrientationEventListener mOrientationListener;
    
    View mRootView;
    ImageView mImgInstructionsText;

	@Inject
	protected AnalyticsService mAnalyticsService;
	@Inject
	RepositoryService mRepositoryService;
	@Inject
	ConfigurationService mConfigurationService;
	@Inject
	UtilsService mUtilsService;

    /**
     * Multiplies asset pixel sizes to get on-screen sizes; onCreate must set it before any button
     * or image is sized.
     */
    private PointF mCocosToAndroidFactor;
    
    /**
     * Slides the instructions in from the left while fading them in over 400 ms, holds them, then
     * from 3400 ms slides them back out and fades them over 400 ms, finishing at 3800 ms.
     */
    final void animateInstructionsText()
    {
    	mImgInstructionsText.setVisibility(View.VISIBLE);
		
		AnimationSet set = new AnimationSet(true);
    
		// With RELATIVE_TO_SELF, -100 means a hundred times the view's own width to the left,
		// which puts the start far off screen.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -100.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		
		animation.setStartOffset(0);
		animation.setDuration(400);
    
		set.addAnimation(animation);
    
		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setStartOffset(0);
		animation.setDuration(400);
    
		set.addAnimation(animation);
    
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -100.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

		animation.setStartOffset(3400);
		animation.setDuration(400);
		
		set.addAnimation(animation);
    
		animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setStartOffset(3400);
		animation.setDuration(400);
    
		set.addAnimation(animation);
    
		// Keeps the end state (off screen, alpha 0) after 3800 ms, so the text does not snap back
		// into view.
		set.setFillAfter(true);
    
		mImgInstructionsText.startAnimation(set);    	
    }
    
    /**
     * Plays the shutter sound and flashes the screen, going from transparent to white in 150 ms
     * and then, from 200 ms, back to transparent over 250 ms.
     */
    final void animateTakePicture()
    {
    	Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/camera.mp3"), 1.0f, 0.0f, 1.0f, 1);

    	ColorDrawable[] colors = { new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.WHITE) };
    	
        final TransitionDrawable transitionDrawable = new TransitionDrawable(colors);

        // assign the TransitionDrawable to a View
        
        FrameLayout frmFlash = findViewById(R.id.frmFlash);
        
    	frmFlash.setBackgroundDrawable(transitionDrawable);
        
        transitionDrawable.startTransition(150);

		// wait 200ms and start reverse transition
        
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // By 200 ms the 150 ms forward transition has finished, so the reverse starts from
                // full white.
                transitionDrawable.reverseTransition(250);
            }
        }
    	, 200);
        
    }
    
    /**
     * Closes first and then tells the native side the pick was cancelled, matching the
     * cancellation path in startPreview.
     */
    final void backPressed()
    {
		mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Back", false);
		Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 1.0f, 0.0f, 1.0f, 1);

    	closeMe();

    	// The cancellation is notified after closing the activity
    	new ImagePickerWrapperJni().notifyPickingCancelled();
    }
    
    final void closeMe()
    {
    		// Clears the bitmap handed over through CameraService before the activity finishes.
    		mCameraService.setBitmapToTransfer(null);
    		finish();
    		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    /**
     * The held camera is released before the next one is opened; with two cameras the id goes 1,
     * then 2, which wraps to 0.
     */
    final void rotateCamera() 
    {
    	stopPreview();

    	mCurrentCameraId++;
    	if (mCurrentCameraId >= Camera.getNumberOfCameras())
    	{
    		mCurrentCameraId = 0; // Last camera was reached, so start from the first one
    	}
    	
    	startPreview();
    }
    
    /**
     * The pressed state is added first because StateListDrawable uses the first matching entry and
     * the empty state set matches every state. A 100x50 image with a factor of (0.5, 0.5) gives a
     * 50x25 button; if the file does not load, the size is left as it is.
     */
    private void setButtonImagesAndSize(Button btn, String fileNameNormal, String fileNamePressed)
    {
		BitmapDrawable normal = new BitmapDrawable(mRepositoryService.resolveFilename(fileNameNormal));
		BitmapDrawable pressed = new BitmapDrawable(mRepositoryService.resolveFilename(fileNamePressed));
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int [] {}, normal);
		btn.setBackgroundDrawable(selector);
		
		if(normal.getBitmap() != null)
		{
			int width = normal.getBitmap().getWidth();
			int height = normal.getBitmap().getHeight();

			btn.setWidth((int)(width * mCocosToAndroidFactor.x));
			btn.setHeight((int)(height * mCocosToAndroidFactor.y));
		}
		    	
    }

	/**
	 * Computes the preview rotation from the camera's mounting angle and the display rotation, and
	 * stores it in mRotation for the picture transform. Front camera at 270 with display at 90:
	 * (270+90)%360 = 0, then (360-0)%360 = 0. Back camera at 90 with display at 0: (90-0+360)%360
	 * = 90.
	 */
	final void setCameraDisplayOrientation() 
    {
        if (mCamera == null ) 
    		return;
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(mCurrentCameraId, info);
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mRotation = (info.orientation + degrees) % 360;
            // The front camera image is mirrored, so the angle is measured in the opposite
            // direction.
            mRotation = (360 - mRotation) % 360;  // compensate the mirror
        } else {  // back-facing
            mRotation = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(mRotation);
    }

    /**
     * Last display orientation sent to the camera, from 0 to 359 degrees; it is reused when the
     * picture is transformed.
     */
    protected int mRotation;
    
	/**
	 * Writes the size straight into the layout params; onCreate calls this before the first layout
	 * pass.
	 */
	private void setImageViewImageAndSize(ImageView target, String fileName)
	{
		BitmapDrawable drawable = new BitmapDrawable(mRepositoryService.resolveFilename(fileName));
		target.setImageDrawable(drawable);
		
		if(drawable.getBitmap() != null)
		{
			int width = drawable.getBitmap().getWidth();
			int height = drawable.getBitmap().getHeight();
			target.getLayoutParams().width = (int)(width * mCocosToAndroidFactor.x);
			target.getLayoutParams().height = (int)(height * mCocosToAndroidFactor.y);
		}
	}
	
    /**
     * On failure this returns before the preview can be given a null camera.
     */
    private void startPreview()
    {
    	try
    	{
    		mCamera = Camera.open(mCurrentCameraId);
    		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(mCurrentCameraId, info);
            mIsCurrentCameraFrontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		closeMe(); // no camera to take a picture with: the pick ends as cancelled
    		new ImagePickerWrapperJni().notifyPickingCancelled();
    		return;
    	}
    	
    	// Must follow the assignment of mCamera, because setCameraDisplayOrientation returns early
    	// while it is null.
    	setCameraDisplayOrientation();
    	       
    	mPreview.SetCamera(mCamera);        
    }
    
    /**
     * Safe to call twice: the null check skips an already released camera.
     */
    private void stopPreview()
    {
    	if (mCamera != null) 
        {
        	mCamera.stopPreview();
        	mCamera.release();
        	mCamera = null;
        }  
    }
    
    /**
     * Only the gallery is started for a result (request code 0); an OK result of any kind ends the
     * picker, while a cancelled gallery leaves the camera screen open.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			closeMe();
		}
	}
	
	@Override
    public void onBackPressed() 
    {
		backPressed();
    }

	/**
	 * Applies the requested orientation again whenever the system auto-rotate setting changes;
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        	setOrientation();
        }
    };

    /**
     * Injection has to come before setOrientation and the factor lookup, because both use injected
     * services.
     */
    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    {
    	Log.d("ImagePickerActivity", "onCreate start");

    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.image_picker);
    	
		
    	try {
			// An injection failure is only printed, and only when Cocos2dxActivity.LOG_ENABLE is
			// set.
			DI.createInjector(new DIModule(getApplicationContext())).injectMembers(this);
		} catch (Exception e) {
			if(Cocos2dxActivity.LOG_ENABLE)
				System.out.println("ImagePickerActivity - Injector failed.");
		}
    	getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
		setOrientation();
    	
    	// Find default camera (rear unless the front one is requested)
    	
    	mCurrentCameraId = 0;
    	// Takes the first camera whose facing matches the request (&& binds tighter than ||).
    	// Asking for the front camera on a device listing back then front gives id 1; if nothing
    	// matches, id 0 stays.
    	boolean defaultFront = getIntent().getBooleanExtra(EXTRA_FRONT_CAMERA, false);
    	
    	Camera.CameraInfo info = new Camera.CameraInfo();
    	
    	for (int i = 0; i < Camera.getNumberOfCameras(); i++)
    	{
    		Camera.getCameraInfo(i, info);
    		if (!defaultFront && (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) || defaultFront && (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT))
    		{
    			mCurrentCameraId = i;
    			break;
    		}
    	}

    	// Identity overlay transform until onWindowFocusChanged or user input changes it.
    	mScaleFactor = 1.0f;
    	mTranslationOffset = new PointF(0f, 0f);
    	mRotationAngle = 0.0f;
    	
    	
    	
    	// Read before the button setup below, which scales every size by it.
    	mCocosToAndroidFactor = mUtilsService.getFactorFromCocosToAndroid(this);
		
		Button btnBack = findViewById(R.id.btnBack);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				backPressed();
			}
		});
		
		setButtonImagesAndSize(btnBack, "platform/camera/back.png", "platform/camera/back_press.png");

		boolean showGalleryButton = getIntent().getBooleanExtra(EXTRA_SHOW_GALLERY_BUTTON, true);
		Button btnGallery = findViewById(R.id.btnGallery);
		
		if (showGalleryButton)
		{
			btnGallery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "PhotoAlbum", false);
					Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 1.0f, 0.0f, 1.0f, 1);
					// The gallery receives the same target size extras, defaulting to 0.
					int targetSizeX = getIntent().getIntExtra(EXTRA_TARGET_SIZE_X, 0);
					int targetSizeY = getIntent().getIntExtra(EXTRA_TARGET_SIZE_Y, 0);
					Intent myIntent = new Intent(ImagePickerActivityBase.this, GalleryActivity.class);
					myIntent.putExtra("com.privotec.mpandroid.galleryActivity.isOwner", false);
					myIntent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeX", targetSizeX);
					myIntent.putExtra("com.privotec.mpandroid.galleryActivity.targetSizeY", targetSizeY);
					startActivityForResult(myIntent, 0);
				}
			});
			
			setButtonImagesAndSize(btnGallery, "platform/camera/gallery.png", "platform/camera/gallery_press.png");
		}
		else
		{
			btnGallery.setVisibility(View.INVISIBLE);
		}
		
		
		final Button btnTake = findViewById(R.id.btnTake);
		
		btnTake.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Take", false);
				// takePicture runs asynchronously and delivers JPEG bytes to mPictureCallback; the
				// button is disabled so no second capture is requested, and the callback closes
				// the activity.
				mCamera.takePicture(null, null, mPictureCallback);
				btnTake.setEnabled(false);
			}
		});	
		
		setButtonImagesAndSize(btnTake, "platform/camera/take.png", "platform/camera/take_press.png");
		
        Button btnRotate = findViewById(R.id.btnRotate);
        	 
        // With zero or one camera there is nothing to cycle through, so the rotate button is
        // hidden.
        if (Camera.getNumberOfCameras() <= 1)
        {
        	btnRotate.setVisibility(View.INVISIBLE);
        }
        else
        {
        	btnRotate.setOnClickListener(new View.OnClickListener() {
        		 
        		@Override
        		public void onClick(View view) {
        	
        			mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Rotate", false);
					Cocos2dxHelper.playEffectWithPitch(mRepositoryService.resolveFilename("sounds/button_tap_new.mp3"), 1.0f, 0.0f, 1.0f, 1);
        			rotateCamera();
        		}
        	});	
        
			setButtonImagesAndSize(btnRotate, "platform/camera/rotate.png", "platform/camera/rotate_press.png");
        }
        
       	 
       	mImgInstructionsText = findViewById(R.id.imgInstructionsText);
       	setImageViewImageAndSize(mImgInstructionsText, "platform/camera/instructions_text.png");

		ImageView imgInstructionsBar = findViewById(R.id.imgBar);
		setImageViewImageAndSize(imgInstructionsBar, "platform/camera/bar.png");
    
		Button btnInstructions = findViewById(R.id.btnInstructions);
			 	
		btnInstructions.setOnClickListener(new View.OnClickListener() {
		 
			@Override
			public void onClick(View view) {
				mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Instructions", false);
				animateInstructionsText();
			}
					    	
		});
			
		setButtonImagesAndSize(btnInstructions, "platform/camera/instructions.png", "platform/camera/instructions_press.png");
		
		// The instructions button is kept hidden
		btnInstructions.setVisibility(View.INVISIBLE);

        mPreview = findViewById(R.id.cameraPreview);

        // Updates the preview rotation on every sensor change; onResume enables it and onPause
        // disables it.
        mOrientationListener = new OrientationEventListener(getApplicationContext(), SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int orientation) {        
            	setCameraDisplayOrientation();
            }
        };
        
        Log.d("ImagePickerActivity", "onCreate end");
    }
    
    @Override 
    protected void onDestroy() 
    {
    	super.onDestroy();
    	// Pairs with the registration made in onCreate.
    	getContentResolver().unregisterContentObserver(rotationObserver);
    }

    @Override 
    protected void onPause() 
    {       
        super.onPause();
        // Releases the camera while paused; onResume opens it again.
        stopPreview();
        mOrientationListener.disable();
    }

    @Override 
    protected void onResume() 
    {
    	Log.d("ImagePickerActivity", "onResume start");
        super.onResume();
        
        // The preview is reset before startPreview gives it the newly opened camera.
        mPreview.reset();        
        startPreview();
        
        mOrientationListener.enable();

        Log.d("ImagePickerActivity", "onResume end");
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	    	
    	// The first focus comes after layout, when getWidth and getHeight return real sizes.
    	// Without an overlay this block runs on every focus gain and just reads the target size
    	// again.
    	if (hasFocus && mOverlay == null) // Load the overlay only once
    	{
    		mOverlay = mCameraService.getTransferedBitmap(); 
    			
    		if (mOverlay != null)
    		{
    			mOverlayImageView = findViewById(R.id.overlayImageView);
        		mOverlayImageView.setImageBitmap(mOverlay);

                // The int form of setAlpha takes 0 to 255, and the default 255 means fully opaque.
                int overlayOpacity = getIntent().getIntExtra(EXTRA_OVERLAY_OPACITY, 255);
                
                mOverlayImageView.setAlpha(overlayOpacity);
        			
        		// To determine the right scale factor for the overlay (assuming the aspect ratio is maintained) we can just check how much smaller it is on screen compared to Cocos2d coordinate system
        		
        		Matrix matrix = new Matrix();
        		
        		boolean flipX = getIntent().getBooleanExtra(EXTRA_OVERLAY_FLIP_X, false);
        		boolean flipY = getIntent().getBooleanExtra(EXTRA_OVERLAY_FLIP_Y, false);

        		// The overlay is laid out in a 1024x768 design space, or 768x1024 in portrait.
        		float baseOverlayWidth;
        		float baseOverlayHeight;
        		
        		if (mConfigurationService.isLandscapeOrientation())
        		{
            		baseOverlayWidth = 1024f;
            		baseOverlayHeight = 768f;
        		}
        		else // Portrait 
        		{
            		baseOverlayWidth = 768f;
            		baseOverlayHeight = 1024f;
        		}
        			
        		// Since we already scale X and Y according to flip values and store it inside mBaseOverlayScale, we don't have pass X and Y again to scaling functions

        		float xFactor = (flipX ? -1f : 1f) * ((float)mOverlayImageView.getWidth() / baseOverlayWidth);
        		// For example, a view 2048 px wide in landscape gives 2048/1024 = 2.0, or -2.0
        		// when flipped.
        		float yFactor = (flipY ? -1f : 1f) * ((float)mOverlayImageView.getHeight() / baseOverlayHeight);
        		     			
        		// In order to support flipping the overlay we need to translate it to the right position after the flip
        		
        		mBaseOverlayTranslation = new PointF(0f, 0f);
        		
        		// The matrix translates first and then scales. With an overlay 200 wide and
        		// xFactor -2, x=0 goes to -200 and then 400, and x=200 goes to 0 and then 0, so
        		// the mirrored image covers 0 to 400.
        		if (flipY)
        			mBaseOverlayTranslation.y = -mOverlay.getHeight();
        		
        		if (flipX)
        			mBaseOverlayTranslation.x = -mOverlay.getWidth();
        		
        		matrix.postTranslate(mBaseOverlayTranslation.x, mBaseOverlayTranslation.y);
        		
        		// Screen offset of a centred overlay: base 1024, overlay width 200 and xFactor 2
        		// give (512-100)*2 = 824. The overlay size is halved with integer division.
        		mTranslationOffset = new PointF((baseOverlayWidth / 2f - mOverlay.getWidth() / 2) * xFactor,
        										(baseOverlayHeight / 2f - mOverlay.getHeight() / 2) * yFactor);
										
        		mCenterPoint = new PointF(mTranslationOffset.x, mTranslationOffset.y); // Create a copy of the "CenterPoint" of the overlay to hold for later computation of translation while user is moving fingers on screen
        		
        		mBaseOverlayScale = new PointF(xFactor, yFactor);
        		
        		matrix.postScale(xFactor, yFactor);
        		
        		mOverlayImageView.setScaleType(ImageView.ScaleType.MATRIX);
        		mOverlayImageView.setImageMatrix(matrix);
    		}
    		
        	// Default 0 when the extra is missing.
        	int targetSizeX = getIntent().getIntExtra(EXTRA_TARGET_SIZE_X, 0);
        	int targetSizeY = getIntent().getIntExtra(EXTRA_TARGET_SIZE_Y, 0);
        	mTargetSize = new Point(targetSizeX, targetSizeY);        	
    	}
    	        	    	
    }
    
	/**
	 * Flashes and closes before processing the bytes, then hands pixels and overlay data to the
	 * native side.
	 */
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() 
	{
        @Override
        public void onPictureTaken(byte[] data, Camera camera) 
        {
			animateTakePicture();
        	closeMe();

        	ImagePickerWrapperJni wrapper = new ImagePickerWrapperJni();
        	
        	Point targetSize = new Point(mTargetSize.x, mTargetSize.y);
        	// In portrait the width and height are swapped for transformBitmapData (800x600
        	// becomes 600x800), while notifySuccessfulPick still gets mTargetSize unswapped.
        	if(!mConfigurationService.isLandscapeOrientation()){
        		targetSize = new Point(mTargetSize.y, mTargetSize.x);
        	}
        	
        	Bitmap picture = mUtilsService.transformBitmapData(data, targetSize, mIsCurrentCameraFrontFacing, mRotation);

            int[] pixels = mUtilsService.getBitmapPixels(picture);
            
            // Recycled once its pixels have been read into the array.
            picture.recycle();
        	
            // Without an overlay an identity transform is sent. Otherwise pixel offsets are
            // divided by the base scale to give design units, and y is negated because Android y
            // grows downward while Cocos2d y grows upward. Moving 100 px down at yFactor 2 reports
            // -50.
            if (mOverlay == null)
            	wrapper.notifySuccessfulPick(pixels, mTargetSize.x, mTargetSize.y, 1.0f, 0.0f, 0.0f, 0.0f, false);
            else
            	wrapper.notifySuccessfulPick(pixels, mTargetSize.x, mTargetSize.y, 
            								 mScaleFactor, (mTranslationOffset.x - mCenterPoint.x) / mBaseOverlayScale.x , -1.0f * (mTranslationOffset.y - mCenterPoint.y) / mBaseOverlayScale.y, mRotationAngle, false);            	
        }       
    };

	public void setOrientation() {
		// ACCELEROMETER_ROTATION is 1 when auto-rotate is on, and is read as 0 if missing. With it
		// on, the sensor variants allow both directions of the configured orientation; otherwise
		// the orientation is fixed.
		int rotationSetting = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if (mConfigurationService.isLandscapeOrientation()) {	
			if (rotationSetting == 1){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		else
		{
			if (rotationSetting == 1){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
