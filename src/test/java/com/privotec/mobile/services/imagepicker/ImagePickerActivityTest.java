/*
 * Drives the image picker activity under Robolectric with a faked camera list, hand-built touch
 * gestures and a substituted JPEG, then reads what the game was told from the lines collected in
 * gameCalls. Each test calls cameras() first, which sets the camera list and builds
 * mCameraService. open() then brings the picker up to a live preview. The tests cover the overlay
 * gesture arithmetic, camera switching and the gallery hand-off, a plain pick without an overlay,
 * and the no-camera case, which ends as a cancel.
 */
package com.privotec.mobile.services.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.privotec.mobile.acs.services.di.DI;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.di.DIModule;
import com.privotec.mpandroid.AppTestSupport;
import com.privotec.mpandroid.GalleryActivity;
import com.privotec.mpandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ImagePickerActivityTest extends AppTestSupport {

    /**
     * Rebuilt by each cameras() call; the overlay test hands its bitmap through it and checks that
     * it is cleared after the pick.
     */
    private CameraService mCameraService;
    /**
     * Event clock for touch(). It only grows, by 20 ms a call, so the picker sees events in order.
     */
    private long mEventTime;

    /** The cameras Robolectric's Camera offers (facings from first to last, orientation 90 for the back, 270 for the front). */
    private void cameras(int... facings) {
        // Drops the cameras of any earlier test so the list holds exactly the facings given; with
        // none given, the device has no camera.
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < facings.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[i];
            info.orientation = facings[i] == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
            ShadowCamera.addCameraInfo(i, info);
        }
        // Built after the camera list is set, from a new injector over the application.
        mCameraService = DI.createInjector(new DIModule(RuntimeEnvironment.getApplication())).getInstance(CameraService.class);
    }

    /** The picker opened by the game with the extras, resumed and focused; the window system then makes the preview's surface. */
    private ImagePickerActivityWithOverlayManip open(Intent extras) {
        // The 64x48 target size is added to every intent, which is why the pick assertions expect
        // 64 by 48.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivityWithOverlayManip.class).putExtras(extras)
                .putExtra(ImagePickerActivityBase.EXTRA_TARGET_SIZE_X, 64).putExtra(ImagePickerActivityBase.EXTRA_TARGET_SIZE_Y, 48);
        ImagePickerActivityWithOverlayManip activity = Robolectric.buildActivity(ImagePickerActivityWithOverlayManip.class, intent)
                .setup().windowFocusChanged(true).get();
        // The preview must not start before the surface exists. Firing each registered
        // surfaceCreated callback by hand does what the window system would, after which the
        // camera previews into exactly this holder.
        assertFalse(shadowOf(activity.mCamera).isPreviewing());
        for (SurfaceHolder.Callback callback : shadowOf(activity.mPreview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.mPreview.getHolder());
        }
        assertTrue(shadowOf(activity.mCamera).isPreviewing());
        assertSame(activity.mPreview.getHolder(), shadowOf(activity.mCamera).getPreviewDisplay());
        return activity;
    }

    private void touch(View view, int action, float... xy) {
        // Pointers come as x, y pairs, so count is half the values and an odd trailing value is
        // dropped. Ids follow argument order: (60, 200, 260, 200) is pointer 0 at (60, 200) and
        // pointer 1 at (260, 200).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
        }
        // Each event comes 20 ms after the last, with down time left at 0. Any pointer index the
        // caller shifted into the action is passed through unchanged.
        mEventTime += 20;
        view.dispatchTouchEvent(MotionEvent.obtain(0, mEventTime, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Take pressed; Robolectric's camera hands the picture callback no bytes, so it gets a real JPEG of the camera's picture size instead. */
    private void take(ImagePickerActivityWithOverlayManip activity) {
        // The JPEG is made at the camera's reported picture size, so the decoded picture has the
        // dimensions the camera claims.
        Camera.Size size = activity.mCamera.getParameters().getPictureSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        assertTrue(Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg));
        Camera.PictureCallback taken = activity.mPictureCallback;
        // The swap must come before the click. The wrapper passes the camera argument on unchanged
        // and only replaces the empty data with the JPEG.
        activity.mPictureCallback = (data, camera) -> taken.onPictureTaken(jpeg.toByteArray(), camera);
        activity.findViewById(R.id.btnTake).performClick();
    }

    /** The numbers in the last line the game stand-in printed for a pick: w, h, pixel count, scale, offset x, y, rotation. */
    private float[] lastPick() {
        // Worked example: "ImagePicker.notifySuccessfulPick 64x48 pixels 3072 scale 1 offset 0,0
        // rotation 0 false" yields 64, 48, 3072, 1, 0, 0, 0, because the x in 64x48 and the comma
        // split the numbers. Any numbers not found stay 0.
        String line = gameCalls.get(gameCalls.size() - 1);
        assertTrue(line, line.startsWith("ImagePicker.notifySuccessfulPick "));
        // Matches signed integers or decimals; the trailing true or false is never matched.
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("-?\\d+(\\.\\d+)?").matcher(line);
        float[] numbers = new float[7];
        for (int i = 0; i < numbers.length && number.find(); i++) {
            numbers[i] = Float.parseFloat(number.group());
        }
        return numbers;
    }

    @Test
    public void overlayIsShownMovedPinchedTurnedAndTakenWithThePicture() {
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Bitmap overlay = Bitmap.createBitmap(256, 192, Bitmap.Config.ARGB_8888);
        mCameraService.setBitmapToTransfer(overlay);
        ImagePickerActivityWithOverlayManip activity = open(new Intent()
                .putExtra(ImagePickerActivityBase.EXTRA_OVERLAY_OPACITY, 128).putExtra(ImagePickerActivityBase.EXTRA_OVERLAY_FLIP_X, true));

        assertSame(overlay, ((BitmapDrawable) activity.mOverlayImageView.getDrawable()).getBitmap());
        assertEquals(128, activity.mOverlayImageView.getImageAlpha());
        // Expected base scale is the view size over 1024x768, negated in x because of
        // EXTRA_OVERLAY_FLIP_X; for example, a 512-wide view gives baseX -0.5.
        float baseX = -activity.mOverlayImageView.getWidth() / 1024f;
        float baseY = activity.mOverlayImageView.getHeight() / 768f;
        float[] matrix = new float[9];
        activity.mOverlayImageView.getImageMatrix().getValues(matrix);
        assertEquals(baseX, matrix[Matrix.MSCALE_X], 1e-4);
        assertEquals(baseY, matrix[Matrix.MSCALE_Y], 1e-4);

        // Two fingers 200 apart; they spread to 240, then move their middle by (20, 30), spread to 480 and turn a quarter clockwise
        touch(activity.mPreview, MotionEvent.ACTION_DOWN, 60, 200);
        // The second finger's down event carries pointer index 1 shifted into the action. The
        // fingers' middle is (160, 200) both at 200 and at 240 apart.
        touch(activity.mPreview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 260, 200);
        touch(activity.mPreview, MotionEvent.ACTION_MOVE, 40, 200, 280, 200);
        // The middle goes to (180, 230), a move of (20, 30), and the line between the fingers
        // turns from horizontal to vertical, a quarter turn clockwise on a y-down screen.
        touch(activity.mPreview, MotionEvent.ACTION_MOVE, 180, -10, 180, 470);
        touch(activity.mPreview, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 180, -10, 180, 470);
        touch(activity.mPreview, MotionEvent.ACTION_UP, 180, -10);
        // The expected factor 2 is 480 over 240, the spread after the first move, not over the 200
        // at the second finger's down (which would give 2.4). The quarter turn moves the base
        // scales into the skew cells: x scale 0, skew x minus twice baseX, skew y twice baseY.
        activity.mOverlayImageView.getImageMatrix().getValues(matrix);
        assertEquals(0f, matrix[Matrix.MSCALE_X], 1e-4);
        assertEquals(-2 * baseX, matrix[Matrix.MSKEW_X], 1e-4);
        assertEquals(2 * baseY, matrix[Matrix.MSKEW_Y], 1e-4);

        take(activity);

        // The pick reports scale 2 and rotation 90, and the offset as the middle's (20, 30) move
        // divided by the base scales with y negated. Under the flip baseX is negative, so the x
        // offset is negative too.
        float[] pick = lastPick();
        assertEquals(64, pick[0], 0);
        assertEquals(48, pick[1], 0);
        assertEquals(64 * 48, pick[2], 0);
        assertEquals(2f, pick[3], 1e-3);
        assertEquals(20 / baseX, pick[4], 1e-2);
        assertEquals(-30 / baseY, pick[5], 1e-2);
        assertEquals(90f, pick[6], 1e-3);
        // A pick finishes the picker and clears the overlay held by the camera service.
        assertTrue(activity.isFinishing());
        assertNull(mCameraService.getTransferedBitmap());
    }

    @Test
    public void frontCameraFirstRotateGoesToTheNextGalleryOpensTheGalleryBackCancels() {
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // With EXTRA_FRONT_CAMERA the picker opens the front camera, index 1 in this list, rather
        // than index 0.
        ImagePickerActivityWithOverlayManip activity = open(new Intent().putExtra(ImagePickerActivityBase.EXTRA_FRONT_CAMERA, true));
        Camera front = activity.mCamera;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.mIsCurrentCameraFrontFacing);
        assertEquals(90, shadowOf(front).getDisplayOrientation()); // 270 for the front camera, mirrored

        // Rotate is visible with two cameras and invisible with one, as the next test checks.
        View rotate = activity.findViewById(R.id.btnRotate);
        assertEquals(View.VISIBLE, rotate.getVisibility());
        // Rotating releases the open camera before the next one is opened, and the new one is
        // previewing again at once.
        rotate.performClick();
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId()); // past the last camera, back to the first
        assertFalse(activity.mIsCurrentCameraFrontFacing);
        assertEquals(90, shadowOf(activity.mCamera).getDisplayOrientation());
        assertTrue(shadowOf(activity.mCamera).isPreviewing());

        // The gallery is opened for a result as a non-owner, with the picker's own 64x48 target.
        activity.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertFalse(gallery.intent.getBooleanExtra(GalleryActivity.IS_OWNER, true));
        assertEquals(64, gallery.intent.getIntExtra(GalleryActivity.TARGET_SIZE_X, 0));
        assertEquals(48, gallery.intent.getIntExtra(GalleryActivity.TARGET_SIZE_Y, 0));
        // A cancelled gallery leaves the picker open; only Back ends it, and that is reported to
        // the game as a cancel.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, new Intent());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("ImagePickerWrapperJni.notifyPickingCancelled", gameCalls.get(gameCalls.size() - 1));
    }

    @Test
    public void withOneCameraNoGalleryAndNoOverlayThePictureGoesAsTaken() {
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK);
        // One back camera and EXTRA_SHOW_GALLERY_BUTTON false hide both buttons, and with no
        // overlay bitmap given there is no overlay view at all.
        ImagePickerActivityWithOverlayManip activity = open(new Intent().putExtra(ImagePickerActivityBase.EXTRA_SHOW_GALLERY_BUTTON, false));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRotate).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnGallery).getVisibility());
        assertNull(activity.mOverlayImageView);

        // A one-finger drag with no overlay changes nothing, so the pick goes out at scale 1,
        // offset 0, 0 and rotation 0.
        touch(activity.mPreview, MotionEvent.ACTION_DOWN, 60, 200);
        touch(activity.mPreview, MotionEvent.ACTION_MOVE, 90, 240);
        touch(activity.mPreview, MotionEvent.ACTION_UP, 90, 240);
        take(activity);

        float[] pick = lastPick();
        assertEquals(64 * 48, pick[2], 0);
        assertEquals(1f, pick[3], 0);
        assertEquals(0f, pick[4], 0);
        assertEquals(0f, pick[5], 0);
        assertEquals(0f, pick[6], 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACameraThePickEndsAsCancelled() {
        // No facings means no camera. Built without target size extras or window focus, the picker
        // is already finishing after setup, and its only call to the game is the cancel.
        cameras();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivityWithOverlayManip.class);
        ImagePickerActivityWithOverlayManip activity = Robolectric.buildActivity(ImagePickerActivityWithOverlayManip.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("ImagePickerWrapperJni.notifyPickingCancelled"), gameCalls);
    }
}
