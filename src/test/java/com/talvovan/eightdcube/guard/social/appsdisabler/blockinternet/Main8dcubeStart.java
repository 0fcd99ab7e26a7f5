/*
 * Installs packages into Robolectric's package manager. start then stores one blocked rule in each
 * rule file, opens the launcher and prints every attached row with its two boxes. The test classes
 * share install and call it in their setup before the launcher is built, so the rules list sees
 * those packages.
 */
package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, with a few apps installed, and prints the rows that the
 * launcher shows. A runner, not a test: mvn test leaves it out (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Main8dcubeStart {

    /** Installs an app in Robolectric's package manager, with a launcher activity when asked. */
    static void install(String pname, String label, boolean launchable) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pname;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pname;
        // loadLabel returns nonLocalizedLabel when it is set, so the row shows this name.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        // A package without a launcher activity still gets a row but has no launch intent, as the
        // launch test checks for Game.
        if (!launchable) return;
        ComponentName main = new ComponentName(pname, pname + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity and its MAIN/LAUNCHER filter let the package manager resolve a launch
        // intent for this package.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void start() {
        install("com.example.browser", "Browser", true);
        install("com.example.mail", "Mail", true);
        install("com.example.game", "Game", true);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so both rules are stored before the launcher reads them: Game is
        // blocked on Wi-Fi and Mail on other networks.
        context.getSharedPreferences("wifi", Context.MODE_PRIVATE).edit().putBoolean("com.example.game", true).commit();
        context.getSharedPreferences("other", Context.MODE_PRIVATE).edit().putBoolean("com.example.mail", true).commit();

        Main8dcubeActivity main = Robolectric.buildActivity(Main8dcubeActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        // The count also includes the app under test, which is itself an installed package.
        System.out.println(main.getTitle() + ": " + list.getChildCount() + " apps");
        for (int i = 0; i < list.getChildCount(); i++) {
            RuleAdapter8dcube.ViewHolder row = (RuleAdapter8dcube.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            // "mobile" labels the box for other networks.
            System.out.println(row.tvName.getText() + ": Wi-Fi " + (row.cbWifi.isChecked() ? "blocked" : "open")
                    + ", mobile " + (row.cbOther.isChecked() ? "blocked" : "open"));
        }
    }
}
