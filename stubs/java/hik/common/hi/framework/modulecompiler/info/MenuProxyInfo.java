// Replaces the platform framework (hik.common.hi.framework): one menu entry of a module (the app declares none).
package hik.common.hi.framework.modulecompiler.info;

public class MenuProxyInfo {
}
