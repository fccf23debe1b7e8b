package com.priririo.uninstallapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app on Robolectric, which is the phone here: installs sample apps, gives the storage a
 * size, opens SplashActivity, follows it into UninstallManager and prints what the screen shows.
 * Not named *Test, so `mvn test` leaves it out; the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        installSamples();
        // Blocks are 4096 bytes each. The system partition is 10 GiB with 5 GiB free, and external
        // storage is 20 GiB with 10 GiB free.
        registerStorage(2621440, 1310720, 5242880, 2621440);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(splash.SPLASH_TIME_OUT, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Prints "and finished" only when the splash has called finish.
        System.out.println("Splash opened " + next.getComponent().getShortClassName()
                + (splash.isFinishing() ? " and finished" : ""));

        UninstallManager screen = open(next);
        System.out.println(((TextView) screen.findViewById(R.id.lb_top)).getText());
        ListView list = screen.findViewById(R.id.list_app);
        // getChildCount counts only rows the ListView has laid out, not every app in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.app_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.app_version)).getText() + " | "
                    + (((CheckBox) row.findViewById(R.id.app_checkbox)).isChecked() ? "checked" : "unchecked"));
        }
    }

    /** Installs a user app, an updated system app and a plain system app. */
    static void installSamples() throws Exception {
        // 5347737 bytes is 5.0999 MiB, which the size test expects as 5.1. Maps is exactly 2 MiB
        // and Settings is exactly 1 MiB. Flags 0 makes Notes a user app.
        install("com.example.notes", "Notes", "2.1", 0, 5347737);
        install("com.example.maps", "Maps", "11.4",
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 2097152);
        install("com.example.settings", "Settings", "15", ApplicationInfo.FLAG_SYSTEM, 1048576);
    }

    /** Installs an app whose APK is a file of the given length. */
    static void install(String packageName, String label, String version, int flags, long apkBytes)
            throws Exception {
        File apk = File.createTempFile(packageName, ".apk");
        apk.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // setLength gives the file its length without writing data, so only the length
            // matters.
            file.setLength(apkBytes);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        // The installed package reports the temp file as its APK path.
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Sizes the system partition and external storage, in blocks of 4096 bytes. */
    static void registerStorage(int systemBlocks, int systemFree, int externalBlocks, int externalFree) {
        // Free and available blocks get the same count, so either reading gives the same free
        // space.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), systemBlocks, systemFree, systemFree);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), externalBlocks, externalFree,
                externalFree);
    }

    /** Opens UninstallManager and waits until its app list and storage line are there. */
    static UninstallManager open(Intent intent) throws Exception {
        UninstallManager screen = Robolectric.buildActivity(UninstallManager.class, intent).setup().get();
        settle();
        // An empty before-text means: wait until the storage line has any text at all.
        awaitStorageLine(screen, "");
        return screen;
    }

    /** Waits until the storage line has changed from the given text and the main thread has run. */
    static void awaitStorageLine(UninstallManager screen, String before) throws Exception {
        TextView top = screen.findViewById(R.id.lb_top);
        // Polls at most 500 times at 10 ms each, about five seconds, then returns without failing.
        // Each turn runs the tasks queued on the main thread.
        for (int i = 0; i < 500 && top.getText().toString().equals(before); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets every app list load that has been started finish and reach the screen. */
    static void settle() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this marker has run, every
        // task queued before it has finished. get throws if that takes over 10 seconds.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        // Idling afterwards delivers the results those tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
