package com.privotec.mobile.services.imagepicker;

/** Tells the game (native) the picture the image picker got, with the overlay's placement, or the cancel. */
public class ImagePickerWrapperJni {
    public native void notifySuccessfulPick(int[] pixels, int width, int height, float scale, float offsetX, float offsetY, float rotation, boolean flag);
    public native void notifyPickingCancelled();
}
