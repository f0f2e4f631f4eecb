// Stand-in for the platform client (hik.common.hi.core.server.client): told before and after a logout.
package hik.common.hi.core.server.client.main.protocol;

public interface IHiLogoutListener {
    void beforeLogout();

    void logoutFinished();
}
