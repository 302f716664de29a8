/*
 * Checks the personalized-ads consent flow under Robolectric. checkAndInitAds shows a dialog, and
 * the button pressed is stored in the "persinalizedconsent" preferences, passed to the listener
 * and mirrored in the consent SDK's status. The tests also cover a call made once an answer is
 * stored, changing the answer later through ShowModifyConsent, and the country check that marks a
 * user as European.
 */
package com.ts.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ts.social.PersonalizationConsent;
import com.ts.test.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Holds every value handed to TiddaPersonalizedAd.listnerInitAds, in order; setUp makes
     * answers::add that listener.
     */
    private final List<Boolean> answers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TiddaPersonalizedAd.listnerInitAds = answers::add;
    }

    /**
     * Reads the stored answer, or 0 when none is stored; the tests expect 1 after agreeing and 2
     * after declining.
     */
    private int stored() {
        return activity.getSharedPreferences("persinalizedconsent", Context.MODE_PRIVATE).getInt("userconsent", 0);
    }

    @Test
    public void agreeingStoresConsentAndIsNotAskedAgain() {
        TiddaPersonalizedAd.checkAndInitAds(activity, "pub-1", "Ninja");
        // The dialog can appear after asynchronous work, so the test waits until it shows the
        // agree button instead of looking at once.
        Ui.waitFor(() -> Ui.dialog() != null && Ui.has(Ui.dialog(), "Yes, I Agree"));
        assertTrue(PersonalizationConsent.getEEUUser(activity));
        Ui.click(Ui.dialog(), "Yes, I Agree");
        assertEquals(1, stored());
        assertEquals(List.of(true), answers);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());

        // Keeps the latest dialog so the second call can be shown to reuse the stored answer
        // without opening a new one: the listener hears true again and the latest dialog is the
        // same object.
        Dialog shown = ShadowDialog.getLatestDialog();
        TiddaPersonalizedAd.checkAndInitAds(activity, "pub-1", "Ninja");
        Ui.waitFor(() -> answers.size() == 2);
        assertEquals(true, answers.get(1));
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningStoresTheRefusal() {
        TiddaPersonalizedAd.checkAndInitAds(activity, "pub-1", "Ninja");
        Ui.waitFor(() -> Ui.dialog() != null && Ui.has(Ui.dialog(), "No, Thank You"));
        Ui.click(Ui.dialog(), "No, Thank You");
        assertEquals(2, stored());
        assertEquals(List.of(false), answers);
        // QueryConsent returns the same code, 2, that was stored for the refusal.
        assertEquals(2, PersonalizationConsent.QueryConsent(activity));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
    }

    @Test
    public void consentCanBeChangedAfterARelaunch() {
        PersonalizationConsent.setEEUUser(activity, true);
        TiddaPersonalizedAd.ShowModifyConsent(activity, "Ninja");
        Ui.waitFor(() -> Ui.dialog() != null && Ui.has(Ui.dialog(), "No, Thank You"));
        Ui.click(Ui.dialog(), "No, Thank You");
        Ui.waitFor(() -> Ui.has(Ui.dialog(), "Quit game and re-launch to apply consent"));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        // With the refusal stored, showConsent reports 2, the refusal code.
        assertEquals(2, PersonalizationConsent.showConsent(activity, "Ninja"));

        // The match ignores case: lower-case "de" counts as European, as "CY" does.
        assertTrue(PersonalizationConsent.EuropeanCountry("de"));
        assertTrue(PersonalizationConsent.EuropeanCountry("CY"));
        assertFalse(PersonalizationConsent.EuropeanCountry("US"));
        PersonalizationConsent.setEEUUser(activity, false);
        // Once the user is marked non-European, QueryConsent gives 3, a value different from both
        // stored answers.
        assertEquals(3, PersonalizationConsent.QueryConsent(activity));
    }
}
