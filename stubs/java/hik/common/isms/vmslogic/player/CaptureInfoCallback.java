// Replacement for the VMS logic library's capture callback (hik.common.isms.vmslogic.player).
package hik.common.isms.vmslogic.player;

import java.util.HashMap;

public interface CaptureInfoCallback {
    void onCaptureInfo(HashMap<String, String> info);
}
