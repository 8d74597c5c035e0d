/*
 * startRecord opens a new file named by the current time and starts a MediaRecorder writing MPEG-4
 * AAC to its descriptor. It also posts a runnable that polls the amplitude on the main looper
 * every 100 ms. stopRecord cancels the polling, stops and releases the recorder, and closes the
 * file. The file field stays set afterwards, so the getters describe the last recording.
 */
package com.branolix.poomc.widget.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.branolix.poomc.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Records from the microphone with MediaRecorder into FileUtils.SDPATH, reporting the level (dB) every 100 ms. */
public class Mp3RecoderUtils {
    public interface OnAudioStatusUpdateListener {
        void onUpdate(double db);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAudioStatusUpdateListener listener;
    private MediaRecorder recorder;
    private FileOutputStream out;
    private File file;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once stopRecord has cleared the recorder, in case a run was already
            // queued.
            if (recorder == null) return;
            int amp = recorder.getMaxAmplitude();
            // getMaxAmplitude gives the peak since its last call, converted as 20·log10. An
            // amplitude of 1000 reports 60 dB, while 0 and 1 report 0.
            if (listener != null) listener.onUpdate(amp > 1 ? 20 * Math.log10(amp) : 0);
            handler.postDelayed(this, 100);
        }
    };

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        new File(FileUtils.SDPATH).mkdirs();
        file = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".mp3");
        recorder = new MediaRecorder();
        try {
            // The stream stays open while the recorder writes through its file descriptor, until
            // stopRecord closes it.
            out = new FileOutputStream(file);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(out.getFD());
            recorder.prepare();
            recorder.start();
            handler.post(update);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On any failure, stopRecord releases the recorder and closes the stream; the file
            // already created stays on disk.
            stopRecord();
        }
    }

    public void stopRecord() {
        if (recorder == null) return;
        handler.removeCallbacks(update);
        try {
            // stop throws when nothing was recorded, and release below must still run.
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before anything was recorded
        }
        recorder.release();
        recorder = null;
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
    }

    /** "" before the first recording. */
    public String getFilePath() {
        return file == null ? "" : file.getPath();
    }

    public String getFileName() {
        return file == null ? "" : file.getName();
    }

    public File getFile() {
        return file;
    }
}
