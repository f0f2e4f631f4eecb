package com.ems.ent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * The start: plays the Dart side and the system from a calls file, one line at a time, and prints what the app
 * answers. Run with {@code mvn -q test -Dtest=DartSide -Dcalls=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    private ActivityController<MainActivity> main;
    private DartExecutor dart;
    private int sentShown;
    private int toastsShown;
    /** The screens the app opened over MainActivity, topmost first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null || calls.isEmpty()) {
            throw new IllegalArgumentException("give the calls file with -Dcalls=FILE");
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        dart = main.get().getFlutterEngine().getDartExecutor();
        System.out.println("started " + main.get().getClass().getName());
        showSent();
        for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 4);
            switch (words[0]) {
                case "call":
                    DartExecutor.Reply reply = dart.call(words[1], words[2], words.length > 3 ? parse(words[3]) : null);
                    idleUntil(reply);
                    System.out.println("  reply: " + (reply.get() == null ? "none" : reply.get()));
                    break;
                case "wait":
                    idle(Long.parseLong(words[1]));
                    break;
                case "shot":
                    shot(words[1]);
                    break;
                case "start":
                    start(line.split("\\s+", 3));
                    break;
                case "tap":
                    View tapped = find(words[1]);
                    if (tapped != null) {
                        tapped.performClick();
                    }
                    idle(0);
                    break;
                case "drag":
                    drag(find(words[1]), Float.parseFloat(words[2]));
                    break;
                case "back":
                    top().onBackPressed();
                    idle(0);
                    break;
                case "show":
                    View shown = find(words[1]);
                    if (shown != null) {
                        show(shown);
                    }
                    break;
                case "put":
                    File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), words[2]);
                    target.getParentFile().mkdirs();
                    Files.copy(new File(words[1]).toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    break;
                default:
                    System.out.println("  unknown command");
            }
            follow();
            showSent();
        }
    }

    /** Opens the activities the app started, as Android would, closes the finished ones and prints new toasts. */
    private void follow() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(Robolectric.buildActivity(type, intent).setup());
            System.out.println("  opened " + type.getSimpleName());
            idle(0);
        }
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            System.out.println("  closed " + screens.pop().pause().stop().destroy().get().getClass().getSimpleName());
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + toastText(ShadowToast.getLatestToast().getView()));
        }
    }

    /** The text a toast shows: its own, or that of the first TextView of its custom view. */
    private static CharSequence toastText(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            return ((TextView) view).getText();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CharSequence text = toastText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return view == null ? ShadowToast.getTextOfLatestToast() : null;
    }

    private Activity top() {
        return screens.isEmpty() ? main.get() : screens.peek().get();
    }

    /** start ACTIVITY [json extras]: the system starts an activity of the app. */
    private void start(String[] words) throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), words[1]);
        if (words.length > 2) {
            for (Map.Entry<String, Object> extra : ((Map<String, Object>) parse(words[2])).entrySet()) {
                Object value = extra.getValue();
                if (value instanceof Integer) {
                    intent.putExtra(extra.getKey(), (int) (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(extra.getKey(), (long) (Long) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(extra.getKey(), (boolean) (Boolean) value);
                } else if (value instanceof Number) {
                    intent.putExtra(extra.getKey(), ((Number) value).doubleValue());
                } else {
                    intent.putExtra(extra.getKey(), value == null ? null : value.toString());
                }
            }
        }
        top().startActivity(intent);
    }

    private View find(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) {
            System.out.println("  no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** A finger down and up at the given fraction of the view's width. */
    private static void drag(View view, float fraction) throws InterruptedException {
        if (view == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(0);
    }

    /** Prints the texts (and states) of the view and its children; a custom view shows its own fields. */
    private static void show(View view) throws Exception {
        String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            System.out.println("  " + name + ": " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)")
                    + (view.isSelected() ? " (selected)" : "") + (view.isShown() ? "" : " (hidden)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        } else if (!view.getClass().getName().startsWith("android")) {
            StringBuilder fields = new StringBuilder();
            for (Field field : view.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && (field.getType().isPrimitive() || field.getType() == String.class)) {
                    field.setAccessible(true);
                    fields.append(' ').append(field.getName()).append('=').append(field.get(view));
                }
            }
            System.out.println("  " + name + ":" + fields);
        }
    }

    private void showSent() {
        for (; sentShown < dart.sentToDart.size(); sentShown++) {
            System.out.println("  to Dart: " + dart.sentToDart.get(sentShown));
        }
    }

    private static void idleUntil(DartExecutor.Reply reply) throws InterruptedException {
        for (int i = 0; i < 300 && reply.get() == null; i++) {
            idle(10);
        }
    }

    private static void idle(long ms) throws InterruptedException {
        // The main looper's clock moves with the real one (by ms in all), so delayed work and timers run in time.
        long start = System.currentTimeMillis(), advanced = 0;
        do {
            Thread.sleep(5);
            long step = Math.min(ms, System.currentTimeMillis() - start) - advanced;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            advanced += step;
        } while (advanced < ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shot(String name) throws Exception {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("  no native graphics here (give -Drobolectric.graphicsMode=NATIVE on x86_64): no PNG");
            return;
        }
        View view = top().getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/shots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }

    /** JSON text as the Flutter codec hands it to a plug-in: maps, lists, strings, numbers, booleans. */
    static Object parse(String json) throws Exception {
        return plain(new JSONTokener(json).nextValue());
    }

    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
