// Stand-in for Luban (not served by Maven Central): scales an image down and writes it as a smaller JPEG.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes at a power-of-two sample that keeps the longer side under 2560 pixels, saves a
 * quality-60 JPEG in the cache directory, and keeps the source if that JPEG is no smaller.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private File file;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses at once on the calling thread, so the callbacks have run when this returns. */
        public void launch() {
            // Luban itself compresses on a background thread and delivers these callbacks on the
            // main thread.
            if (listener != null) listener.onStart();
            try {
                File out = compress(file);
                if (listener != null) listener.onSuccess(out);
            } catch (IOException | RuntimeException e) {
                if (listener != null) listener.onError(e);
            }
        }

        private File compress(File src) throws IOException {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src.getPath(), opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) throw new IOException("not an image: " + src);
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2;
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), opts);
            if (bitmap == null) throw new IOException("cannot decode " + src);
            File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            } finally {
                bitmap.recycle();
            }
            if (out.length() >= src.length()) {
                out.delete();
                return src;
            }
            return out;
        }
    }
}
