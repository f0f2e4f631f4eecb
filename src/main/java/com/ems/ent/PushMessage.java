/*
 * The fields have no setters and are read only through getExt and getEventName. The name is worked
 * out on every call from category and code. The payload's eventName is returned only when category
 * matches none of the three Utils constants.
 */
package com.ems.ent;

/**
 * A pushed event as its JSON payload reads. The category chooses how the code is labelled.
 */
public class PushMessage {

    private int category;

    private int code;

    private String eventName;

    private Object ext;

    public Object getExt() {
        return ext;
    }

    /**
     * Sensor alarms, risks and intelligent alarms are labelled by their code; any other category
     * keeps the name the payload gives.
     */
    public String getEventName() {
        switch (category) {
            case Utils.SensorEvents:
                return Utils.sensorAlarm(code);
            case Utils.EnterpriseRisk:
                return Utils.risk(code);
            case Utils.IntelligentEvents:
                return Utils.intelligentAlarm(code);
            default:
                return eventName;
        }
    }
}
