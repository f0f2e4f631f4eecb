// Replaces the video player SDK's capture bean (hik.common.isms.player): one JPEG frame.
package hik.common.isms.player.bean;

public class JPEGData {
    public byte[] mJpegBuffer;
    public int mJpegSize;
    public int mOriginalWidth;
    public int mOriginalHeight;
}
