// Stand-in for BigImageViewPager (not served by Maven Central): pages through the images full screen, using the
// PhotoPicker stand-in's preview dialog.
package cc.shinichi.library;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;
import me.iwf.photopicker.PhotoPreview;

public class ImagePreview {
    private static final ImagePreview INSTANCE = new ImagePreview();
    private Activity context;
    private int index;
    private List<String> imageList = new ArrayList<>();

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Activity context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageList(List<String> imageList) {
        this.imageList = imageList == null ? new ArrayList<>() : imageList;
        return this;
    }

    /**
     * These display settings, down to setZoomTransitionDuration, are accepted and ignored here; in
     * BigImageViewPager they configure the preview screen, such as its download button.
     */
    public ImagePreview setShowDownButton(boolean show) {
        return this;
    }

    public ImagePreview setShowOriginButton(boolean show) {
        return this;
    }

    public ImagePreview setFolderName(String folderName) {
        return this;
    }

    public ImagePreview setScaleLevel(int min, int medium, int max) {
        return this;
    }

    public ImagePreview setZoomTransitionDuration(int duration) {
        return this;
    }

    public void start() {
        PhotoPreview.show(context, imageList, index);
        context = null;
    }
}
