/*
 * Robolectric tests that create AndroidWheelView through React Native's UIManager with ten items,
 * A to J, and check what it draws and which events reach JS. setUp measures the wheel at 400 px
 * wide, lets it choose its own height, and lays it out seven rows high. drawn() records the drawn
 * texts through a Canvas subclass. touch() feeds gestures with explicit times so their speed is
 * controlled, and settle() runs animations to the end before values() reads events.
 */
package com.briverex.lender.rn.view.wheelview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.briverex.lender.RNHost;
import com.briverex.lender.application.LoanApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.briverex.lender.RNHost.onUi;
import static org.robolectric.Shadows.shadowOf;

/**
 * AndroidWheelView as React Native drives it: the view made by the UIManager's native hierarchy
 * from JS props, commands sent to it, events read as JS gets them.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private static final int TAG = 1001;
    private WheelPicker wheel;
    /**
     * Height of one row in px: a seventh of the measured height.
     */
    private int item;
    /**
     * Colour of the text drawn nearest the wheel's centre in the last drawn() call.
     */
    private int centerColor;
    /**
     * Down time of the current gesture, shared by all of its events.
     */
    private long downTime;

    @Before
    public void setUp() {
        final ReactApplicationContext context = RNHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager().onHostResume(activity, null);
        onUi(n -> n.createView(new ThemedReactContext(context, activity), TAG, "AndroidWheelView",
                props("{'data':'[`A`,`B`,`C`,`D`,`E`,`F`,`G`,`H`,`I`,`J`]','selectedItemTextColor':'#ff0000','itemTextSize':30,'itemSpace':60}")));
        onUi(n -> wheel = (WheelPicker) n.resolveView(TAG));
        // Seven items high, as the wheel measures itself.
        wheel.measure(400 | 1 << 30, 0);
        // With seven rows, row 3 is the middle one, centred at 3.5 rows.
        item = wheel.getMeasuredHeight() / 7;
        wheel.layout(0, 0, 400, item * 7);
    }

    private static ReactStylesDiffMap props(String json) {
        // Single quotes become JSON quotes and backticks become escaped quotes, so '[`A`]' turns
        // into "[\"A\"]". The data prop is therefore a string that holds a JSON array.
        return new ReactStylesDiffMap(RNHost.map(json.replace("'", "\"").replace("`", "\\\"")));
    }

    /** Texts the wheel draws, top to bottom; the colour of the middle one is kept. */
    private List<String> drawn() {
        final List<String> texts = new ArrayList<>();
        final float[] nearest = {Float.MAX_VALUE};
        wheel.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                // The middle row is centred at item * 3.5, so for 10 px rows that is 35 px. The
                // text drawn closest to it supplies centerColor.
                if (Math.abs(y - item * 3.5f) < nearest[0]) {
                    nearest[0] = Math.abs(y - item * 3.5f);
                    centerColor = paint.getColor();
                }
            }
        });
        return texts;
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RNHost.idle();
    }

    private static List<Object> values(String event, String key) {
        List<Object> values = new ArrayList<>();
        for (WritableMap map : RNHost.viewEvents("AndroidWheelView." + event)) {
            // Every event must be addressed to TAG. The data field is read as a string and every
            // other field as an int.
            assertEquals(TAG, map.getInt("target"));
            values.add(key.equals("data") ? map.getString(key) : (Object) map.getInt(key));
        }
        return values;
    }

    @Test
    public void dataPropShowsTheItemsAroundTheSelectedOne() {
        // Selected item 0 sits in the middle row and the rows above it are empty, so only A to D
        // fill rows 3 to 6.
        assertEquals(Arrays.asList("A", "B", "C", "D"), drawn());
        onUi(n -> n.updateProperties(TAG, props("{'selectedPosition':5}")));
        // Position 5 (F) in the middle gives three items on each side, C to I. The middle one is
        // drawn in selectedItemTextColor, #ff0000.
        assertEquals(Arrays.asList("C", "D", "E", "F", "G", "H", "I"), drawn());
        assertEquals(0xFFFF0000, centerColor);
        // A jump set by JS is not reported back to it.
        assertTrue(RNHost.viewEvents("AndroidWheelView.WheelItemSelectedEvent").isEmpty());
    }

    @Test
    public void smoothScrollCommandScrollsToTheItemAndReportsIt() {
        // Command 101 with position 7 animates the wheel to H.
        onUi(n -> n.dispatchCommand(TAG, 101, RNHost.array("[7]")));
        settle();
        assertEquals(Arrays.asList((Object) 2, 0), values("WheelScrollStateChangedEvent", "state"));
        assertEquals(Arrays.asList((Object) 7), values("WheelSelectedEvent", "position"));
        assertEquals(Arrays.asList((Object) "H"), values("WheelItemSelectedEvent", "data"));
        // H in the middle with J last leaves the bottom row empty, so the wheel shows E to J.
        assertEquals(Arrays.asList("E", "F", "G", "H", "I", "J"), drawn());
        // Without animation (or with -1) it moves silently.
        onUi(n -> n.dispatchCommand(TAG, 101, RNHost.array("[2,false]")));
        onUi(n -> n.dispatchCommand(TAG, 101, RNHost.array("[-1]")));
        // C is in the middle, with A and B above and C to F from the middle down; the -1 command
        // changed nothing.
        assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F"), drawn());
        // Still only the one event from the animated scroll.
        assertEquals(1, values("WheelSelectedEvent", "position").size());
    }

    @Test
    public void dragSendsScrollEventsAndSettlesOnTheNearestItem() {
        long t = SystemClock.uptimeMillis();
        // Up by 2.4 items, slowly, after the touch slop; the finger rests before it lifts.
        float y = item * 6;
        touch(t, MotionEvent.ACTION_DOWN, y);
        touch(t + 50, MotionEvent.ACTION_MOVE, y - 30);
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 0.24 rows each, 50 ms apart, add up to 2.4 rows.
            touch(t + 50 + i * 50, MotionEvent.ACTION_MOVE, y - 30 - i * 0.24f * item);
        }
        // The finger stays at the same position for 350 ms after the last step, so the velocity at
        // release is near zero and no fling follows.
        touch(t + 900, MotionEvent.ACTION_MOVE, y - 30 - 2.4f * item);
        touch(t + 1000, MotionEvent.ACTION_UP, y - 30 - 2.4f * item);
        settle();
        assertEquals(Arrays.asList((Object) 1, 2, 0), values("WheelScrollStateChangedEvent", "state"));
        assertFalse(values("WheelScrolledEvent", "offset").isEmpty());
        // 2.4 rows rounds to position 2, which is C.
        assertEquals(Arrays.asList((Object) 2), values("WheelSelectedEvent", "position"));
        assertEquals(Arrays.asList((Object) "C"), values("WheelItemSelectedEvent", "data"));
    }

    @Test
    public void flingCarriesTheWheelPastTheFingerOntoAnItem() {
        long t = SystemClock.uptimeMillis();
        // One item and a half in 30 ms.
        touch(t, MotionEvent.ACTION_DOWN, item * 6);
        // Half a row every 10 ms is fast enough to fling.
        touch(t + 10, MotionEvent.ACTION_MOVE, item * 5.5f);
        touch(t + 20, MotionEvent.ACTION_MOVE, item * 5);
        touch(t + 30, MotionEvent.ACTION_UP, item * 4.5f);
        settle();
        List<Object> selected = values("WheelSelectedEvent", "position");
        assertEquals(1, selected.size());
        // The finger moved only 1.5 rows, so a position past 3 shows the fling carried the wheel
        // further.
        assertTrue((Integer) selected.get(0) > 3);
        assertEquals(Arrays.asList((Object) 1, 2, 0), values("WheelScrollStateChangedEvent", "state"));
    }

    @Test
    public void badColourOrDataLeavesTheWheelAsItWas() {
        // '#red' and an empty string are not colours, and 'A,B' is not a JSON array like the one
        // in setUp; none of them changes the wheel.
        onUi(n -> n.updateProperties(TAG, props("{'selectedItemTextColor':'#red','itemTextColor':'','data':'A,B'}")));
        assertEquals(Arrays.asList("A", "B", "C", "D"), drawn());
        assertEquals(0xFFFF0000, centerColor);
    }

    private void touch(long time, int action, float y) {
        // Only ACTION_DOWN sets the down time; later events of the gesture reuse it.
        downTime = action == MotionEvent.ACTION_DOWN ? time : downTime;
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 200, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }
}
