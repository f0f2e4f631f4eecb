// Stand-in for the platform push client (hik.common.hi.core.function.msg): told when the push link opens or closes.
package hik.common.hi.core.function.msg.callback;

import hik.common.hi.core.function.msg.entity.HiPushType;

public interface OnHiMessagePushManagerCallback {
    void messagePushOpen(HiPushType hiPushType);

    void messagePushClose();
}
