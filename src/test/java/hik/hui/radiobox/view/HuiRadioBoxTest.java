/*
 * Robolectric tests drive HuiRadioBox and HuiRadioButton through real touch dispatch and measure
 * and layout passes. The helpers build a box from an attribute set that carries huiType and
 * huiColumn as strings, add buttons with fresh view ids, and tap them with a down/up event pair.
 * Each test then checks selection state, the id the box reports as checked, what the listener
 * reported, or the sizes and nesting the layout produced.
 */
package hik.hui.radiobox.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hik.hui.radiobox.R;

@RunWith(RobolectricTestRunner.class)
public class HuiRadioBoxTest {

    private static HuiRadioBox box(String type, String column) {
        return new HuiRadioBox(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "vertical")
                .addAttribute(R.attr.huiType, type).addAttribute(R.attr.huiColumn, column).build());
    }

    private static HuiRadioButton add(HuiRadioBox box) {
        HuiRadioButton button = new HuiRadioButton(RuntimeEnvironment.getApplication());
        // A generated id is needed because the box reports selections by id; without one every
        // button would carry View.NO_ID and the id assertions could not tell the buttons apart.
        button.setId(View.generateViewId());
        box.addView(button);
        return button;
    }

    private static void tap(View view) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point (5, 5) make a tap; obtain takes events from a
            // pool, so each one is recycled once it has been dispatched.
            MotionEvent event = MotionEvent.obtain(0, 0, action, 5, 5, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void singleChoiceKeepsOnlyTheLastTappedButton() {
        HuiRadioBox box = box("0", "2");
        List<Integer> reported = new ArrayList<>();
        box.setOnCheckedChangeListener((radioBox, id) -> reported.add(id));
        HuiRadioButton first = add(box), second = add(box);

        tap(first);
        tap(second);

        assertFalse(first.isSelected());
        assertTrue(second.isSelected());
        assertEquals(second.getId(), box.getCheckedRadioButtonId());
        // The listener fires once per tap, in tap order, so the unselecting of first is not
        // reported as a separate change.
        assertEquals(Arrays.asList(first.getId(), second.getId()), reported);
    }

    @Test
    public void gridFillsRowsOfTheColumnCountAndSplitsTheWidth() {
        HuiRadioBox box = box("2", "3");
        for (int i = 0; i < 5; i++) {
            add(box);
        }
        // A height spec of 0 is UNSPECIFIED, so the box chooses its own height, and layout then
        // reuses that height.
        box.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
        box.layout(0, 0, 320, box.getMeasuredHeight());

        // Five buttons in three columns become two row LinearLayouts holding 3 and 2 buttons, and
        // these rows are the box's direct children.
        assertEquals(2, box.getChildCount());
        assertEquals(3, ((LinearLayout) box.getChildAt(0)).getChildCount());
        assertEquals(2, ((LinearLayout) box.getChildAt(1)).getChildCount());
        // density 1: (320 - 32 - 12 * 2) / 3
        HuiRadioButton last = (HuiRadioButton) ((LinearLayout) box.getChildAt(1)).getChildAt(1);
        // The short second row still gets the three-column width, 88, rather than a share of a
        // two-button row.
        assertEquals(88, last.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void tappingTheSelectedButtonAgainLeavesNoCheckedId() {
        for (String type : new String[]{"0", "2"}) {
            HuiRadioBox box = box(type, "2");
            HuiRadioButton button = add(box);
            tap(button);
            tap(button);
            assertFalse(button.isSelected());
            // -1 is View.NO_ID, so a second tap on the selected button clears the selection in
            // both box types.
            assertEquals(-1, box.getCheckedRadioButtonId());
        }
    }

    @Test
    public void aButtonIs48dpTall() {
        HuiRadioBox box = box("2", "2");
        HuiRadioButton button = add(box);
        box.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
        assertEquals(48, button.getMeasuredHeight());
    }

    @Test
    public void aFingerDraggedFarBeforeLiftingIsNoTap() {
        HuiRadioButton button = add(box("0", "2"));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The up event lands at x = 200, 195 px from the down point, and the button must treat
            // that as a drag, not a tap.
            MotionEvent event = MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_UP ? 200 : 5, 5, 0);
            button.dispatchTouchEvent(event);
            event.recycle();
        }
        assertFalse(button.isSelected());
    }
}
