// Stand-in for AudioWaveView's file helper (not served by Maven Central).
package com.shuyu.waveview;

import android.os.Environment;
import java.io.File;

public class FileUtils {
    /** The recordings folder on external storage, created when missing, with a trailing slash. */
    public static String getAppPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "audioWave");
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static void deleteFile(String filePath) {
        if (filePath == null || filePath.isEmpty()) return;
        File file = new File(filePath);
        if (file.isFile()) file.delete();
    }
}
