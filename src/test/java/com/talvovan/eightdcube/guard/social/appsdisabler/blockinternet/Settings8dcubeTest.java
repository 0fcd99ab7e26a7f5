/*
 * Reaches the settings screen the way a user does: it clicks the launcher's settings button and
 * builds the activity from the intent that click started. It then checks each entry in turn: back,
 * share, the about dialog, and the two screens that settings opens.
 */
package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The settings screen and the screens it opens, reached from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Settings8dcubeTest {
    Settings8dcube settings;

    @Before
    public void start() {
        Activity main = Robolectric.buildActivity(Main8dcubeActivity.class).setup().get();
        main.findViewById(R.id.settings).performClick();
        settings = Robolectric.buildActivity(Settings8dcube.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    String opened() {
        // Each call takes one started intent, so the calls must follow the clicks in the same
        // order.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void backReturns() {
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLink() {
        settings.findViewById(R.id.share_app).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end of the shared text is checked: a store details link with this app's package
        // id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + settings.getPackageName()));
    }

    @Test
    public void aboutDialogClosesOnlyByItsButtons() {
        // The dialog is opened again for each button, because each button closes it.
        for (int button : new int[]{R.id.proceed, R.id.cancel_button}) {
            settings.findViewById(R.id.about_internet_guard).performClick();
            Dialog about = ShadowDialog.getLatestDialog();
            assertTrue(about.isShowing());
            // A touch outside the dialog must not close it.
            assertFalse(shadowOf(about).isCancelableOnTouchOutside());
            about.findViewById(button).performClick();
            assertFalse(about.isShowing());
        }
    }

    @Test
    public void opensGeneralSettingsAndTechnicalInformation() {
        settings.findViewById(R.id.general_settings).performClick();
        assertEquals(GeneralSetting8dcubeActivity.class.getName(), opened());
        settings.findViewById(R.id.technical_information).performClick();
        assertEquals(TechnicalInformation8dcubeActivity.class.getName(), opened());
    }

    @Test
    public void technicalInformationTellsHowBlockingWorks() {
        settings.findViewById(R.id.technical_information).performClick();
        Activity info = Robolectric.buildActivity(TechnicalInformation8dcubeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any text containing the phrase, ignoring case, and exactly
        // one view must mention it.
        info.getWindow().getDecorView().findViewsWithText(shown, "local VPN", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        // Back finishes the screen.
        info.findViewById(R.id.back).performClick();
        assertTrue(info.isFinishing());
    }
}
