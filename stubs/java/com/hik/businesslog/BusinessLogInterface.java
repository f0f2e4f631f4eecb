// Replacement for the business-log SDK (com.hik.businesslog): a handle that stores entries in the SQLite file named by
// BLSetTransInfo, keeping the transport settings. 0 means success.
package com.hik.businesslog;

import android.database.sqlite.SQLiteDatabase;

public class BusinessLogInterface {
    private TransServerInfo serverInfo;
    private TransModeInfo modeInfo;
    private SQLiteDatabase database;

    public synchronized int BLSetTransInfo(TransServerInfo serverInfo, TransModeInfo modeInfo) {
        try {
            SQLiteDatabase opened = SQLiteDatabase.openOrCreateDatabase(modeInfo.getFilePath(), null);
            opened.setMaximumSize(modeInfo.getLogSize() * 1024L * 1024L);
            opened.execSQL("CREATE TABLE IF NOT EXISTS business_log (id INTEGER PRIMARY KEY AUTOINCREMENT, userID TEXT,"
                    + " userName TEXT, componetID TEXT, ip TEXT, mac TEXT, serviceId TEXT, action TEXT, actionDetail TEXT,"
                    + " actionMultiLang TEXT, actionMessageID TEXT, objectType TEXT, objectName TEXT, objectID TEXT,"
                    + " moduleID TEXT, personId TEXT, result TEXT, terminalType TEXT, operationTime TEXT, traceId TEXT)");
            BLDelete();
            this.serverInfo = serverInfo;
            this.modeInfo = modeInfo;
            this.database = opened;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public synchronized int BLWriteLog(BusinessLogInfo info) {
        if (database == null || !database.isOpen()) {
            return -1;
        }
        database.execSQL("INSERT INTO business_log (userID, userName, componetID, ip, mac, serviceId, action, actionDetail,"
                + " actionMultiLang, actionMessageID, objectType, objectName, objectID, moduleID, personId, result,"
                + " terminalType, operationTime, traceId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{info.userID, info.userName, info.componetID, info.ip, info.mac, info.serviceId, info.action,
                        info.actionDetail, info.actionMultiLang, info.actionMessageID, info.objectType, info.objectName,
                        info.objectID, info.moduleID, info.personId, info.result, info.terminalType, info.operationTime,
                        info.traceId});
        return 0;
    }

    public synchronized void BLDelete() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
