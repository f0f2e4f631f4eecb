/*
 * Holds a mutable visibility flag paired with an int event id; both can be changed after
 * construction, and @Keep keeps the class and its members from being removed or renamed by code
 * shrinking.
 */
package com.obvira.plugin.flutter_vmsphone.event;

import androidx.annotation.Keep;

@Keep
public class FragmentVisibleEvent {
    private boolean fragmentVisible;
    private int eventId;

    public FragmentVisibleEvent(boolean fragmentVisible, int eventId) {
        this.fragmentVisible = fragmentVisible;
        this.eventId = eventId;
    }

    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    public void setFragmentVisible(boolean fragmentVisible) {
        this.fragmentVisible = fragmentVisible;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }
}
