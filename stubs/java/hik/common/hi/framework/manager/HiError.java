// Replacement for the platform framework's error record (hik.common.hi.framework): a code and a message.
package hik.common.hi.framework.manager;

public class HiError {
    private final int errorCode;
    private final String errorMessage;

    public HiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
