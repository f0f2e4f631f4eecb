// Replacement for the VMS logic library's player state (hik.common.isms.vmslogic.data.bean).
package hik.common.isms.vmslogic.data.bean;

import hik.common.isms.player.ISMSPlayerCallback;

/**
 * A player state change: the status with its error code, the platform's detail (quest) code and
 * an extra code (1 with SUCCESS: playback recovered after a seek).
 */
public class ISMSState {

    private final ISMSPlayerCallback.Status status;
    private final int errorCode;
    private final int questErrorCode;
    private final int extraCode;

    public ISMSState(ISMSPlayerCallback.Status status, int errorCode, int questErrorCode, int extraCode) {
        this.status = status;
        this.errorCode = errorCode;
        this.questErrorCode = questErrorCode;
        this.extraCode = extraCode;
    }

    public ISMSPlayerCallback.Status getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getQuestErrorCode() {
        return questErrorCode;
    }

    public int getExtraCode() {
        return extraCode;
    }
}
