/*
 * Drives the whole app inside Robolectric as a scripted session. Each line of the calls file is
 * one command, and after each one the harness does what the system would do next and prints what
 * changed. main and dart follow the newest MainActivity and its engine's executor. onTop is the
 * activity that receives input, with below as its back stack. sentShown and logsShown mark how
 * much of the Dart messages and the log has already been printed. Everything runs on the main
 * looper, which idle advances while also drawing the top window so animations and pagers settle.
 */
package com.ems.ent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.altelor.GLog;
import com.umeng.message.PushAgent;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * The start: plays the Dart side and the system from a calls file, one line at a time, and prints what the app
 * answers. Run with {@code mvn -q test -Dtest=DartSide -Dcalls=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    private ActivityController<MainActivity> main;
    private DartExecutor dart;
    /**
     * Index of the next message in dart.sentToDart to print; it goes back to 0 when a new
     * MainActivity brings a new executor and list.
     */
    private int sentShown;
    /**
     * Index of the next ShadowLog entry to look at; every entry advances it, but only info entries
     * are printed.
     */
    private int logsShown;
    /**
     * The activity that back, find, shot and screen act on; it starts as main.
     */
    private ActivityController<? extends Activity> onTop;
    /**
     * Set by background so that foreground resumes main only after it was stopped, and only once.
     */
    private boolean inBackground;
    /** The activities under onTop, the nearest last. */
    private final List<ActivityController<? extends Activity>> below = new ArrayList<>();
    /**
     * The last toast printed. getLatestToast keeps returning the same toast, so comparing identity
     * prints each toast once.
     */
    private Toast toastShown;

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("calls");
        // A missing or empty property stops the run before the app starts.
        if (calls == null || calls.isEmpty()) {
            throw new IllegalArgumentException("give the calls file with -Dcalls=FILE");
        }
        // On a device the utilcodex library's content provider initialises its Utils at process start; Robolectric
        // installs no content providers, so the start does it.
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        // setup runs create, start, postCreate, resume and visible, so the engine exists when it
        // is read on the next line.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        onTop = main;
        // Both dart.call and the sentToDart list read in showSent go through this executor.
        dart = main.get().getFlutterEngine().getDartExecutor();
        System.out.println("started " + main.get().getClass().getName());
        showLogs();
        // isInit is private, so it is read by reflection to show whether the app's start-up
        // initialised GLog.
        Field glogInit = GLog.class.getDeclaredField("isInit");
        glogInit.setAccessible(true);
        System.out.println("  GLog initialised " + glogInit.get(GLog.getInstance()) + ", external storage " + Environment.getExternalStorageState());
        System.out.println("  app " + app().getClass().getName() + ", push token " + PushAgent.getInstance(app()).getRegistrationId());
        for (Object plugin : main.get().getFlutterEngine().getPlugins().getAll()) {
            System.out.println("  plug-in " + plugin.getClass().getName());
        }
        showSent();
        for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A limit of 4 keeps everything after the third word whole, so a call's JSON may
            // contain spaces. For example, call a b {"x": 1} gives the four words call, a, b and
            // {"x": 1}.
            String[] words = line.split("\\s+", 4);
            switch (words[0]) {
                case "call":
                    // The second and third words go to dart.call as given. {today HH:mm}
                    // placeholders are replaced before the JSON is turned into plain maps and
                    // lists; without JSON the argument is null.
                    DartExecutor.Reply reply = dart.call(words[1], words[2], words.length > 3 ? parse(today(words[3])) : null);
                    // Waits up to 300 rounds of 10 ms for the reply; a reply still missing after
                    // that prints as none.
                    idleUntil(reply);
                    System.out.println("  reply: " + (reply.get() == null ? "none" : reply.get()));
                    break;
                case "push":
                    // The main looper moves one second on before the push is delivered.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    if ("umeng".equals(words[1])) {
                        // Everything after the second word goes to PushAgent with its spaces kept,
                        // and any service that delivery starts runs at once.
                        PushAgent.getInstance(app()).deliver(words.length > 2 ? line.split("\\s+", 3)[2] : "");
                        runStartedServices();
                    } else if ("mps".equals(words[1])) {
                        // The other kind of push goes to HiMessagePushManager; a false from
                        // deliver means it was not taken.
                        boolean delivered = hik.common.hi.core.function.msg.business.HiMessagePushManager.getInstance()
                                .deliver(line.split("\\s+", 3)[2]);
                        System.out.println(delivered ? "  delivered" : "  dropped: the push link is not open");
                    }
                    // idle(0) runs whatever the delivery queued for now.
                    idle(0);
                    break;
                case "open-notification":
                    openNotification();
                    break;
                case "start":
                    // A name without a dot is taken as a class in com.ems.ent. Each JSON value is
                    // put as a string extra, so a number arrives as its text.
                    Intent start = new Intent().setClassName(app(), words[1].contains(".") ? words[1] : "com.ems.ent." + words[1]);
                    JSONObject extras = new JSONObject(words.length > 2 ? line.split("\\s+", 3)[2] : "{}");
                    for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        start.putExtra(key, extras.getString(key));
                    }
                    launch(start);
                    break;
                case "background":
                    // Stops main whatever is on top, and makes ActivityManager report the process
                    // as cached.
                    main.pause().stop();
                    inBackground = true;
                    setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
                    break;
                case "foreground":
                    foreground();
                    break;
                case "drag":
                    // When find reports no such view, drag does nothing.
                    drag(find(words[1]), Float.parseFloat(words[2]));
                    break;
                case "show":
                    View shown = find(words[1]);
                    if (shown != null) {
                        show(shown);
                    }
                    break;
                case "put":
                    // Copies a local file into the app's internal files dir at the given relative
                    // path, creating folders and replacing any existing file.
                    File target = new File(app().getFilesDir(), words[2]);
                    target.getParentFile().mkdirs();
                    Files.copy(new File(words[1]).toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    break;
                case "sql":
                    // The line is split into three parts so the query keeps its spaces.
                    showRows(line.split("\\s+", 3));
                    break;
                case "wait":
                    // Lets both the main looper's clock and real time run for the given
                    // milliseconds.
                    idle(Long.parseLong(words[1]));
                    break;
                case "shot":
                    shot(words[1]);
                    break;
                case "tap":
                    tap(words[1]);
                    break;
                case "back":
                    // Goes straight to the top activity's onBackPressed; followSystem then closes
                    // that activity if it finished.
                    onTop.get().onBackPressed();
                    break;
                case "rotate":
                    // Any word other than land turns the screen to portrait.
                    rotate(words[1].equals("land"));
                    break;
                case "screen":
                    screen();
                    break;
                case "swipe":
                    swipe(words[1], Float.parseFloat(words[2]), Float.parseFloat(words[3]));
                    break;
                case "press":
                    // Takes the text after press and its space, six characters in all, so the text
                    // may contain spaces.
                    press(line.substring(6).trim());
                    break;
                default:
                    System.out.println("  unknown command");
            }
            // After every command: the system's follow-up first, then the new log lines, then the
            // new messages to Dart.
            followSystem();
            showLogs();
            showSent();
        }
    }

    /** The app's new info lines in the log (the operation log among them). */
    private void showLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Moves past every new entry once, printing only those at info level.
        for (; logsShown < logs.size(); logsShown++) {
            if (logs.get(logsShown).type == android.util.Log.INFO) {
                System.out.println("  log " + logs.get(logsShown).tag + ": " + logs.get(logsShown).msg);
            }
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android runs each service the app or a push SDK started, with its start intent. */
    private static void runStartedServices() throws Exception {
        // Drains the queue of started services. A service started while another runs is picked up
        // by the same loop.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            System.out.println("  service " + intent.getComponent().getShortClassName() + " runs");
            // Each service is created, given one start command with flags 0 and start id 1, then
            // destroyed.
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1).destroy();
        }
    }

    private static void setProcessImportance(int importance) {
        // A single entry with this process's pid replaces the shadow's list, so running-process
        // queries return this importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private void foreground() {
        if (inBackground) {
            // restart and resume bring the stopped main back. Without an earlier background,
            // nothing happens.
            main.restart().resume();
            inBackground = false;
            setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        }
    }

    /** The user taps the newest notification: every posted one is shown, oldest first, and the newest one's intent is sent. */
    private void openNotification() throws Exception {
        List<Notification> posted = new ArrayList<>(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
        // Sorted by post time, so the last notification is the newest.
        posted.sort((a, b) -> Long.compare(a.when, b.when));
        for (Notification notification : posted) {
            System.out.println("  notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (posted.isEmpty()) {
            System.out.println("  no notification");
            return;
        }
        // Sending the content intent only records the activity it starts; followStartedActivities
        // then launches it.
        posted.get(posted.size() - 1).contentIntent.send();
        followStartedActivities();
    }

    /** What the app started, as Android launches it: MainActivity (singleTop) on top gets the intent, else a new instance starts. */
    private void followStartedActivities() throws Exception {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // foreground comes first, so a stopped main is resumed before it receives the intent.
            if (MainActivity.class.getName().equals(intent.getComponent().getClassName()) && onTop == main) {
                System.out.println("  new intent to MainActivity action " + intent.getAction() + " " + intent.getExtras());
                foreground();
                main.newIntent(intent);
                idle(0);
            } else {
                launch(intent);
            }
        }
    }

    /** A new instance of the intent's activity; a new MainActivity brings its own engine. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        System.out.println("  start " + intent.getComponent().getShortClassName() + " action " + intent.getAction() + " " + intent.getExtras());
        ActivityController<? extends Activity> started = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        boolean finished = started.get().isFinishing();
        System.out.println("  " + started.get().getClass().getSimpleName() + (finished ? " finished" : " stays open"));
        // A new MainActivity replaces main and dart, and sentShown restarts because its executor's
        // list is new.
        if (started.get() instanceof MainActivity) {
            main = (ActivityController<MainActivity>) started;
            dart = main.get().getFlutterEngine().getDartExecutor();
            sentShown = 0;
        }
        ActivityController<? extends Activity> previous = onTop;
        onTop = started;
        // Only an activity that stays open pushes the old top onto below and stops it; one that
        // finished in setup leaves the stack as it was.
        if (!finished && previous != null) {
            below.add(previous);
            previous.pause().stop();
        }
        // Whatever this activity started during setup is launched before it is torn down, so those
        // activities end up on top.
        followStartedActivities();
        if (finished) {
            started.pause().stop().destroy();
            // When nothing else took the top, input goes back to main rather than to the last
            // entry in below.
            onTop = onTop == started ? main : onTop;
        }
        idle(0);
    }

    private void showSent() {
        for (; sentShown < dart.sentToDart.size(); sentShown++) {
            System.out.println("  to Dart: " + dart.sentToDart.get(sentShown));
        }
    }

    private View find(String idName) {
        Activity activity = onTop.get();
        // getIdentifier gives 0 for an unknown name, which counts as no view.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) {
            System.out.println("  no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** A finger down, moved and up at the given fraction of the view's width. */
    private void drag(View view, float fraction) throws InterruptedException {
        if (view == null) {
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        // Touches at the given fraction of the width and half the height; fraction 0.5 on a 300 px
        // view gives x 150.
        float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
        // DOWN, MOVE and UP all land at one point and one time, so a HuiSeekBar gets
        // onPositionChanged twice and then onSeekFinished.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            // obtain takes events from a pool, so each one is recycled after dispatch.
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
            // Only the view class's own non-static primitive and String fields are printed, not
            // inherited ones; a HuiVideoSeekBar shows process, startText and endText.
            StringBuilder fields = new StringBuilder();
            for (Field field : view.getClass().getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && (field.getType().isPrimitive() || field.getType() == String.class)) {
                    field.setAccessible(true);
                    fields.append(' ').append(field.getName()).append('=').append(field.get(view));
                }
            }
            System.out.println("  " + name + ":" + fields);
        }
    }

    /** {@code sql <file under the app's external files dir> <query>}: prints each row the query gives. */
    private void showRows(String[] words) {
        // The path is relative to main's external files dir, not the internal dir that put writes
        // to.
        File file = new File(main.get().getExternalFilesDir(null), words[1]);
        if (!file.exists()) {
            System.out.println("  no " + file);
            return;
        }
        // The database is opened read-only, and try-with-resources closes both it and the cursor
        // even when the query fails.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = database.rawQuery(words[2], null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder("  row:");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                }
                System.out.println(row);
            }
        }
    }

    private void idleUntil(DartExecutor.Reply reply) throws InterruptedException {
        // At most 300 rounds of 10 ms, about 3 s on both clocks, ending as soon as a reply is set.
        for (int i = 0; i < 300 && reply.get() == null; i++) {
            idle(10);
        }
    }

    private void idle(long ms) throws InterruptedException {
        // The main looper's clock moves by exactly ms, in steps that also let at least as much real time pass for
        // background threads. After each step the top window is drawn, as Android draws a frame: a ViewPager, for
        // one, moves its scroll on and settles its page only while it is drawn.
        for (long step = Math.min(ms, 10); ms > 0; ms -= step, step = Math.min(ms, 10)) {
            // Steps of at most 10 ms, so 25 runs as 10, 10 and 5.
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            draw(topWindow());
        }
        // This final idle runs whatever is due at the time reached, which is all idle(0) does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap draw(View view) {
        // At least 1 by 1, since createBitmap refuses a zero size and a view has none before
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void shot(String name) throws Exception {
        // Drawing to a real PNG needs Robolectric's native graphics; in any other mode the command
        // only prints how to get it.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("  no native graphics here (give -Drobolectric.graphicsMode=NATIVE on x86_64): no PNG");
            return;
        }
        Bitmap bitmap = draw(topWindow());
        File file = new File("target/shots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }

    /**
     * What Android does between commands: launches the activities the app started, closes a finished top activity
     * (the one below resumes), turns the screen to the orientation the top activity asks for, and shows toasts.
     */
    private void followSystem() throws Exception {
        followStartedActivities();
        // Closes finished activities one by one while something remains below: each time the next
        // one resumes and what it started is launched. main with nothing below is never closed
        // here.
        while (!below.isEmpty() && onTop.get().isFinishing()) {
            ActivityController<? extends Activity> finished = onTop;
            finished.pause().stop().destroy();
            System.out.println("  " + finished.get().getClass().getSimpleName() + " finished");
            onTop = below.remove(below.size() - 1);
            onTop.restart().resume();
            idle(0);
            followStartedActivities();
        }
        int requested = onTop.get().getRequestedOrientation();
        boolean land = app().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only fixed landscape or portrait requests turn the screen; any other requested
        // orientation leaves it as it is.
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !land
                || requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && land) {
            rotate(!land);
            System.out.println("  rotated " + (land ? "port" : "land"));
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != toastShown) {
            toastShown = toast;
            CharSequence text = ShadowToast.getTextOfLatestToast();
            // A toast built from a custom view has no shadow text, so the first TextView inside
            // its view is used instead.
            if (text == null && toast.getView() != null) {
                List<View> texts = new ArrayList<>();
                collectTexts(toast.getView(), texts);
                text = texts.isEmpty() ? null : ((TextView) texts.get(0)).getText();
            }
            System.out.println("  toast: " + text);
        }
    }

    private void rotate(boolean land) throws InterruptedException {
        // The +land and +port qualifiers change only the orientation. configurationChange then
        // lets the top activity handle the change or be recreated.
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        onTop.configurationChange();
        idle(0);
    }

    /** The top window: a showing dialog, else the top activity. */
    private View topWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing; once the latest dialog is dismissed, the top
        // activity's window is used again.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : onTop.get().getWindow().getDecorView();
    }

    /** Taps the topmost shown view with this id; a finger on a view that takes no taps reaches its clickable parent. */
    private void tap(String idName) throws InterruptedException {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        List<View> found = new ArrayList<>();
        collect(topWindow(), id, found);
        if (found.isEmpty()) {
            System.out.println("  no view " + idName + " on screen");
            return;
        }
        // The search goes depth-first, and later children draw over earlier ones, so the last
        // match found is the topmost.
        click(found.get(found.size() - 1));
    }

    private void click(View view) throws InterruptedException {
        // Climbs to the nearest clickable ancestor. When none is clickable, the click goes to the
        // root view the climb stops at.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(0);
    }

    private static boolean onScreen(View view) {
        // isShown requires this view and all its ancestors to be visible and attached, and the
        // rect check also drops views clipped entirely out of sight.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static void collect(View view, int id, List<View> found) {
        // A hidden or off-screen view takes its whole subtree out of the search.
        if (!onScreen(view)) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Unlike collect, this checks no visibility: press filters with onScreen afterwards, and a
     * toast's view isn't on screen at all.
     */
    private static void collectTexts(View view, List<View> found) {
        if (view instanceof TextView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Prints the top window's shown texts (id name, * when selected, - when disabled) and progress bars. */
    private void screen() {
        System.out.println("  screen of " + onTop.get().getClass().getSimpleName() + ":");
        printTexts(topWindow());
    }

    private static void printTexts(View view) {
        if (!onScreen(view)) {
            return;
        }
        // Only ids with a non-zero top byte, the ones that come from resources, are looked up;
        // generated ids print with no name.
        String name = view.getId() != View.NO_ID && (view.getId() & 0xff000000) != 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + name + (view.isSelected() ? "*" : "") + (view.isEnabled() ? "" : "-") + " " + ((TextView) view).getText());
        } else if (view instanceof ProgressBar) {
            System.out.println("    " + name + " (in progress)");
        } else if (view.getContentDescription() != null) {
            // A view with no text but a content description, such as an icon button, prints the
            // description in brackets.
            System.out.println("    " + name + (view.isSelected() ? "*" : "") + (view.isEnabled() ? "" : "-") + " [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** {today HH:mm} in a call's JSON becomes that time of today in epoch milliseconds. */
    private static String today(String json) {
        // {today 08:30} becomes today's 08:30:00.000 local time in epoch milliseconds; all other
        // text is kept as it is.
        Matcher matcher = Pattern.compile("\\{today (\\d\\d):(\\d\\d)\\}").matcher(json);
        StringBuffer text = new StringBuffer();
        while (matcher.find()) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(1)));
            time.set(Calendar.MINUTE, Integer.parseInt(matcher.group(2)));
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            matcher.appendReplacement(text, String.valueOf(time.getTimeInMillis()));
        }
        return matcher.appendTail(text).toString();
    }

    /** A finger put on the middle of the topmost shown view with this id (app's, else Android's), moved by dx, dy dp in steps, lifted. */
    private void swipe(String idName, float dx, float dy) throws InterruptedException {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> found = new ArrayList<>();
        // When the app has no id of that name, the android package is tried next, so platform view
        // ids can be named too.
        collect(topWindow(), id != 0 ? id : RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android"), found);
        if (found.isEmpty()) {
            System.out.println("  no view " + idName + " on screen");
            return;
        }
        View view = found.get(found.size() - 1);
        // dx and dy are in dp: at density 2, dx 100 moves the finger 200 px.
        float density = view.getResources().getDisplayMetrics().density;
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 10 ms apart, each a tenth further along, so the finger covers the full
            // distance at 100 ms on the event clock.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * density * step / 10, y + dy * density * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx * density, y + dy * density, 0));
        idle(0);
    }

    /** Taps the topmost shown view that shows this text; a text that takes no taps passes it to its clickable parent. */
    private void press(String text) throws InterruptedException {
        List<View> texts = new ArrayList<>();
        collectTexts(topWindow(), texts);
        // Searched from the end, so the topmost view with matching text wins.
        for (int i = texts.size() - 1; i >= 0; i--) {
            if (onScreen(texts.get(i)) && text.contentEquals(((TextView) texts.get(i)).getText())) {
                click(texts.get(i));
                return;
            }
        }
        System.out.println("  no text " + text + " on screen");
    }

    /** JSON text as the Flutter codec hands it to a plug-in: maps, lists, strings, numbers, booleans. */
    static Object parse(String json) throws Exception {
        // nextValue reads a single value, so a bare string, number or boolean is accepted as well
        // as an object or array.
        return plain(new JSONTokener(json).nextValue());
    }

    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Recurses so nested objects and arrays become maps and lists all the way down.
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
        // JSON null becomes Java null; strings, numbers and booleans pass through as the tokener
        // produced them.
        return value == JSONObject.NULL ? null : value;
    }
}
