package com.wellebex.quote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.wellebex.gmubase.network.LightGateway;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.OfflineUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The start: starts the stand-in servers as processes, launches an activity of the manifest
 * (the launcher, or -Dactivity=CLASS with -Dextra.KEY=VALUE string extras), runs the main looper
 * for -Dwait milliseconds, prints the visible text of the screen and writes it to -Dpng.
 * Not a test: normal test runs leave it out (its name matches no test pattern); README runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * A stand-in server: the settings that point the app at it, then its main class and
     * arguments. It prints one line once it listens. One missing from the class path is skipped.
     */
    private static final class StandIn {
        final Runnable pointAppAtIt;
        final String[] command;

        StandIn(Runnable pointAppAtIt, String... command) {
            this.pointAppAtIt = pointAppAtIt;
            this.command = command;
        }
    }

    /** The stand-in servers. Add yours. */
    private static final StandIn[] STAND_INS = {
        // the port of src/main/assets/config.json
        new StandIn(() -> { }, "com.wellebex.stubs.trade.TradeServer", "9301", "stubs/data"),
        new StandIn(() -> {
            SharedPreferencesManager.setPreferenceValue("light_authgw_server", "http://127.0.0.1:8090");
            SharedPreferencesManager.setPreferenceValue("light_configgw_server", "http://127.0.0.1:8090");
            // the app-start update read the settings before they pointed here: read them again and rerun it
            try {
                LightGateway.newHelper();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            new OfflineUpdateManager(RuntimeEnvironment.getApplication()).fullPackUpdate();
        }, "com.wellebex.stubs.LightGatewayStub", "8090"),
    };

    @Test
    public void start() throws Exception {
        List<Process> standIns = new ArrayList<>();
        try {
            for (StandIn standIn : STAND_INS) {
                if (exists(standIn.command[0])) {
                    standIns.add(startStandIn(standIn.command));
                    standIn.pointAppAtIt.run();
                }
            }
            Application app = RuntimeEnvironment.getApplication();
            String name = System.getProperty("activity", "");
            Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name);
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("extra.")) {
                    intent.putExtra(key.substring("extra.".length()), System.getProperty(key));
                }
            }
            Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(activity, intent).setup();
            for (long end = System.currentTimeMillis() + Long.getLong("wait", 3000); System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            showScreen(new File(System.getProperty("png", "target/screen.png")));
        } finally {
            for (Process process : standIns) {
                process.destroy();
            }
        }
    }

    private static boolean exists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static Process startStandIn(String[] standIn) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(standIn));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        System.out.println(out.readLine());
        Thread echo = new Thread(() -> out.lines().forEach(System.out::println));
        echo.setDaemon(true);
        echo.start();
        return process;
    }

    /** Prints the text of every window on screen, top to bottom, and draws them into one PNG. */
    private static void showScreen(File png) throws Exception {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String windowName : windows.getViewRootNames()) {
            roots.add(windows.getRootView(windowName));
        }
        // the activity's window at the bottom, then dialogs, then sub-windows such as popups
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        for (View root : roots) {
            printText(root);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            Canvas canvas = new Canvas(screen);
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
