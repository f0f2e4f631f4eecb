// Replacement for the VMS logic library's play condition (hik.common.isms.vmslogic.data.bean).
package hik.common.isms.vmslogic.data.bean;

import hik.common.isms.player.bean.StreamType;

/**
 * How to fetch a camera's stream: direct connections, hardware decoding and the stream asked for.
 */
public class CameraPlayCondition {

    public boolean preview;
    public boolean deviceDirectlyConnect;
    public boolean ezvizDirectPreview;
    public boolean ezvizDirectPlayback;
    public boolean openHardDecode;
    public boolean showSmartDetect;
    public StreamType streamType = StreamType.SUB_STREAM_STANDARD;

    public CameraPlayCondition(boolean preview) {
        this.preview = preview;
    }
}
