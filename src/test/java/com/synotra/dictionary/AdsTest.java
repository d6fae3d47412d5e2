/*
 * Checks that ads depend on the purchase state. With nothing bought, the three screens that host
 * the ad strip show it with an "Ad" text, and the two search lists raise an interstitial dialog on
 * every sixth tap. With a purchase the strip is gone and six taps raise no dialog.
 */
package com.synotra.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void nothingBought() {
        // The purchase flag is static, so it is set back to false to keep one test's bought state
        // from reaching the next.
        BillingService.setPurchasedForTest(false);
    }

    @Test
    public void withNothingBoughtEachScreenShowsAdsAndEverySixthTapAnInterstitial() {
        MainActivity activity = Screens.start(false);
        // Only tabs 0 to 2 are checked for the strip; the Favourites tab is left out.
        for (int tab = 0; tab < 3; tab++) {
            Screens.openTab(activity, tab);
            ViewGroup strip = activity.findViewById(R.id.linAdds);
            assertEquals(View.VISIBLE, strip.getVisibility());
            assertEquals("Ad", ((TextView) strip.getChildAt(0)).getText().toString());
        }

        for (int tab = 0; tab < 2; tab++) {
            Screens.openTab(activity, tab);
            ListView list = activity.findViewById(R.id.list);
            // Five taps give no dialog and the sixth gives one; five more after dismissing leave
            // only that dismissed dialog, so the count starts again after each interstitial.
            tapTimes(list, 5);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            tapTimes(list, 1);
            AlertDialog interstitial = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Ad", shadowOf(interstitial).getMessage().toString());
            interstitial.dismiss();
            tapTimes(list, 5);
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // Clears the latest dialog so that the next tab's first assertNull sees only its own
            // taps.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void withItemsBoughtNoAdShows() {
        MainActivity activity = Screens.start(true);
        for (int tab = 0; tab < 3; tab++) {
            Screens.openTab(activity, tab);
            assertEquals(View.GONE, activity.findViewById(R.id.linAdds).getVisibility());
        }
        Screens.openTab(activity, 0);
        tapTimes((ListView) activity.findViewById(R.id.list), 6);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void tapTimes(ListView list, int times) {
        for (int i = 0; i < times; i++) {
            Screens.tap(list, 0);
        }
    }
}
