// Replaces the platform SDK's media-store file entry (hik.common.hi.core.function.media): a saved picture or recording.
package hik.common.hi.core.function.media.entity;

public class HiMediaFile {
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;

    private final String filePath;
    private final int mediaType;
    private final long createTime;

    public HiMediaFile(String filePath, int mediaType, long createTime) {
        this.filePath = filePath;
        this.mediaType = mediaType;
        this.createTime = createTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isVideo() {
        return mediaType == TYPE_VIDEO;
    }

    /** Milliseconds since the epoch, when the file was saved. */
    public long getCreateTime() {
        return createTime;
    }
}
