// Replacement for the ISMS basic library's window event (hik.common.isms.basic.event).
package hik.common.isms.basic.event;

/**
 * Posted on the EventBus when a video screen changes its window state; portal = portrait.
 */
public class WindowEvent {

    private final int eventId;
    private boolean portal;

    public WindowEvent(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    public boolean isPortal() {
        return portal;
    }

    public void setPortal(boolean portal) {
        this.portal = portal;
    }
}
