// Replacement for the ISMS basic library's back-press interface (hik.common.isms.basic).
package hik.common.isms.basic;

/**
 * A fragment that handles the system back press; true means it consumed it.
 */
public interface FragmentBackPressInterface {
    boolean onBackPressed();
}
