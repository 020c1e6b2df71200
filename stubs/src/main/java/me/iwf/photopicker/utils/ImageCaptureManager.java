// Stand-in for PhotoPicker's camera helper (not served by Maven Central): holds the path of the last capture.
package me.iwf.photopicker.utils;

import android.content.Context;

public class ImageCaptureManager {
    private String currentPhotoPath;

    public ImageCaptureManager(Context context) {
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }
}
