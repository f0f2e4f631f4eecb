/*
 * Builds one scrolling screen in code holding four radio boxes and the five seek bar views, drives
 * them with synthetic taps and drags, and prints what each widget reports. Every touch goes
 * through touch(), which stamps the event with the current uptime, dispatches it, and calls
 * frame() to drain the main looper and draw the whole screen. Layout and drawing therefore happen
 * between events. Buttons are tagged with their label so name() can turn a checked id back into
 * text. Every box's listener appends to one shared list, which is cleared between groups.
 */
package hik.com.hui.huiseekbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hik.hui.radiobox.view.HuiRadioBox;
import hik.hui.radiobox.view.HuiRadioButton;

/**
 * The HUI widgets library at work: radio boxes of the three types and the seek bars, built in code on one screen,
 * touched as a finger would, their states printed, and a PNG of the screen under native graphics.
 * Run with {@code mvn -q test -Dtest=WidgetsExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsExample {
    /**
     * show() sets this first, and the helpers then add to it, search ids in it, and draw it.
     */
    private LinearLayout screen;

    @Test
    public void show() throws Exception {
        // The boxes and bars go in a vertical LinearLayout inside a ScrollView, so the content may
        // be taller than the window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(screen);
        activity.setContentView(scroll);

        List<String> reported = new ArrayList<>();
        HuiRadioBox single = box(activity, "0", "2", reported);
        HuiRadioButton a = button(single, "A"), b = button(single, "B");
        HuiRadioBox multiple = box(activity, "1", "2", reported);
        HuiRadioButton c = button(multiple, "C"), d = button(multiple, "D");
        // A grid box with three columns and five buttons. Its children are cast to LinearLayout
        // below and counted as rows.
        HuiRadioBox grid = box(activity, "2", "3", reported);
        HuiRadioButton[] cells = new HuiRadioButton[5];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = button(grid, "G" + (i + 1));
        }
        HuiRadioBox other = box(activity, "0", "2", reported);
        HuiRadioButton e = button(other, "E"), off = button(other, "Disabled");
        // The disabled button sits in its own box, so a tap on it can be checked against that
        // box's checked id alone.
        off.setEnabled(false);

        HuiDegreeSeekBar degree = new HuiDegreeSeekBar(activity, Robolectric.buildAttributeSet().build());
        HuiDiscreteSeekBar discrete = new HuiDiscreteSeekBar(activity, Robolectric.buildAttributeSet().build());
        // The callback below takes the thumb width from the same drawable to find the thumb
        // centres.
        HuiIntervalSeekBar interval = new HuiIntervalSeekBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressDrawable, "@mipmap/hui_seek_current_node").build());
        HuiVideoSeekBar video = new HuiVideoSeekBar(activity, Robolectric.buildAttributeSet().build());
        HuiBubble bubble = new HuiBubble(activity, Robolectric.buildAttributeSet().build());
        for (View view : new View[]{degree, discrete, interval, video, bubble}) {
            screen.addView(view);
        }
        // A first frame gives every view its size, which tap() and drag() rely on for coordinates.
        frame();

        tap(a);
        tap(b);
        System.out.printf("type 0, tap A then B: A %s, B %s, checked %s, listener got %s%n",
                state(a), state(b), name(single.getCheckedRadioButtonId()), reported);
        // Clearing between groups keeps each printout to that group's own listener calls.
        reported.clear();
        tap(c);
        tap(d);
        System.out.printf("type 1, tap C then D: C %s, D %s, listener got %s%n", state(c), state(d), reported);
        reported.clear();
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            rows.add(((LinearLayout) grid.getChildAt(i)).getChildCount());
        }
        tap(cells[1]);
        tap(cells[3]);
        StringBuilder states = new StringBuilder();
        for (HuiRadioButton cell : cells) {
            states.append(' ').append(cell.getText()).append(' ').append(state(cell));
        }
        System.out.printf("type 2, 3 columns: rows of %s, label width %d px; tap G2 then G4:%s; listener got %s%n",
                rows, cells[0].getChildAt(0).getWidth(), states, reported);
        // -1 is also the id name() prints as none.
        grid.checkRadioButton(-1);
        frame();
        System.out.printf("checkRadioButton(-1): checked %s, G4 %s%n", name(grid.getCheckedRadioButtonId()), state(cells[3]));
        tap(off);
        System.out.printf("disabled button tapped: %s; other box checked %s%n", state(off), name(other.getCheckedRadioButtonId()));

        drag(discrete, 100, 140);
        System.out.printf("discrete: drag 100 -> 140 px, release: thumb at %d px (nodes at %s)%n",
                discrete.touchX, nodes(discrete));
        interval.setProcessCallBack(new HuiIntervalSeekBar.ProgressCallback() {
            public void onProgressChanged(int x) {
                System.out.println("  interval at " + x + " px");
            }

            public void onStopTracking() {
                // leftX and rightX are the thumbs' left edges, and adding half the drawable width
                // gives their centres.
                int half = activity.getResources().getDrawable(R.mipmap.hui_seek_current_node).getIntrinsicWidth() / 2;
                System.out.printf("  interval stop: left thumb centre %d px, right %d px%n",
                        interval.leftX + half, interval.rightX + half);
            }
        });
        System.out.println("interval: down at 200 (right thumb), drag to 120; down at 60 (left thumb), drag to 250:");
        drag(interval, 200, 120);
        drag(interval, 60, 250);

        // Labels, text space and a 0..600 range are set before the next frame, so layout uses
        // them. The drag below ends at 400 px, past the track.
        video.setTimeText("00:00", "10:00");
        video.setTextWidthSpace(60);
        video.setMinValue(0);
        video.setMaxValue(600);
        video.setProcessCallBack(new HuiVideoSeekBar.ProcessCallBack() {
            public void onStartSeek(int max, int min) {
                System.out.println("  video start seek: max " + max + ", min " + min);
            }

            public void onProcessChanged(int process) {
                System.out.println("  video value " + process);
            }

            public void onStopSeek() {
                System.out.println("  video stop seek");
            }
        });
        frame();
        System.out.println("video: drag from 0 px over 160 px to 400 px (past its end):");
        drag(video, 0, 160, 400);
        // The bubble is placed at the video thumb's final x.
        bubble.setPosition(video.touchX);
        bubble.setText("10:00");
        drag(degree, 160);
        shot();
    }

    private HuiRadioBox box(Activity activity, String type, String column, List<String> reported) {
        // Type, column count and divider height come in as attributes, since the boxes are built
        // in code with no layout file.
        HuiRadioBox box = new HuiRadioBox(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "vertical")
                .addAttribute(hik.hui.radiobox.R.attr.huiType, type)
                .addAttribute(hik.hui.radiobox.R.attr.huiColumn, column)
                .addAttribute(hik.hui.radiobox.R.attr.huiDividerHeight, "1").build());
        box.setOnCheckedChangeListener((radioBox, id) -> reported.add(name(id)));
        screen.addView(box);
        return box;
    }

    private HuiRadioButton button(HuiRadioBox box, String text) {
        HuiRadioButton button = new HuiRadioButton(screen.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(hik.hui.radiobox.R.attr.huiText, text).build());
        // A fresh id makes checked ids and findViewById resolve to exactly this button. The tag
        // keeps its label for name().
        button.setId(View.generateViewId());
        button.setTag(text);
        box.addView(button);
        return button;
    }

    private String name(int id) {
        // An id of -1, or one that no view has, prints as "none (id)".
        View view = id == -1 ? null : screen.findViewById(id);
        return view == null ? "none (" + id + ")" : String.valueOf(view.getTag());
    }

    private static String state(HuiRadioButton button) {
        return button.isSelected() ? "checked" : "unchecked";
    }

    private static String nodes(HuiDiscreteSeekBar bar) {
        int[] positions = new int[5];
        for (int i = 0; i < 5; i++) {
            // Multiplication comes before the integer division. A padding of 30 and a track of
            // 400, for example, give 30, 130, 230, 330 and 430.
            positions[i] = bar.edgePadding + i * bar.trackWidth / 4;
        }
        return Arrays.toString(positions);
    }

    private void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f);
    }

    /** Down at the first x, a move to each of the others, up at the last. */
    private void drag(View view, int... xs) {
        // With a single x, this sends down and then up at that point with no move.
        touch(view, MotionEvent.ACTION_DOWN, xs[0]);
        for (int i = 1; i < xs.length; i++) {
            touch(view, MotionEvent.ACTION_MOVE, xs[i]);
        }
        touch(view, MotionEvent.ACTION_UP, xs[xs.length - 1]);
    }

    private void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event uses the current uptime for both its down time and its event time, and touches
        // at the view's vertical centre.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        frame();
    }

    /** What the display does between touches: layout, then a drawn frame. */
    private void frame() {
        // Idling runs pending layout before the draw. The bitmap takes the screen's current size.
        shadowOf(Looper.getMainLooper()).idle();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void shot() throws Exception {
        // Only native graphics mode renders real pixels, so other modes print a hint and skip the
        // file.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("no native graphics here (give -Drobolectric.graphicsMode=NATIVE on x86_64): no PNG");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The screen has no background, so it is drawn over white instead of over transparent
        // pixels.
        bitmap.eraseColor(0xFFFFFFFF);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/shots when it
        // is missing.
        File file = new File("target/shots/widgets.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath());
    }
}
