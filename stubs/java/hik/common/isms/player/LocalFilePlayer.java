// Stand-in for the video player SDK's local file player (hik.common.isms.player): plays a recording in its own
// format (magic "ISMSREC1", frame width and height, duration in ms) in real time on the main thread's clock: the
// position comes from the elapsed time, with pause, resume and seek; SUCCESS on open, FINISH at the end, FAILED
// with an error code for a missing or unreadable file. There is no picture to render: captures are blank frames.
package hik.common.isms.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import hik.common.isms.player.bean.JPEGData;

public class LocalFilePlayer {
    public static final byte[] MAGIC = {'I', 'S', 'M', 'S', 'R', 'E', 'C', '1'};
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    /** The file is missing or can't be read. */
    public static final int ERROR_OPEN_FILE = 0x10000001;
    /** The file is not a recording of this format. */
    public static final int ERROR_FILE_FORMAT = 0x10000002;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ISMSPlayerCallback.StatusCallback callback;
    private boolean opened, paused, soundOn;
    private int width, height;
    private long durationMillis;
    /** Position at the last start, pause or seek, and the clock time then. */
    private long basePosition, baseClock;
    private SurfaceTexture surfaceTexture;
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (LocalFilePlayer.this) {
                if (!opened) {
                    return;
                }
                long left = durationMillis - positionMillis();
                if (left > 0) {
                    handler.postDelayed(this, left);
                    return;
                }
                opened = false;
            }
            callback.onStatusChanged(ISMSPlayerCallback.Status.FINISH, 0);
        }
    };

    /** The recorder: writes a recording of the given length. */
    public static void writeRecording(File file, long durationMillis) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(MAGIC);
            out.writeInt(WIDTH);
            out.writeInt(HEIGHT);
            out.writeLong(durationMillis);
        }
    }

    public void startPlayback(final ISMSPlayerCallback.StatusCallback callback, final String path, SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        handler.post(new Runnable() {
            @Override
            public void run() {
                open(callback, path);
            }
        });
    }

    private void open(ISMSPlayerCallback.StatusCallback callback, String path) {
        int errorCode = 0;
        synchronized (this) {
            this.callback = callback;
            try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
                byte[] magic = new byte[MAGIC.length];
                in.readFully(magic);
                if (!Arrays.equals(magic, MAGIC)) {
                    errorCode = ERROR_FILE_FORMAT;
                } else {
                    width = in.readInt();
                    height = in.readInt();
                    durationMillis = in.readLong();
                    if (width <= 0 || height <= 0 || durationMillis < 0) {
                        errorCode = ERROR_FILE_FORMAT;
                    }
                }
            } catch (IOException e) {
                errorCode = new File(path).isFile() ? ERROR_FILE_FORMAT : ERROR_OPEN_FILE;
            }
            if (errorCode == 0) {
                opened = true;
                paused = false;
                basePosition = 0;
                baseClock = SystemClock.uptimeMillis();
                handler.postDelayed(finishRunnable, durationMillis);
            }
        }
        if (errorCode != 0) {
            callback.onStatusChanged(ISMSPlayerCallback.Status.FAILED, errorCode);
        } else {
            callback.onStatusChanged(ISMSPlayerCallback.Status.SUCCESS, 0);
        }
    }

    public synchronized void stopPlayback() {
        opened = false;
        paused = false;
        soundOn = false;
        handler.removeCallbacks(finishRunnable);
    }

    private long positionMillis() {
        if (paused) {
            return basePosition;
        }
        return Math.min(durationMillis, basePosition + SystemClock.uptimeMillis() - baseClock);
    }

    public synchronized void seekToPercent(double percent) {
        if (!opened) {
            return;
        }
        basePosition = (long) (Math.max(0, Math.min(1, percent)) * durationMillis);
        baseClock = SystemClock.uptimeMillis();
        handler.removeCallbacks(finishRunnable);
        if (!paused) {
            handler.postDelayed(finishRunnable, durationMillis - basePosition);
        }
    }

    /** Seconds. */
    public synchronized long getTotalTime() {
        return opened ? durationMillis / 1000 : -1;
    }

    /** Seconds played. */
    public synchronized int getPlayedTime() {
        return opened ? (int) (positionMillis() / 1000) : -1;
    }

    public synchronized boolean pause() {
        if (!opened || paused) {
            return false;
        }
        basePosition = positionMillis();
        paused = true;
        handler.removeCallbacks(finishRunnable);
        return true;
    }

    public synchronized boolean resume() {
        if (!opened || !paused) {
            return false;
        }
        paused = false;
        baseClock = SystemClock.uptimeMillis();
        handler.postDelayed(finishRunnable, durationMillis - basePosition);
        return true;
    }

    public synchronized void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public synchronized boolean enableSound(boolean enable) {
        if (!opened) {
            return false;
        }
        soundOn = enable;
        return true;
    }

    /** A blank frame of the recording's size, or null when nothing is open. */
    public synchronized JPEGData capturePicture() {
        if (!opened) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        frame.recycle();
        JPEGData data = new JPEGData();
        data.mJpegBuffer = out.toByteArray();
        data.mJpegSize = data.mJpegBuffer.length;
        data.mOriginalWidth = width;
        data.mOriginalHeight = height;
        return data;
    }
}
