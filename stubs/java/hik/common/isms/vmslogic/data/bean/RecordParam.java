// Replacement for the VMS logic library's record query result (hik.common.isms.vmslogic.data.bean).
package hik.common.isms.vmslogic.data.bean;

import java.util.LinkedList;

/**
 * The recordings found for a query, in time order.
 */
public class RecordParam {

    private final LinkedList<RecordSegment> segmentList;

    public RecordParam(LinkedList<RecordSegment> segmentList) {
        this.segmentList = segmentList;
    }

    public LinkedList<RecordSegment> getSegmentList() {
        return segmentList;
    }
}
