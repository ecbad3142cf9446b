package com.galtevik.app.galtevik_customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtevik.stubs.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start: runs the app as Android would, with Robolectric as its host. It starts the replacement
 * servers, launches the activity that the manifest names as launcher, grants the permissions the
 * app asks for (the user's part), runs the main looper and prints each screen it reaches (the
 * activity and its visible texts) until the app waits for the user. The app's files are kept in
 * target/launch-device between starts, as a phone keeps them. The property launch.tap may name
 * views (ids, comma-separated) for the user to tap, one each time the app waits.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static final File DEVICE = new File("target/launch-device");
    private final List<Activity> stack = new ArrayList<Activity>();
    private Dialog shownDialog;
    private Object answered;
    /** For each screen opened for a result, the request its caller made. */
    private final java.util.Map<Activity, Intent> requests = new java.util.HashMap<Activity, Intent>();

    @Test
    public void start() throws Exception {
        Stubs.start();
        Application app = RuntimeEnvironment.getApplication();
        copy(DEVICE.toPath(), app.getDataDir().toPath());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        String[] taps = System.getProperty("launch.tap", "").split(",");
        for (int tap = 0; ; tap++) {
            runUntilIdle();
            if (tap >= taps.length || taps[tap].trim().isEmpty()) {
                break;
            }
            int id = app.getResources().getIdentifier(taps[tap].trim(), "id", app.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null) {
                view = top().findViewById(id);
            }
            System.out.println("-- the user taps " + taps[tap].trim());
            view.performClick();
        }
        System.out.println("-- the app waits for the user");
        app.getSharedPreferences("call", 0).edit().commit();
        copy(app.getDataDir().toPath(), DEVICE.toPath());
    }

    private Activity top() {
        return stack.get(stack.size() - 1);
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        stack.add(activity);
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    /** Runs the looper and follows the app until nothing happens for three seconds. */
    private void runUntilIdle() throws Exception {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            // The looper's clock moves on with the real one.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** One thing the app asked for: a permission, a screen, a result, or a dialog. */
    private boolean step() throws Exception {
        Activity activity = top();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            System.out.println("-- the user grants " + String.join(", ", request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            return true;
        }
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        Intent next = shadow.getNextStartedActivity();
        if (next != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                if (activity.isFinishing()) {
                    stack.remove(activity);
                }
                open(next);
                if (forResult != null) {
                    requests.put(top(), next);
                }
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                System.out.println("-- the app hands on to Android: " + next);
            }
            return true;
        }
        if (activity.isFinishing() && stack.size() > 1) {
            stack.remove(activity);
            Activity below = top();
            if (requests.containsKey(activity)) {
                shadowOf(below).receiveResult(requests.remove(activity), shadow.getResultCode(), shadow.getResultIntent());
            }
            print(below.getClass().getSimpleName(), below.getWindow().getDecorView());
            return true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            print("dialog", dialog.getWindow().getDecorView());
            return true;
        }
        return false;
    }

    private static void print(String name, View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        System.out.println("== " + name + ": " + String.join(" | ", texts));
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

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else if (file.getFileName().toString().endsWith(".xml") || file.getParent().getFileName().toString().equals("databases")) {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
