/*
 * Before each test, installs three sample packages and sets storage sizes through StartApp, then
 * opens UninstallManager and waits for its list and storage line. The tests then drive the screen
 * through its fields (my_list, apps, customAdapter, progressDialog) and through menu ids passed
 * straight to onOptionsItemSelected. They check which apps are listed, APK size rounding, the
 * storage text and the thread that sets it, checked state after taps and view reuse, the uninstall
 * and share intents, the reload on resume and the ad toast.
 */
package com.priririo.uninstallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priririo.uninstallapp.models.UserApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UninstallManagerTest {

    private UninstallManager screen;

    @Before
    public void setUp() throws Exception {
        // Installs three packages, but only two are expected in the list: the plain system app is
        // left out.
        StartApp.installSamples();
        // System partition 10 GB with 1.5 GB free, external storage 20 GB with 10 GB free.
        StartApp.registerStorage(2621440, 393216, 5242880, 2621440);
        // open returns only after the storage line is no longer empty, so every test starts with
        // the list and the storage line already loaded.
        screen = StartApp.open(new Intent());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void select(int id) {
        // A RoboMenuItem that carries only an id is enough, because no menu is inflated for it.
        screen.onOptionsItemSelected(new RoboMenuItem(id));
    }

    @Test
    public void listsUserAndUpdatedSystemAppsWithTheirVersions() {
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < screen.my_list.getChildCount(); i++) {
            View row = screen.my_list.getChildAt(i);
            rows.add(text(row, R.id.app_title) + " " + text(row, R.id.app_version));
        }
        // Settings, which has only FLAG_SYSTEM, must be absent; a set is used so that row order
        // does not matter.
        assertEquals(Set.of("Notes Version 2.1", "Maps Version 11.4"), rows);
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void apkSizeIsInMegabytesRoundedToTwoDecimals() throws Exception {
        // Notes' APK is 5347737 bytes; 5347737 / 1048576 ≈ 5.09999, which rounds to 5.1, and the
        // delta of 0 requires the rounding to give exactly that value.
        assertEquals(5.1, screen.getApkSize(screen, "com.example.notes"), 0);
    }

    @Test
    public void storageLineSumsBothPartitionsInWholeGigabytesAndIsSetOnTheMainThread() throws Exception {
        TextView top = screen.findViewById(R.id.lb_top);
        // 10 GB plus 20 GB makes 30 GB in total, and 1.5 GB plus 10 GB makes 11.5 GB free, so 18.5
        // GB is used; the expected text drops the fractions, giving 18 and 11.
        assertEquals("Space Used: 18GB/30GB Free: 11GB", top.getText().toString());

        // A storage read that ends after the window is attached, as a slow one does on a phone.
        StartApp.registerStorage(2621440, 2621440, 5242880, 5242880);
        // A copy-on-write list, because the watcher may be called on whichever thread sets the
        // text.
        List<Looper> setBy = new CopyOnWriteArrayList<>();
        top.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                // Records the looper of the thread that changes the text; a change made off the
                // main thread would record a different looper or null and fail the final
                // assertion.
                setBy.add(Looper.myLooper());
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        // Reads storage again after the new stats were registered, in which every block is free.
        screen.loadStorage();
        StartApp.awaitStorageLine(screen, "Space Used: 18GB/30GB Free: 11GB");
        // With every block free, 0 GB is used out of 30 GB and all 30 GB are free.
        assertEquals("Space Used: 0GB/30GB Free: 30GB", top.getText().toString());
        // Exactly one change is allowed, and it must be made on the main looper.
        assertEquals(List.of(Looper.getMainLooper()), setBy);
    }

    @Test
    public void rowAndBoxTapsSetTheCheckedStateOfTheirOwnApp() {
        View row = screen.my_list.getChildAt(0);
        CheckBox box = row.findViewById(R.id.app_checkbox);
        UserApp first = screen.apps.get(0);
        UserApp second = screen.apps.get(1);

        // A row click flips both the checkbox on screen and the model's flag, and a second click
        // on the same row flips both back.
        shadowOf(screen.my_list).performItemClick(0);
        assertTrue(box.isChecked() && first.getChecked());
        shadowOf(screen.my_list).performItemClick(0);
        assertFalse(box.isChecked() || first.getChecked());
        box.performClick();
        assertTrue(first.getChecked());

        // getView reuses the first row's view for position 1; its box must show the second app's
        // unchecked state and not the first app's leftover check.
        assertSame(row, screen.customAdapter.getView(1, row, screen.my_list));
        assertEquals(second.getTitle(), text(row, R.id.app_title));
        assertFalse(box.isChecked());
        box.performClick();
        // After reuse, a tap on the box changes only the second app, and the first app stays
        // checked.
        assertTrue(second.getChecked() && first.getChecked());
    }

    @Test
    public void checkAllTogglesEveryApp() {
        select(R.id.check_all);
        assertTrue(screen.apps.get(0).getChecked() && screen.apps.get(1).getChecked());
        select(R.id.check_all);
        assertFalse(screen.apps.get(0).getChecked() || screen.apps.get(1).getChecked());
    }

    @Test
    public void uninstallSendsOneDeleteRequestPerCheckedApp() {
        // With nothing checked, uninstall starts no activity.
        select(R.id.action_uninstall);
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(screen.my_list).performItemClick(1);
        select(R.id.action_uninstall);
        Intent delete = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + screen.apps.get(1).getPackageName(), delete.getDataString());
        // One checked app gives exactly one delete intent.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheStoreLinkAsText() {
        select(R.id.action_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.priririo.uninstallapp"));
    }

    @Test
    public void resumeDropsAnAppRemovedWhilePaused() throws Exception {
        // A second activity, separate from screen, so that pause and resume can be driven through
        // its controller.
        ActivityController<UninstallManager> controller =
                Robolectric.buildActivity(UninstallManager.class).setup();
        // settle waits until the serial AsyncTask executor has run everything queued before it,
        // then runs the main looper, so the first list load has finished before pausing.
        StartApp.settle();
        controller.pause();
        // Removes the package from the package manager while the activity is paused, so the change
        // can only be seen through the reload on resume.
        shadowOf(screen.getPackageManager()).removePackage("com.example.notes");
        controller.resume();
        StartApp.settle();
        // Only Maps is left, which shows that resume reloaded the list and did not keep the old
        // one.
        assertEquals(1, controller.get().apps.size());
        assertEquals("Maps", controller.get().apps.get(0).getTitle());
    }

    @Test
    public void loadedRewardedAdIsShownAtOnce() {
        assertEquals("onRewardedVideoAdLoaded", ShadowToast.getTextOfLatestToast());
    }
}
