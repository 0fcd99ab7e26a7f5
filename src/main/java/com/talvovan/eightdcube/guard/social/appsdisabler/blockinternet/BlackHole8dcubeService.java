package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

/**
 * Blocks the internet of the apps blocked on the network in use. It holds a local VPN interface
 * that only those apps are sent into; nothing reads it, so their traffic goes nowhere, and every
 * other app goes past the VPN. With no app blocked, it holds no interface.
 */
public class BlackHole8dcubeService extends VpnService {
    private static final String TAG = "Firewall.Service";
    ParcelFileDescriptor vpn;
    private String network;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getNetwork(context).equals(network)) apply();
        }
    };

    /**
     * Whether blocking is on: set by the general settings switch, cleared by a revoke.
     */
    static boolean isEnabled(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("enabled", false);
    }

    static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply();
    }

    /**
     * "wifi" while on Wi-Fi, "other" otherwise: the names of the rule files.
     */
    static String getNetwork(Context context) {
        NetworkInfo ni = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "other";
    }

    /**
     * Re-applies the rules when blocking is on and the rules of network changed are the ones in use.
     */
    public static void reload(String network, Context context) {
        if (isEnabled(context) && network.equals(getNetwork(context)))
            context.startService(new Intent(context, BlackHole8dcubeService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        apply();
        return START_STICKY;
    }

    private void apply() {
        close();
        network = getNetwork(this);
        Builder builder = new Builder().setSession(getString(R.string.app_name));
        boolean any = false;
        for (Map.Entry<String, ?> rule : getSharedPreferences(network, MODE_PRIVATE).getAll().entrySet())
            if (Boolean.TRUE.equals(rule.getValue())) {
                try {
                    builder.addAllowedApplication(rule.getKey());
                    any = true;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Not installed: " + rule.getKey());
                }
            }
        if (!any) return;
        try {
            vpn = builder.addAddress(InetAddress.getByName("10.1.10.1"), 32)
                    .addAddress(InetAddress.getByName("fd00:1:fd00:1:fd00:1:fd00:1"), 128)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .addRoute(InetAddress.getByName("::"), 0)
                    .establish();
        } catch (IOException e) {
            Log.e(TAG, "No VPN interface", e);
        }
    }

    private void close() {
        if (vpn == null) return;
        try {
            vpn.close();
        } catch (IOException e) {
            Log.w(TAG, "Close failed", e);
        }
        vpn = null;
    }

    @Override
    public void onRevoke() {
        setEnabled(this, false);
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        close();
        super.onDestroy();
    }
}
