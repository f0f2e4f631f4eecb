// Stand-in for the platform push client (hik.common.hi.core.function.msg): how pushes reach the device.
package hik.common.hi.core.function.msg.entity;

public enum HiPushType {
    WEBSOCKET,
    UMENG
}
