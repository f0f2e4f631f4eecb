/*
 * Exercises the seek bar views' touch handling directly. Each bar is laid out 460 px wide and fed
 * synthetic touch sequences, and the tests read the package-visible thumb fields touchX, leftX and
 * rightX. The tests check snapping to nodes, clamping to the track ends, and the rule that the two
 * interval thumbs never cross.
 */
package hik.com.hui.huiseekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HuiSeekBarTest {

    /** Lays the bar out 460 px wide: track 30..430. */
    private static <T extends View> T laidOut(T bar) {
        // A height spec of 0 is UNSPECIFIED with size 0, so each bar picks its own height, and
        // layout then uses the measured height.
        bar.measure(View.MeasureSpec.makeMeasureSpec(460, View.MeasureSpec.EXACTLY), 0);
        bar.layout(0, 0, 460, bar.getMeasuredHeight());
        return bar;
    }

    /** Down at the first x, moves to the others, up at the last; a frame is drawn after each event. */
    private static void drag(View bar, int... xs) {
        // The loop runs xs.length + 1 times. drag(bar, 100, 190) sends down at 100, a move to 190,
        // and up at 190, while drag(bar, 180) sends only down and up at 180.
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, 0, action, xs[Math.min(i, xs.length - 1)], 10, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
            bar.draw(new Canvas(Bitmap.createBitmap(460, bar.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void discreteReleaseSnapsToTheNearestNodeAndATieToTheLower() {
        HuiDiscreteSeekBar bar = laidOut(new HuiDiscreteSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build()));
        // nodes at 30, 130, 230, 330, 430
        drag(bar, 100, 190);
        // The release at 190 is 40 px from 230 and 60 px from 130, so the thumb snaps to 230.
        assertEquals(230, bar.touchX);
        drag(bar, 180);
        // 180 is 50 px from both 130 and 230, and the tie goes to the lower node.
        assertEquals(130, bar.touchX);
    }

    @Test
    public void thumbsStayOnTheTrackAndIntervalThumbsNeverCross() {
        HuiVideoSeekBar video = laidOut(new HuiVideoSeekBar(RuntimeEnvironment.getApplication()));
        video.setMaxValue(600);
        // A touch at x 0 clamps to the track start at 30, and a drag to 459 clamps to the end at
        // 430.
        drag(video, 0);
        assertEquals(30, video.touchX);
        drag(video, 200, 459);
        assertEquals(430, video.touchX);

        HuiIntervalSeekBar interval = laidOut(new HuiIntervalSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.progressDrawable, "@mipmap/hui_seek_point_red").build()));
        // The first touch at 200 sets the thumbs up. The left thumb is then dragged far right and
        // the right thumb far left, and each must stop short of the other.
        drag(interval, 200);
        drag(interval, 40, 400);
        assertTrue(interval.leftX < interval.rightX);
        drag(interval, 420, 10);
        assertTrue(interval.rightX > interval.leftX);
    }

    @Test
    public void barsMadeInCodeWithOnlyAContextDraw() {
        // Each bar built with only a Context must lay out and draw without throwing.
        for (View bar : new View[]{new HuiBubble(RuntimeEnvironment.getApplication()),
                new HuiIntervalSeekBar(RuntimeEnvironment.getApplication()),
                new HuiDiscreteSeekBar(RuntimeEnvironment.getApplication())}) {
            laidOut(bar).draw(new Canvas(Bitmap.createBitmap(460, bar.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void intervalThumbsDraggedPastTheTrackStopAtItsEnds() {
        HuiIntervalSeekBar interval = laidOut(new HuiIntervalSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.progressDrawable, "@mipmap/hui_seek_point_red").build()));
        // leftX and rightX are the thumb drawable's left edge, so adding half its width gives the
        // centre, which must sit on the track ends 430 and 30.
        int half = RuntimeEnvironment.getApplication().getResources().getDrawable(R.mipmap.hui_seek_point_red).getIntrinsicWidth() / 2;
        drag(interval, 200, 459);
        assertEquals(430, interval.rightX + half);
        drag(interval, 40, 0);
        assertEquals(30, interval.leftX + half);
    }
}
