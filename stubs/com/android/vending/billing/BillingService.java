// Stand-in for the app store's billing service, which is not rebuilt here: it answers that
// nothing was bought. Only a test's own call to setPurchasedForTest can change that answer.
package com.android.vending.billing;

public class BillingService {

    private static boolean purchased;

    public static boolean isItemsPurchased() {
        return purchased;
    }

    public static void setPurchasedForTest(boolean purchased) {
        BillingService.purchased = purchased;
    }
}
