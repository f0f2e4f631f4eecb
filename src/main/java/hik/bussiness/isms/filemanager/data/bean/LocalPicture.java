/*
 * Pairs a media file path with whether it is a recording. getVideoPath gives the path only for
 * recordings and null for pictures.
 */
package hik.bussiness.isms.filemanager.data.bean;

/**
 * 本地图片/录像
 */
public class LocalPicture {

    private String path;
    private boolean video;

    public LocalPicture(String path, boolean video) {
        this.path = path;
        this.video = video;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return video;
    }

    public String getVideoPath() {
        return video ? path : null;
    }
}
