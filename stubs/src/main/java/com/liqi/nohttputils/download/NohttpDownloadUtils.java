// Stand-in for NoHttpUtils (not served by Maven Central): downloads each URL to folder/fileName with OkHttp on a
// background thread, resuming a partial file when range is on, and reports to the listener on the main thread.
// A download is cancelled by its URL.
package com.liqi.nohttputils.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NohttpDownloadUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Map<Object, Call> calls = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static NohttpDownloadBuild getNohttpDownloadBuild() {
        return new NohttpDownloadBuild();
    }

    public static void cancel(Object sign) {
        Call call = calls.remove(sign);
        if (call != null) call.cancel();
    }

    public static class NohttpDownloadBuild {
        private final List<String[]> downloads = new ArrayList<>();
        private boolean range, deleteOld;
        private String folder;
        private DownloadListener listener;

        public NohttpDownloadBuild addDownloadParameter(String url, String fileName) {
            downloads.add(new String[]{url, fileName});
            return this;
        }

        public NohttpDownloadBuild setRange(boolean range) {
            this.range = range;
            return this;
        }

        public NohttpDownloadBuild setDeleteOld(boolean deleteOld) {
            this.deleteOld = deleteOld;
            return this;
        }

        public NohttpDownloadBuild setFileFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public NohttpDownloadBuild setDownloadListener(DownloadListener l) {
            listener = l;
            return this;
        }

        public void satart(Context context) {
            String dir = folder != null ? folder : context.getCacheDir().getPath();
            for (int what = 0; what < downloads.size(); what++) {
                String[] d = downloads.get(what);
                int w = what;
                new Thread(() -> download(w, d[0], new File(dir, d[1]))).start();
            }
        }

        private void download(int what, String url, File file) {
            if (deleteOld) file.delete();
            long have = range && file.exists() ? file.length() : 0;
            Request.Builder request = new Request.Builder().url(url);
            if (have > 0) request.header("Range", "bytes=" + have + "-");
            Call call = client.newCall(request.build());
            calls.put(url, call);
            try (Response response = call.execute()) {
                if (response.code() == 416 && have > 0) {
                    post(() -> listener.onFinish(what, file.getPath()));
                    return;
                }
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
                boolean resume = response.code() == HttpURLConnection.HTTP_PARTIAL;
                if (!resume) have = 0;
                ResponseBody body = response.body();
                if (body == null) throw new IOException("no body for " + url);
                long total = body.contentLength() < 0 ? -1 : have + body.contentLength();
                long start = have;
                Headers headers = new Headers(response.headers());
                post(() -> listener.onStart(what, resume, start, headers, total));
                long done = have, began = System.currentTimeMillis();
                int lastProgress = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, resume)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            long count = done, speed = (done - start) * 1000 / Math.max(1, System.currentTimeMillis() - began);
                            post(() -> listener.onProgress(what, progress, count, speed));
                        }
                    }
                }
                post(() -> listener.onFinish(what, file.getPath()));
            } catch (IOException e) {
                if (call.isCanceled()) post(() -> listener.onCancel(what));
                else post(() -> listener.onDownloadError(what, e));
            } finally {
                calls.remove(url, call);
            }
        }

        private void post(Runnable r) {
            if (listener != null) main.post(r);
        }
    }
}
