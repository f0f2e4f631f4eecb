// Replacement for the ISMS basic library's back-pressed handler (hik.common.isms.basic).
package hik.common.isms.basic;

public interface BackPressedHandler extends FragmentBackPressInterface {
}
