/*
 * Drives the launcher rows through their views. Setup installs Mail with a launcher activity and
 * Game without one, stores Game as blocked on other networks, and builds the launcher. stored
 * reads the rule files back, so each check covers both the boxes and the stored state. The row box
 * and menu box of a network mirror each other, and lockdown is checked when both networks are
 * blocked.
 */
package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher's app list, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class RuleAdapter8dcubeTest {
    Main8dcubeActivity main;
    RecyclerView list;

    @Before
    public void start() {
        Main8dcubeStart.install("com.example.mail", "Mail", true);
        Main8dcubeStart.install("com.example.game", "Game", false);
        // Stored before the activity is built, so this rule is read into Game's row.
        RuntimeEnvironment.getApplication().getSharedPreferences("other", Context.MODE_PRIVATE).edit().putBoolean("com.example.game", true).commit();
        main = Robolectric.buildActivity(Main8dcubeActivity.class).setup().get();
        list = main.findViewById(R.id.list);
    }

    static RuleAdapter8dcube.ViewHolder row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RuleAdapter8dcube.ViewHolder holder = (RuleAdapter8dcube.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.tvName.getText().toString().equals(name)) return holder;
        }
        // Only rows attached to the list are searched, so a row that is not laid out is not found.
        throw new AssertionError("no row " + name);
    }

    /** The touch that the menu's boxes wait for, then the click. */
    static void tap(View view) {
        // A single ACTION_DOWN at the origin with no matching up event. performClick then runs the
        // click listener directly.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.performClick();
    }

    boolean stored(String network, String pname) {
        return main.getSharedPreferences(network, Context.MODE_PRIVATE).getBoolean(pname, false);
    }

    void search(String text, int rows) throws InterruptedException {
        ((EditText) main.findViewById(R.id.search)).setText(text);
        // Filtering publishes its result through the main looper, so the loop sleeps and idles up
        // to 200 times, about two seconds, until the row count matches.
        for (int i = 0; i < 200 && list.getChildCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, list.getChildCount());
    }

    @Test
    public void launcherListsAppsWithStoredState() {
        // Three rows: Mail, Game and the app under test.
        assertEquals(3, list.getChildCount());
        assertNotNull(row(list, "Mail").ivIcon.getDrawable());
        RuleAdapter8dcube.ViewHolder game = row(list, "Game");
        assertFalse(game.cbWifi.isChecked());
        assertTrue(game.cbOther.isChecked() && game.mobile_data_blocker.isChecked());
        // A blocked box is tinted red, and an open one white, as the next test shows.
        assertEquals(Color.RED, game.cbOther.getButtonTintList().getDefaultColor());
    }

    @Test
    public void wifiBlockedFromRowAndMenu() {
        RuleAdapter8dcube.ViewHolder mail = row(list, "Mail");
        // The row's Wi-Fi box stores the rule and also checks the menu's Wi-Fi box.
        mail.cbWifi.performClick();
        assertTrue(stored("wifi", "com.example.mail"));
        assertTrue(mail.wifi_blocker.isChecked());
        assertEquals(Color.RED, mail.cbWifi.getButtonTintList().getDefaultColor());
        // Tapping the checked menu box unblocks, which clears both the stored rule and the row
        // box.
        tap(mail.wifi_blocker);
        assertFalse(stored("wifi", "com.example.mail"));
        assertFalse(mail.cbWifi.isChecked());
        assertEquals(Color.WHITE, mail.cbWifi.getButtonTintList().getDefaultColor());
    }

    @Test
    public void otherBlockedFromRowAndMenu() {
        RuleAdapter8dcube.ViewHolder mail = row(list, "Mail");
        tap(mail.mobile_data_blocker);
        assertTrue(stored("other", "com.example.mail"));
        assertTrue(mail.cbOther.isChecked());
        mail.cbOther.performClick();
        assertFalse(stored("other", "com.example.mail"));
        assertFalse(mail.mobile_data_blocker.isChecked());
    }

    @Test
    public void lockdownBlocksBothAndBlockingMarkLiftsIt() {
        RuleAdapter8dcube.ViewHolder mail = row(list, "Mail");
        // Lockdown stores both rules at once and shows the blocking mark.
        tap(mail.lockdown_mode);
        assertTrue(stored("wifi", "com.example.mail") && stored("other", "com.example.mail"));
        assertTrue(mail.lockdown_mode.isChecked());
        assertEquals(View.VISIBLE, mail.blocking.getVisibility());
        // Clicking the mark undoes both rules and hides the mark.
        mail.blocking.performClick();
        assertFalse(stored("wifi", "com.example.mail") || stored("other", "com.example.mail"));
        assertFalse(mail.cbWifi.isChecked() || mail.cbOther.isChecked() || mail.lockdown_mode.isChecked());
        assertEquals(View.GONE, mail.blocking.getVisibility());
    }

    @Test
    public void unblockingOneNetworkEndsLockdown() {
        RuleAdapter8dcube.ViewHolder mail = row(list, "Mail");
        mail.cbWifi.performClick();
        mail.cbOther.performClick();
        // Blocking both networks one at a time also checks lockdown.
        assertTrue(mail.lockdown_mode.isChecked());
        mail.cbOther.performClick();
        assertFalse(mail.lockdown_mode.isChecked());
        assertTrue(stored("wifi", "com.example.mail"));
        // With one network still blocked, the mark is INVISIBLE rather than GONE, which is the
        // state when nothing is blocked.
        assertEquals(View.INVISIBLE, mail.blocking.getVisibility());
    }

    @Test
    public void expandStaysOnTheRule() throws InterruptedException {
        // Clicking headerr opens the row's menu.
        row(list, "Mail").headerr.performClick();
        assertEquals(View.VISIBLE, row(list, "Mail").expand_menu.getVisibility());
        // Filtering to "mai" binds the row again, and the menu stays open because expand is held
        // on the rule.
        search("mai", 1);
        assertTrue(row(list, "Mail").checkBox3.isChecked());
        // checkBox3 is checked while the menu is open, and clicking it closes the menu.
        row(list, "Mail").checkBox3.performClick();
        assertEquals(View.GONE, row(list, "Mail").expand_menu.getVisibility());
    }

    @Test
    public void searchFiltersByName() throws InterruptedException {
        // Matching ignores case: "GAM" finds Game.
        search("GAM", 1);
        row(list, "Game");
        search("nothing like it", 0);
        // An empty text brings back all three rows.
        search("", 3);
    }

    @Test
    public void launchApp() {
        row(list, "Mail").launch_app.performClick();
        assertEquals("com.example.mail", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // Game has no launcher activity, so no launch intent resolves and a toast is shown
        // instead.
        row(list, "Game").launch_app.performClick();
        assertEquals("Unable to Launch App", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appInfo() {
        row(list, "Game").app_info.performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        // The data is a package URI naming the row's package.
        assertEquals("package:com.example.game", info.getDataString());
    }
}
