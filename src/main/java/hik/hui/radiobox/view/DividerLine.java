/*
 * A plain View with no drawing or sizing of its own; its look is set entirely from outside.
 */
package hik.hui.radiobox.view;

import android.content.Context;
import android.view.View;

/**
 * A divider HuiRadioBox puts after each button; its size and colour come from the box.
 */
public class DividerLine extends View {

    public DividerLine(Context context) {
        super(context);
    }
}
