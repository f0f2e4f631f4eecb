// Replaces the video player SDK's callback types (hik.common.isms.player): player states and their listener.
package hik.common.isms.player;

import androidx.annotation.NonNull;

public class ISMSPlayerCallback {
    public enum Status {
        SUCCESS, FAILED, EXCEPTION, FINISH
    }

    public interface StatusCallback {
        void onStatusChanged(@NonNull Status status, int errorCode);
    }
}
