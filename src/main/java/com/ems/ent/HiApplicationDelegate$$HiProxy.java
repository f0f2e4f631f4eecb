/*
 * Gives the framework the fully qualified name of the application delegate class.
 */
package com.ems.ent;

import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;

public class HiApplicationDelegate$$HiProxy implements IHiApplicationDelegateProxy {

    @Override
    public String getCanonicalName() {
        return "com.ems.ent.AppDelegate";
    }
}
