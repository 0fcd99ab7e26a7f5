/*
 * Drives blocking end to end under Robolectric. The launcher's rows write the rules, and the
 * general settings switch grants consent and starts the service. A shadow of VpnService.Builder
 * records which packages each established interface allowed. Robolectric does not deliver a
 * startService to a running service, so reloaded passes the next started intent to onStartCommand
 * by hand. Each test starts on Wi-Fi with Mail and Game installed.
 */
package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Blocking: the switch, and the VPN that the service builds from the rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlackHole8dcubeServiceTest.ShadowBuilder.class)
public class BlackHole8dcubeServiceTest {

    /** Records each interface built: Robolectric's own Builder can't allow apps. */
    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {
        /**
         * Static so a test can read the allowed list of the last interface established, whichever
         * builder built it. It is reset before each test.
         */
        static List<String> established;
        /**
         * One list per builder, and apply makes a new builder each time, so each apply starts from
         * an empty set.
         */
        final List<String> allowed = new ArrayList<>();
        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAllowedApplication(String pname) {
            allowed.add(pname);
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            // Keeps this builder's list, then returns a descriptor on /dev/null, so the service
            // holds a non-null interface that it can close.
            established = allowed;
            return ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    Main8dcubeActivity main;
    RecyclerView list;

    @Before
    public void start() {
        Main8dcubeStart.install("com.example.mail", "Mail", true);
        Main8dcubeStart.install("com.example.game", "Game", true);
        // Cleared so a test only sees interfaces built during its own run.
        ShadowBuilder.established = null;
        // Set before anything reads the network. TYPE_WIFI makes getNetwork return "wifi".
        onNetwork(ConnectivityManager.TYPE_WIFI);
        main = Robolectric.buildActivity(Main8dcubeActivity.class).setup().get();
        list = main.findViewById(R.id.list);
    }

    void onNetwork(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    GeneralSetting8dcubeActivity openGeneral() {
        main.findViewById(R.id.settings).performClick();
        // Builds the settings screen from the intent that the click started, the same way the
        // screen is reached on a device.
        Activity settings = Robolectric.buildActivity(Settings8dcube.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.general_settings).performClick();
        return Robolectric.buildActivity(GeneralSetting8dcubeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    Switch toggle(GeneralSetting8dcubeActivity general, int consent) {
        Switch blocking = general.findViewById(R.id.blocking_switch);
        // The click flips the switch. When the switch is checked, the test expects the listener to
        // have started the consent activity for a result, and the given code is delivered back to
        // that request.
        blocking.performClick();
        // An unchecking click starts no consent request, so there is nothing to answer.
        if (blocking.isChecked()) {
            Intent prepare = shadowOf(general).getNextStartedActivityForResult().intent;
            shadowOf(general).receiveResult(prepare, consent, null);
        }
        return blocking;
    }

    BlackHole8dcubeService startBlocking() {
        toggle(openGeneral(), Activity.RESULT_OK);
        // startCommand runs apply for the first time. With no rule set for Wi-Fi, the service
        // holds no interface.
        return Robolectric.buildService(BlackHole8dcubeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }

    /** Delivers a startService to the running service, as Android does. */
    boolean reloaded(BlackHole8dcubeService service) {
        Intent intent = shadowOf(app).getNextStartedService();
        // The startId only differs from the first start's, and onStartCommand ignores it.
        if (intent != null) service.onStartCommand(intent, 0, 2);
        return intent != null;
    }

    @Test
    public void blockedAppsOfTheNetworkInUseGoIntoTheVpn() {
        BlackHole8dcubeService service = startBlocking();
        // No app is blocked yet, so apply returns before establishing an interface.
        assertNull(service.vpn);
        RuleAdapter8dcubeTest.row(list, "Mail").cbWifi.performClick();
        // Mail's Wi-Fi rule belongs to the network in use, so reload starts the service again.
        assertTrue(reloaded(service));
        assertEquals(List.of("com.example.mail"), ShadowBuilder.established);
        assertNotNull(service.vpn);
        RuleAdapter8dcubeTest.row(list, "Game").cbOther.performClick();
        // Game's rule is for other networks while Wi-Fi is in use, so reload starts nothing.
        assertFalse(reloaded(service));
        RuleAdapter8dcubeTest.row(list, "Mail").cbWifi.performClick();
        assertTrue(reloaded(service));
        // Unblocking Mail leaves no rule set, so apply closes the old interface and builds none.
        assertNull(service.vpn);
    }

    @Test
    public void networkChangeAppliesItsRules() {
        RuleAdapter8dcubeTest.row(list, "Mail").cbWifi.performClick();
        RuleAdapter8dcubeTest.row(list, "Game").cbOther.performClick();
        BlackHole8dcubeService service = startBlocking();
        assertEquals(List.of("com.example.mail"), ShadowBuilder.established);
        // On mobile, getNetwork returns "other", which differs from the network the service
        // stored. The receiver then reapplies using Game's rule.
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is queued on the main looper, and idling it runs the receiver before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("com.example.game"), ShadowBuilder.established);
        assertNotNull(service.vpn);
    }

    @Test
    public void revokeTurnsBlockingOff() {
        BlackHole8dcubeService service = startBlocking();
        // onRevoke clears the enabled flag, and the superclass call stops the service, as
        // isStoppedBySelf shows.
        service.onRevoke();
        assertTrue(shadowOf(service).isStoppedBySelf());
        RuleAdapter8dcubeTest.row(list, "Mail").cbWifi.performClick();
        // With the flag cleared, reload starts nothing after a rule change.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(((Switch) openGeneral().findViewById(R.id.blocking_switch)).isChecked());
    }

    @Test
    public void switchStartsAndStopsBlocking() {
        GeneralSetting8dcubeActivity general = openGeneral();
        assertTrue(toggle(general, Activity.RESULT_OK).isChecked());
        assertEquals(BlackHole8dcubeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(((Switch) openGeneral().findViewById(R.id.blocking_switch)).isChecked());
        // The second click unchecks the switch, so the consent code goes unused and the service is
        // stopped.
        toggle(general, Activity.RESULT_OK);
        assertEquals(BlackHole8dcubeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        RuleAdapter8dcubeTest.row(list, "Mail").cbWifi.performClick();
        // The flag is off, so a change to a Wi-Fi rule no longer restarts the service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusedConsentLeavesBlockingOff() {
        assertFalse(toggle(openGeneral(), Activity.RESULT_CANCELED).isChecked());
        // A refused consent unchecks the switch, and no service was started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
