/*
 * Holds an int event id and a show flag. Both are mutable through setters, and @Keep keeps the
 * class from being stripped or renamed when code is shrunk.
 */
package com.obvira.plugin.flutter_vmsphone.event;

import androidx.annotation.Keep;

@Keep
public class LicenceLimitEvent {
    private int eventId;
    private boolean isShow;

    public LicenceLimitEvent(int eventId, boolean isShow) {
        this.eventId = eventId;
        this.isShow = isShow;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
