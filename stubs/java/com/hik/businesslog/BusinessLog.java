// Replacement for the business-log SDK (com.hik.businesslog): makes a business-log handle.
package com.hik.businesslog;

public class BusinessLog {
    public static BusinessLogInterface BLCreate() {
        return new BusinessLogInterface();
    }
}
