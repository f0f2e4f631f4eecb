// Replacement for the ISMS player's stream type (hik.common.isms.player.bean).
package hik.common.isms.player.bean;

/**
 * The camera stream asked for: main stream (high quality) or a sub stream.
 */
public enum StreamType {
    MAIN_STREAM_HIGH(0),
    SUB_STREAM_STANDARD(1),
    SUB_STREAM_LOW(2);

    public final int stream;

    StreamType(int stream) {
        this.stream = stream;
    }
}
