/*
 * Fixed category ids plus three package-private lookups that turn numeric codes into Chinese
 * display labels. Any code not listed falls back to "未知".
 */
package com.ems.ent;

public class Utils {

    /**
     * Category ids 1 to 5; the lookup methods below do not use them.
     */
    public static final int SensorEvents = 1;

    public static final int EnterpriseRisk = 2;

    public static final int IntelligentEvents = 3;

    public static final int SppcEvents = 4;

    public static final int SpelcmEvents = 5;

    /**
     * Only the exact codes in the switch match. For example, 131588 gives "区域入侵" and 131589 gives
     * "未知".
     */
    static String intelligentAlarm(int alarmType) {
        String alarmTypeStr ;
        switch (alarmType){
            case 131585:
                alarmTypeStr= "越界侦测";
                break;
            case 131586:
                alarmTypeStr= "进入区域";
                break;
            case 131587:
                alarmTypeStr = "离开区域";
                break;
            case 131588:
                alarmTypeStr = "区域入侵";
                break;
            case 131590:
                alarmTypeStr = "徘徊侦测";
                break;
            case 131592:
                alarmTypeStr = "快速移动";
                break;
            case 131593:
                alarmTypeStr = "人员聚集";
                break;
            case 131594:
                alarmTypeStr = "物品遗留";
                break;
            case 131595:
                alarmTypeStr = "物品拿取";
                break;
            case 131603:
                alarmTypeStr = "离岗";
                break;
            case 131605:
                alarmTypeStr = "人员倒地";
                break;
            case 131664:
                alarmTypeStr = "人数异常";
                break;
            case 192513:
                alarmTypeStr = "烟雾检测";
                break;
            case 1417219:
                alarmTypeStr = "安全帽检测";
                break;

            default:
                alarmTypeStr = "未知";
                break;
        }
        return alarmTypeStr;
    }

    /**
     * Levels 1 to 4 run from "高风险" down to "低风险"; 0 or 5 gives "未知".
     */
    static String risk(int riskType) {
        String alarmTypeStr;
        switch (riskType) {
            case 1:
                alarmTypeStr = "高风险";
                break;
            case 2:
                alarmTypeStr = "较高风险";
                break;
            case 3:
                alarmTypeStr = "一般风险";
                break;
            case 4:
                alarmTypeStr = "低风险";
                break;

            default:
                alarmTypeStr = "未知";
                break;
        }
        return alarmTypeStr;
    }

    /**
     * Codes 1 to 5 map to over-limit labels; for example, 3 gives "压力超上限" and 6 gives "未知".
     */
    static String sensorAlarm(int alarmType) {
        String alarmTypeStr;
        switch (alarmType) {
            case 1:
                alarmTypeStr = "温度超上限";
                break;
            case 2:
                alarmTypeStr = "液位超上限";
                break;
            case 3:
                alarmTypeStr = "压力超上限";
                break;
            case 4:
                alarmTypeStr = "易燃气体浓度超上限";
                break;
            case 5:
                alarmTypeStr = "有毒气体浓度超上限";
                break;
            default:
                alarmTypeStr = "未知";
                break;
        }
        return alarmTypeStr;
    }


}
