/*
 * Turns blocking on or off from a switch. Turning it on asks Android for VPN consent through
 * VpnService.prepare, and only a granted consent stores the enabled flag and starts the service.
 * Turning it off clears the flag and stops the service. A granted consent always lands in
 * onActivityResult, which is called directly when consent is already held.
 */
package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.Switch;

/**
 * General settings: the switch that turns blocking on, after Android's VPN consent, or off.
 */
public class GeneralSetting8dcubeActivity extends BaseActivity {
    private static final int REQUEST_VPN = 1;
    Switch blocking_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_setting);
        getSupportActionBar().hide();
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
        blocking_switch = findViewById(R.id.blocking_switch);
        // The stored flag is shown before the listener is attached, so setting it here starts and
        // stops nothing.
        blocking_switch.setChecked(BlackHole8dcubeService.isEnabled(this));
        blocking_switch.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                Intent prepare = VpnService.prepare(this);
                // prepare returns null when consent is already held, so the same result handling
                // runs at once and no dialog is shown.
                if (prepare == null) onActivityResult(REQUEST_VPN, RESULT_OK, null);
                else startActivityForResult(prepare, REQUEST_VPN);
            } else {
                BlackHole8dcubeService.setEnabled(this, false);
                stopService(new Intent(this, BlackHole8dcubeService.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VPN) return;
        if (resultCode == RESULT_OK) {
            BlackHole8dcubeService.setEnabled(this, true);
            startService(new Intent(this, BlackHole8dcubeService.class));
        } else {
            // This programmatic uncheck also fires the listener's off branch, which clears the
            // flag and stops the service.
            blocking_switch.setChecked(false);
        }
    }
}
