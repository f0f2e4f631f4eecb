// Replacement for the VMS logic library's record segment (hik.common.isms.vmslogic.data.bean).
package hik.common.isms.vmslogic.data.bean;

/**
 * One recording: begin and end in the platform's time format (see TimeUtils).
 */
public class RecordSegment {

    private final String beginTime;
    private final String endTime;

    public RecordSegment(String beginTime, String endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
