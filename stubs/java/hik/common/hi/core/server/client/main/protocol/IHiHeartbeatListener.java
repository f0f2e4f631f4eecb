// Stand-in for the platform client (hik.common.hi.core.server.client): told when the keep-alive loses the platform.
package hik.common.hi.core.server.client.main.protocol;

public interface IHiHeartbeatListener {
    void heartbeatFailed();
}
