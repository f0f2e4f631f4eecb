// Replacement for the VMS logic library's play-success callback (hik.common.isms.vmslogic.player).
package hik.common.isms.vmslogic.player;

import java.util.HashMap;

public interface PlaySuccessCallback {
    void onPlaySuccess(HashMap<String, String> info);
}
