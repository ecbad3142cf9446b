package com.galtevik.app.galtevik_customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevik.stubs.Stubs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the phone and its user around the app under Robolectric: starts the replacement servers and
 * the launcher activity, grants the permissions the app asks for, runs the main looper with its clock
 * moving on with the real one, opens each screen the app starts (hands results back and destroys the
 * finished screens), and taps views. Intents for other apps are kept in handedOn.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> handedOn = new ArrayList<Intent>();
    /** The screens open, the top one last. */
    public final List<Activity> stack = new ArrayList<Activity>();
    private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<Activity, ActivityController<? extends Activity>>();
    private final boolean print;
    private Object answered;
    private final List<String> denied = new ArrayList<String>();
    private Dialog shownDialog;

    public Phone(boolean print) {
        this.print = print;
    }

    /** Starts the servers and the launcher activity, on a phone whose number is 010-1234-5678. */
    public Phone start() throws Exception {
        Stubs.start();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("010-1234-5678");
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return this;
    }

    /** Starts with the terms agreed on an earlier start, and answers the update prompt (the stand-in has a newer version). */
    public Phone startOnMainScreen(boolean toStore) throws Exception {
        agreedTerms().start();
        runUntilOn(MainActivity.class);
        runUntil(() -> dialog() != null);
        tap(toStore ? "btnLeft" : "btnRight");
        return this;
    }

    /** A GPS fix at the point and a tap on the current-location button: the start gets the place's name. */
    public void startHere(double lat, double lon, String name) throws Exception {
        locate(lat, lon);
        runUntilIdle(300);
        tap("btnCurPoint");
        runUntil(() -> ((TextView) view("btnStart")).getText().toString().equals(name));
    }

    /** The user searches the arrival by name and sets the first result, back on the main screen. */
    public void chooseArrival(String keyword) throws Exception {
        tap("btnArrive");
        runUntilOn(com.galtevik.app.galtevik_customer.Activity.SearchPoiActivity.class);
        search("etSearch", keyword);
        final ListView results = view("lvPoi");
        runUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        tapRow("lvPoi", 0);
        tap("btnSetPoi");
        runUntilOn(MainActivity.class);
    }

    /** The user opens the side menu's row, and the screen it leads to comes up. */
    public <T extends Activity> T menu(int row, Class<T> screen) throws Exception {
        tapRow("lvMenu", row);
        return runUntilOn(screen);
    }

    /** The user will refuse these permissions when the app asks. */
    public Phone deny(String... permissions) {
        denied.addAll(Arrays.asList(permissions));
        return this;
    }

    /** The other app that the request was handed on to answers it. */
    public void answer(Intent request, int resultCode, Intent data) {
        shadowOf(top()).receiveResult(request, resultCode, data);
    }

    /** The terms were agreed on an earlier start. */
    public Phone agreedTerms() {
        app.getSharedPreferences("call", Context.MODE_PRIVATE).edit().putBoolean("stipulation", true).commit();
        return this;
    }

    /** A GPS fix at the point, a while after the last one. */
    public void locate(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /** The user types the text into the field, then presses the keyboard's search key. */
    public void search(String idName, String text) {
        EditText field = (EditText) view(idName);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The user taps the row at the position of the list. */
    public void tapRow(String idName, int position) {
        ListView list = (ListView) view(idName);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(String idName) {
        return (T) top().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    public Activity top() {
        return stack.get(stack.size() - 1);
    }

    public void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        controllers.put(activity, controller);
        stack.add(activity);
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    /** The user leaves: every screen still open is closed. */
    public void close() {
        for (Activity activity : controllers.keySet()) {
            destroy(activity);
        }
    }

    /** As Android does soon after a finished screen has left: pauses, stops and destroys it. */
    private void destroy(Activity activity) {
        if (!activity.isDestroyed()) {
            controllers.get(activity).pause().stop().destroy();
        }
    }

    /** Runs the app until nothing happens for quietMillis. */
    public void runUntilIdle(long quietMillis) throws Exception {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Runs the app until the condition holds. */
    public void runUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there: " + texts());
            }
            step();
        }
    }

    /** Runs until the given screen is on top. */
    public <T extends Activity> T runUntilOn(final Class<T> screen) throws Exception {
        runUntil(() -> screen.isInstance(top()));
        return screen.cast(top());
    }

    public void tap(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = dialog() != null ? dialog().findViewById(id) : null;
        if (view == null) {
            view = top().findViewById(id);
        }
        if (print) {
            System.out.println("-- the user taps " + idName);
        }
        view.performClick();
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts of the top screen, or of the dialog shown over it. */
    public String texts() {
        List<String> texts = new ArrayList<String>();
        collect(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView(), texts);
        return String.join(" | ", texts);
    }

    /** One step of the looper's clock, then one thing the app asked for, if any. */
    private boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
        Activity activity = top();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            if (print) {
                System.out.println("-- the user grants " + String.join(", ", request.requestedPermissions));
            }
            int[] granted = new int[request.requestedPermissions.length];
            for (int i = 0; i < granted.length; i++) {
                boolean deny = denied.contains(request.requestedPermissions[i]);
                granted[i] = deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
                if (deny) {
                    shadowOf(app).denyPermissions(request.requestedPermissions[i]);
                } else {
                    shadowOf(app).grantPermissions(request.requestedPermissions[i]);
                }
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            return true;
        }
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        Intent next = shadow.getNextStartedActivity();
        if (next != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
                if (activity.isFinishing()) {
                    stack.remove(activity);
                    destroy(activity);
                }
                if (forResult != null) {
                    requests.put(top(), next);
                }
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                handedOn.add(next);
                if (print) {
                    System.out.println("-- the app hands on to Android: " + next);
                }
            }
            return true;
        }
        if (activity.isFinishing() && stack.size() > 1) {
            stack.remove(activity);
            Activity below = top();
            if (requests.containsKey(activity)) {
                shadowOf(below).receiveResult(requests.remove(activity), shadow.getResultCode(), shadow.getResultIntent());
            }
            destroy(activity);
            print(below.getClass().getSimpleName(), below.getWindow().getDecorView());
            return true;
        }
        Dialog dialog = dialog();
        if (dialog != null && dialog != shownDialog) {
            shownDialog = dialog;
            print("dialog", dialog.getWindow().getDecorView());
            return true;
        }
        return false;
    }

    private void print(String name, View root) {
        if (print) {
            List<String> texts = new ArrayList<String>();
            collect(root, texts);
            System.out.println("== " + name + ": " + String.join(" | ", texts));
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
