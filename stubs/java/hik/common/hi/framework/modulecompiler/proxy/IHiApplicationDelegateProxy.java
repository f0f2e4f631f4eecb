// Replaces the platform framework (hik.common.hi.framework): names a module's application delegate class.
package hik.common.hi.framework.modulecompiler.proxy;

public interface IHiApplicationDelegateProxy {
    String getCanonicalName();
}
