// Replacement for the ISMS core wrapper's operation log (hik.common.isms.corewrapper.log).
package hik.common.isms.corewrapper.log;

import android.util.Log;

/**
 * Writes the user's operations on cameras (preview, capture, record ...) to the log.
 */
public class OperationLogUtils {

    private static final OperationLogUtils INSTANCE = new OperationLogUtils();

    public static OperationLogUtils getInstance() {
        return INSTANCE;
    }

    public void addOperationLog(String moduleId, String objectType, String objectName, String indexCode,
                                String action, String actionDetail, String messageId, boolean success,
                                String resultDetail) {
        String entry = moduleId + "|" + objectType + "|" + objectName + "|" + indexCode + "|" + action + "|"
                + actionDetail + "|" + messageId + "|" + (success ? "success" : "fail") + "|" + resultDetail;
        Log.i("OperationLog", entry);
    }
}
