// Stand-in for the platform client (hik.common.hi.core.server.client): a component's licence (never granted here).
package hik.common.hi.core.server.client.main.entity;

public class HiLicense {
}
