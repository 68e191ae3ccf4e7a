/*
 * Drives GalleryActivity and CameraActivity under Robolectric by answering the activities they
 * start for a result. It then checks the saved camera.jpg and the calls reported to the game
 * through gameCalls. Gallery picks come from a media store row backed by a written JPEG with a
 * chosen EXIF orientation, and camera captures write raw.jpg where the capture intent points.
 * Owner and non-owner cancels, unreadable picks, and the size limit and turning of camera pictures
 * are all covered.
 */
package com.privotec.mpandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class GalleryAndCameraActivityTest extends AppTestSupport {

    private static File jpeg(File file, int width, int height) throws Exception {
        // Parent folders are made first; a new TYPE_INT_RGB image is all black.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static GalleryActivity gallery(boolean isOwner) {
        // The same 64x48 target the picker sends, so saved picks are checked at that size.
        Intent intent = new Intent().putExtra(GalleryActivity.IS_OWNER, isOwner)
                .putExtra(GalleryActivity.TARGET_SIZE_X, 64).putExtra(GalleryActivity.TARGET_SIZE_Y, 48);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /** The gallery, opened from the picker, answered with a 400x200 JPEG picked from Robolectric's media store, white above and black below, with the EXIF orientation given. */
    private GalleryActivity pick(int orientation) throws Exception {
        GalleryActivity activity = gallery(false);
        // During setup the gallery at once starts the system picker, for any image type.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.jpg");
        // The DATA column of the inserted row gives the file path the picture is then written to.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File picked = new File(cursor.getString(0));
        cursor.close();
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        // Only the top half is filled, with the Graphics default colour, leaving the bottom black.
        image.getGraphics().fillRect(0, 0, 400, 100);
        picked.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", picked);
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
        exif.saveAttributes();
        // The stream is opened after the EXIF tag is saved, so the resolver serves the tagged file
        // for this uri.
        shadowOf(resolver).registerInputStream(uri, new FileInputStream(picked));

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // A good pick sets RESULT_OK and finishes the gallery.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** Brightness (0-255) at x, y of the saved 64x48 camera.jpg. */
    private static int brightness(BufferedImage saved, int x, int y) {
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
        // The pictures are grey, so the low byte, the blue channel, serves as brightness.
        return saved.getRGB(x, y) & 0xff;
    }

    @Test
    public void galleryPickIsTurnedByItsExifScaledToTheTargetSavedAndSentToTheGame() throws Exception {
        // Unturned, the white half stays above: in the middle column, row 4 is bright and row 44
        // is dark. camera.jpg lies in the app's external files dir.
        File saved = new File(pick(ExifInterface.ORIENTATION_NORMAL).getExternalFilesDir(null), "camera.jpg");
        BufferedImage upright = ImageIO.read(saved);
        assertTrue(brightness(upright, 32, 4) > 200);
        assertTrue(brightness(upright, 32, 44) < 50);
        // A gallery pick tells the game of the picture first and then the pick, in that order.
        assertEquals(Arrays.asList("ActionUtilsWrapperJni.notifyCameraTookPicture",
                "ImagePicker.notifySuccessfulPick 64x48 pixels 3072 scale 1 offset 0,0 rotation 0 false"), gameCalls);

        // Turned a quarter clockwise by its EXIF, the picture stands up; its middle is cropped to the target, white right, black left
        pick(ExifInterface.ORIENTATION_ROTATE_90);
        BufferedImage turned = ImageIO.read(saved);
        assertTrue(brightness(turned, 60, 24) > 200);
        assertTrue(brightness(turned, 4, 24) < 50);
        // The second pick adds the same two calls and its pick line equals the first, so the EXIF
        // turn does not show in that line.
        assertEquals(4, gameCalls.size());
        assertEquals(gameCalls.get(1), gameCalls.get(3));
    }

    @Test
    public void cancelledPickIsReportedOnlyByTheOwner() {
        GalleryActivity fromPicker = gallery(false);
        // Cancelled without a result intent: a non-owner tells the game nothing but still
        // finishes.
        shadowOf(fromPicker).receiveResult(shadowOf(fromPicker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(gameCalls.isEmpty());
        assertTrue(fromPicker.isFinishing());

        // The owner reports the cancel to the game and passes RESULT_CANCELED on.
        GalleryActivity owner = gallery(true);
        shadowOf(owner).receiveResult(shadowOf(owner).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("ImagePickerWrapperJni.notifyPickingCancelled"), gameCalls);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(owner).getResultCode());
        assertTrue(owner.isFinishing());

        // a pick that can't be read (no such provider) ends as cancelled too
        GalleryActivity unread = gallery(true);
        // Even with RESULT_OK, an unreadable uri ends as a second cancel with RESULT_CANCELED.
        shadowOf(unread).receiveResult(shadowOf(unread).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.nothing/images/1")));
        assertEquals(Arrays.asList("ImagePickerWrapperJni.notifyPickingCancelled", "ImagePickerWrapperJni.notifyPickingCancelled"), gameCalls);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unread).getResultCode());
        assertTrue(unread.isFinishing());
    }

    /** CameraActivity started; the camera app writes raw.jpg of the size given (none when 0) and answers with the result code. */
    private File capture(int width, int height, int resultCode) throws Exception {
        // During setup CameraActivity at once starts the capture and points it at raw.jpg through
        // EXTRA_OUTPUT.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File raw = new File(activity.getExternalFilesDir(null), "raw.jpg");
        assertEquals(Uri.fromFile(raw), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Width 0 writes nothing, as when a camera app took no picture.
        if (width > 0) {
            jpeg(raw, width, height);
        }
        // Answered with no result intent, so the saved picture can only come from raw.jpg.
        shadowOf(activity).receiveResult(capture, resultCode, null);
        assertTrue(activity.isFinishing());
        // The path is returned whether or not the file was written, so callers can check that it
        // exists.
        return new File(activity.getExternalFilesDir(null), "camera.jpg");
    }

    @Test
    public void cameraPictureIsDecodedAtMost1024x768AndSaved() throws Exception {
        // 2048x1536 comes back halved to 1024x768, and only the picture call is made, with no pick
        // line.
        BufferedImage saved = ImageIO.read(capture(2048, 1536, Activity.RESULT_OK));
        assertEquals(1024, saved.getWidth());
        assertEquals(768, saved.getHeight());
        assertEquals(Arrays.asList("ActionUtilsWrapperJni.notifyCameraTookPicture"), gameCalls);
    }

    @Test
    public void tallCameraPictureIsTurnedAndACancelledOneIgnored() throws Exception {
        // A 600x900 portrait capture is saved as 900x600, turned to lie wide.
        File saved = capture(600, 900, Activity.RESULT_OK);
        BufferedImage image = ImageIO.read(saved);
        assertEquals(900, image.getWidth());
        assertEquals(600, image.getHeight());
        // The same camera.jpg path is reused, so it is deleted and the calls cleared before the
        // cancelled capture is checked.
        assertTrue(saved.delete());
        gameCalls.clear();

        // Cancelled with no raw.jpg: nothing is saved and the game hears nothing.
        assertFalse(capture(0, 0, Activity.RESULT_CANCELED).exists());
        assertTrue(gameCalls.isEmpty());
    }
}
