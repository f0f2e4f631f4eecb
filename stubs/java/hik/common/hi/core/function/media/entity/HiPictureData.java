// Replaces the platform SDK's media-store picture bean (hik.common.hi.core.function.media): a JPEG frame to save.
package hik.common.hi.core.function.media.entity;

public class HiPictureData {
    private final byte[] jpeg;
    private final int size;
    private final int width;
    private final int height;

    public HiPictureData(byte[] jpeg, int size, int width, int height) {
        this.jpeg = jpeg;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public byte[] getJpeg() {
        return jpeg;
    }

    public int getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
