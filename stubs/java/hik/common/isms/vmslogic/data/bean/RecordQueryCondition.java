// Replacement for the VMS logic library's record query (hik.common.isms.vmslogic.data.bean).
package hik.common.isms.vmslogic.data.bean;

import java.util.Calendar;
import java.util.List;

/**
 * A record query: the day asked for, the record location searched (0 center, 1 device, 6 cloud)
 * and the camera's record locations.
 */
public class RecordQueryCondition {

    private final Calendar currCalendar;
    private final int recordPos;
    private final List<String> recLocation;

    public RecordQueryCondition(Calendar currCalendar, int recordPos, List<String> recLocation) {
        this.currCalendar = currCalendar;
        this.recordPos = recordPos;
        this.recLocation = recLocation;
    }

    public Calendar getCurrCalendar() {
        return currCalendar;
    }

    public int getRecordPos() {
        return recordPos;
    }

    public List<String> getRecLocation() {
        return recLocation;
    }
}
