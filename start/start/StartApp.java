/*
 * Runs the app inside a single Robolectric test and records what a user would see. It registers a
 * back camera with a flash and a media provider, writes the requested preferences, then launches
 * the first activity. A loop advances the main looper in 100 ms steps alongside real sleeps. On
 * each step it handles a newly shown dialog, a pending tap and the next started intent. launch
 * swaps the front controller in device lifecycle order, and save draws a view into a numbered PNG;
 * shots, tapped and front are the state the loop shares.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;

import com.valvovo.flashlight.util.SharedPref;
import com.valvovo.flashlight.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app on Robolectric as a device would: the manifest's launcher activity with the
 * MAIN/LAUNCHER intent, or the activity named by -Dactivity (with -Dextras=key=value,...) as
 * "am start" does, as on a later run (the agreement accepted). The main looper runs for -Dseconds; each activity that comes to the front and
 * each dialog is printed and saved as a PNG in target/screens. A dialog's positive button is
 * pressed after its picture is taken, as a user accepting it. -Dprefs=file/key=value,... stores
 * settings before the start; -Dtap=id taps that view of the front activity once it shows,
 * and an intent started without a class (an installer, a browser) is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Relative to the working directory the test runs in.
     */
    private final File out = new File("target/screens");
    /**
     * Numbers the pictures so file names sort in the order they were taken.
     */
    private int shots;
    /**
     * Set by the first tap, so -Dtap fires at most once per run.
     */
    private boolean tapped;
    /**
     * Controller of the activity launched last; null until the first launch.
     */
    private ActivityController<? extends Activity> front;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        out.mkdirs();
        addBackCamera(app);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY); // the device's media store
        // -Dprefs=file/key=value,...: settings stored before the start (true/false as booleans)
        for (String pair : System.getProperty("prefs", "").split(",(?=[\\w/]+=)")) {
            // The prefs split cuts only at a comma followed by name= or file/name=, so values may
            // contain commas; "ui/mode=dark,x" gives file ui, key mode, value "dark,x".
            String[] kv = pair.split("[/=]", 3);
            // A pair without a file part, such as key=value, splits into two parts and is skipped,
            // as is the single empty string from an unset -Dprefs.
            if (kv.length < 3) {
                continue;
            }
            SharedPreferences.Editor editor = app.getSharedPreferences(kv[0], Context.MODE_PRIVATE).edit();
            // Only the exact lowercase words become booleans; every other value, numbers included,
            // is stored as a string.
            if (kv[2].equals("true") || kv[2].equals("false")) {
                editor.putBoolean(kv[1], Boolean.parseBoolean(kv[2])).commit();
            } else {
                editor.putString(kv[1], kv[2]).commit();
            }
        }
        if (!System.getProperty("activity", "").isEmpty()) {
            // A named screen starts as on a later run of the app: the agreement was accepted, and
            // the SDKs start as MyApplication starts them then.
            SharedPref.getInstance(app).putBoolean("flashlight_first", true);
            Utils.initThirdSdk(app);
            // Twenty passes of 50 ms sleep, each advancing the looper 100 ms, let what
            // initThirdSdk started run before the launch.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        launch(firstIntent(app));
        Dialog seen = null;
        // The default of 8 seconds gives 80 passes, each advancing the looper 100 ms after
        // sleeping 100 ms.
        int steps = Integer.parseInt(System.getProperty("seconds", "8")) * 10;
        for (int i = 0; i < steps; i++) {
            Thread.sleep(100); // background work runs in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // seen holds the last handled dialog, so a dialog still showing on a later pass is not
            // saved or clicked again.
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                save(dialog.getWindow().getDecorView(), "dialog");
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
            // getIdentifier returns 0 when the name is empty or is not an id resource.
            View tap = front == null ? null : front.get().findViewById(app.getResources()
                    .getIdentifier(System.getProperty("tap", ""), "id", app.getPackageName()));
            if (tap != null && tap.isShown() && tap.isEnabled() && !tapped) {
                tapped = true;
                System.out.println("tap: " + System.getProperty("tap"));
                tap.performClick();
            }
            // One started intent is taken per pass, so several started together are handled on
            // successive passes.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
            } else if (next != null) {
                System.out.println("intent: " + next);
            }
        }
        // A last picture of the front activity, unless it is finishing.
        if (front != null && !front.get().isFinishing()) {
            save(front.get().getWindow().getDecorView(), front.get().getClass().getSimpleName() + "-end");
        }
    }

    private Intent firstIntent(Context context) {
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            // Takes the first MAIN/LAUNCHER activity in the package; get(0) throws if the manifest
            // declares none.
            ResolveInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(context, info.activityInfo.name);
        } else {
            intent = new Intent().setClassName(context, name);
        }
        // Extras split on every comma, so a value cannot contain one: mode=night,count=3,on=true
        // gives a string, an int and a boolean.
        for (String pair : System.getProperty("extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            if (kv[1].equals("true") || kv[1].equals("false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else if (kv[1].matches("-?\\d+")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        // Class.forName throws for an unknown name; the cast itself is unchecked.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // As a device does: pause the front, set up the next, then stop the one left.
        ActivityController<? extends Activity> left = front != null && !front.get().isFinishing() ? front : null;
        if (left != null) {
            left.pause();
        }
        // setup() takes the new activity through create, start, resume and visible, between the
        // old one's pause and stop.
        front = Robolectric.buildActivity(cls, intent).setup();
        if (left != null) {
            left.stop();
        }
        // Half a second of looper time lets the new screen's posted work run before it is
        // captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Activity activity = front.get();
        System.out.println("front: " + cls.getName() + (activity.isFinishing() ? " (finished at once)" : ""));
        if (!activity.isFinishing()) {
            save(activity.getWindow().getDecorView(), cls.getSimpleName());
        }
    }

    private void save(View view, String name) throws Exception {
        // A view that was never laid out is measured within at most 1080 by 1920 pixels and laid
        // out at its measured size.
        if (view.getWidth() == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST);
            view.measure(w, View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // mAttachInfo is read by reflection; for a detached view it is null and the drawing time
        // is left unchanged.
        Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
        if (attachInfo != null) { // the time that view animations are drawn at: now
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The third picture named dialog becomes 03-dialog.png; from the 100th on, the number has
        // three digits.
        File file = new File(out, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved: " + file);
    }

    /** The device's back camera with a flash, so that the torch and the night camera have one. */
    private static void addBackCamera(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // The flash flag is set explicitly because newCameraCharacteristics starts without it.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }
}
