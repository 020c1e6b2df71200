// Stand-in for PhotoPicker (not served by Maven Central): the system image chooser picks the photos, and
// PhotoPickerActivity hands back their file paths under KEY_SELECTED_PHOTOS with REQUEST_CODE.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 9;
        private ArrayList<String> selected = new ArrayList<>();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        /**
         * The flag is ignored in this stub, unlike PhotoPicker, whose picking grid then offers a
         * camera tile.
         */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        public PhotoPickerBuilder setSelected(List<String> imagesUri) {
            selected = imagesUri == null ? new ArrayList<>() : new ArrayList<>(imagesUri);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            intent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
