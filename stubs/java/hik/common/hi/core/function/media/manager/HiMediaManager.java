// Replaces the platform SDK's media store (hik.common.hi.core.function.media): keeps captured pictures and
// recordings under the app's files dir ("media/"), named by their save time, and lists them.
package hik.common.hi.core.function.media.manager;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import hik.common.hi.core.function.media.entity.HiMediaFile;
import hik.common.hi.core.function.media.entity.HiPictureData;
import hik.common.isms.player.LocalFilePlayer;

public class HiMediaManager {
    public static final String PICTURE_PREFIX = "IMG_";
    public static final String PICTURE_SUFFIX = ".jpg";
    public static final String VIDEO_PREFIX = "VID_";
    public static final String VIDEO_SUFFIX = ".rec";

    private static final HiMediaManager INSTANCE = new HiMediaManager();
    private Context context;

    public static HiMediaManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /** The folder the files are kept in (made on first use). */
    public File getMediaDir() {
        File dir = new File((context != null ? context : Utils.getApp()).getFilesDir(), "media");
        dir.mkdirs();
        return dir;
    }

    public HiMediaFile savePicture(HiPictureData data) {
        if (data == null || data.getJpeg() == null) {
            return null;
        }
        File file = newFile(PICTURE_PREFIX, PICTURE_SUFFIX);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getJpeg(), 0, Math.min(data.getSize(), data.getJpeg().length));
        } catch (IOException e) {
            return null;
        }
        return toMediaFile(file);
    }

    /** Writes a recording of the given length in the local player's file format. */
    public HiMediaFile saveVideo(long durationMillis) {
        File file = newFile(VIDEO_PREFIX, VIDEO_SUFFIX);
        try {
            LocalFilePlayer.writeRecording(file, durationMillis);
        } catch (IOException e) {
            return null;
        }
        return toMediaFile(file);
    }

    /** Every picture and recording kept, in no particular order. */
    public List<HiMediaFile> getMediaFiles() {
        List<HiMediaFile> files = new ArrayList<>();
        File[] list = getMediaDir().listFiles();
        if (list != null) {
            for (File file : list) {
                HiMediaFile mediaFile = toMediaFile(file);
                if (mediaFile != null) {
                    files.add(mediaFile);
                }
            }
        }
        return files;
    }

    private synchronized File newFile(String prefix, String suffix) {
        long time = System.currentTimeMillis();
        File file;
        // Two saves in the same millisecond get the next free time stamp.
        while ((file = new File(getMediaDir(), prefix + time + suffix)).exists()) {
            time++;
        }
        return file;
    }

    private static HiMediaFile toMediaFile(File file) {
        String name = file.getName();
        int type;
        String stamp;
        if (name.startsWith(PICTURE_PREFIX) && name.endsWith(PICTURE_SUFFIX)) {
            type = HiMediaFile.TYPE_PICTURE;
            stamp = name.substring(PICTURE_PREFIX.length(), name.length() - PICTURE_SUFFIX.length());
        } else if (name.startsWith(VIDEO_PREFIX) && name.endsWith(VIDEO_SUFFIX)) {
            type = HiMediaFile.TYPE_VIDEO;
            stamp = name.substring(VIDEO_PREFIX.length(), name.length() - VIDEO_SUFFIX.length());
        } else {
            return null;
        }
        try {
            return new HiMediaFile(file.getAbsolutePath(), type, Long.parseLong(stamp));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
