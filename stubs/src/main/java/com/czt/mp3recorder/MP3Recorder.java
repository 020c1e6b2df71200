// Stand-in for MP3Recorder (not served by Maven Central; its LAME encoder is native): records the microphone
// with Android's MediaRecorder (AAC in ADTS, which players read whatever the file's name) and feeds the
// amplitude list a wave view draws. A recorder that can't start posts ERROR_TYPE to the error handler.
package com.czt.mp3recorder;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MP3Recorder {
    public static final int ERROR_TYPE = 22;
    private final File recordFile;
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private boolean recording, pause;
    private ArrayList<Short> dataList;
    private int maxSize, waveSpeed = 300;
    private Handler errorHandler;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    public void start() throws IOException {
        if (recording) return;
        File dir = recordFile.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getPath());
            recorder.prepare();
            recordFile.createNewFile();  // as a device's recorder does on prepare (Robolectric's writes nothing)
            recorder.start();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            throw e;
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;
            if (errorHandler != null) errorHandler.sendEmptyMessage(ERROR_TYPE);
            return;
        }
        recording = true;
        ticker.postDelayed(sample, waveSpeed);
    }

    private final Runnable sample = new Runnable() {
        @Override
        public void run() {
            if (!recording) return;
            if (!pause && dataList != null) {
                synchronized (dataList) {
                    dataList.add((short) Math.min(Short.MAX_VALUE, recorder.getMaxAmplitude()));
                    while (maxSize > 0 && dataList.size() > maxSize) dataList.remove(0);
                }
            }
            ticker.postDelayed(this, waveSpeed);
        }
    };

    public void stop() {
        if (!recording) return;
        recording = false;
        pause = false;
        ticker.removeCallbacks(sample);
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stopped before any audio arrived; the file stays empty
        }
        recorder.release();
        recorder = null;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        if (!recording || this.pause == pause || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        if (pause) recorder.pause(); else recorder.resume();
        this.pause = pause;
    }

    public void setDataList(ArrayList<Short> dataList, int maxSize) {
        this.dataList = dataList;
        this.maxSize = maxSize;
    }

    public void setWaveSpeed(int waveSpeed) {
        this.waveSpeed = waveSpeed;
    }

    public void setErrorHandler(Handler errorHandler) {
        this.errorHandler = errorHandler;
    }
}
