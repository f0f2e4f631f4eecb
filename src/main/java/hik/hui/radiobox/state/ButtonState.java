/*
 * Names the states a radio button moves between; a button holds exactly one at a time.
 */
package hik.hui.radiobox.state;

/**
 * State of a HuiRadioButton: NOMAL unchecked, SELECTED checked, DISABLE ignores touches.
 */
public enum ButtonState {
    NOMAL,
    SELECTED,
    DISABLE
}
