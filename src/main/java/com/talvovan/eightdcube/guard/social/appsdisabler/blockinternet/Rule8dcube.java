/*
 * Builds one record per installed package from the package manager and the two rule files, and
 * returns the list sorted by label without regard to case. Each record holds the blocked flags as
 * read when it was made, and nothing in this class writes them back to the files. Expand is view
 * state kept on the record.
 */
package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One installed app and its blocked state on Wi-Fi and on other networks, as stored in the
 * SharedPreferences files "wifi" and "other" under its package name.
 */
public class Rule8dcube {
    public PackageInfo info;
    public String name;
    public boolean system;
    public boolean disabled;
    public boolean wifi_blocked;
    public boolean other_blocked;
    /**
     * Whether the row's menu is open. It is kept on the rule, so it survives rebinding after a
     * filter, as the expand test checks.
     */
    private boolean expand = false;

    private Rule8dcube(PackageInfo info, Context context) {
        PackageManager pm = context.getPackageManager();
        this.info = info;
        this.name = info.applicationInfo.loadLabel(pm).toString();
        // FLAG_SYSTEM is one bit of flags, so the mask is nonzero only for system apps.
        this.system = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        this.disabled = !info.applicationInfo.enabled;
        // A package with no entry in a file reads as false, so a newly installed app starts open
        // on both networks.
        this.wifi_blocked = context.getSharedPreferences("wifi", Context.MODE_PRIVATE).getBoolean(info.packageName, false);
        this.other_blocked = context.getSharedPreferences("other", Context.MODE_PRIVATE).getBoolean(info.packageName, false);
    }

    /**
     * The rules of every installed app, sorted by name.
     */
    public static List<Rule8dcube> getRules(Context context) {
        List<Rule8dcube> listRules = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
            listRules.add(new Rule8dcube(info, context));
        // Case is ignored, so "browser" sorts before "Game", and "Game" before "mail".
        listRules.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return listRules;
    }

    public Drawable getIcon(Context context) {
        return info.applicationInfo.loadIcon(context.getPackageManager());
    }

    public String getPname() {
        return info.packageName;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
