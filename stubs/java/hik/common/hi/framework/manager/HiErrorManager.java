// Replacement for the platform framework's error keeper (hik.common.hi.framework): the last error a platform call set.
package hik.common.hi.framework.manager;

public class HiErrorManager {
    private static volatile HiError lastError;

    public static HiError getLastError() {
        return lastError;
    }

    public static void setLastError(int code, String message) {
        lastError = new HiError(code, message);
    }
}
