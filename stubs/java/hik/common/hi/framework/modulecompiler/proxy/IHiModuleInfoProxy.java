// Replaces the platform framework (hik.common.hi.framework): a module's package, name and menu entries.
package hik.common.hi.framework.modulecompiler.proxy;

import java.util.List;

import hik.common.hi.framework.modulecompiler.info.MenuProxyInfo;

public interface IHiModuleInfoProxy {
    String getModulePackage();

    String getModuleName();

    List<MenuProxyInfo> getMenuProxyInfoList();
}
