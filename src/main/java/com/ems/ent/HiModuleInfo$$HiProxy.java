/*
 * Describes this module to the framework: its package, the name "AppDelegate" matching the
 * annotation, and an empty list of menus.
 */
package com.ems.ent;

import hik.common.hi.framework.modulecompiler.info.MenuProxyInfo;
import hik.common.hi.framework.modulecompiler.proxy.IHiModuleInfoProxy;

import java.util.ArrayList;
import java.util.List;

public  class HiModuleInfo$$HiProxy implements IHiModuleInfoProxy {


    @Override
    public String getModulePackage() {
        return "com.ems.ent";
    }

    @Override
    public String getModuleName() {
        return "AppDelegate";
    }

    @Override
    public List<MenuProxyInfo> getMenuProxyInfoList() {
        return new ArrayList<>();
    }
}
