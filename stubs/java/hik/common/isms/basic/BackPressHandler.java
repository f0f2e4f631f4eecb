// Replacement for the ISMS basic library's back-press handler (hik.common.isms.basic).
package hik.common.isms.basic;

public interface BackPressHandler extends FragmentBackPressInterface {
}
