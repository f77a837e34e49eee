/*
 * Tests ShopActivity's subscription screen through Robolectric. BillingClient's static
 * registrations decide which product details and existing purchases the activity finds. The tests
 * check product prices, buy-button toasts, the onPurchasesUpdated callback for purchased, pending,
 * cancelled and failing results, and the manage and terms links. Premium status is read both from
 * MenuActivity.isPremiumVersion and from the Key_Is_Premium_Version preference.
 */
package com.soldador.themelodymaster.psajf;

import static com.soldador.themelodymaster.psajf.LaunchTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.soldador.themelodymaster.psajf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.psajf.ui.activities.ShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /**
     * Toasts are compared by exact text. UNAVAILABLE appears when no product details were found.
     * NOT_WORKING appears for a failed buy click and for a failing purchase result.
     */
    private static final String UNAVAILABLE = "Sorry but billing service isn't available. Please try again later.";
    private static final String NOT_WORKING = "Sorry but Billing service is not working at the moment. Please try again later";

    /**
     * Registrations, the cached product details and the premium flag are static, so they would
     * otherwise carry from one test into the next.
     */
    @Before
    public void setUp() {
        BillingClient.clearRegistrations();
        ShopActivity.setProductDetailsAnnual(null, null);
        ShopActivity.setProductDetailsMonthly(null, null);
        MenuActivity.isPremiumVersion = false;
    }

    private static ShopActivity open() {
        return Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    private static String text(ShopActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    /**
     * Registers both subscriptions before the activity opens, so its product query finds them and
     * fills the price labels.
     */
    private static void registerSubscriptions() {
        BillingClient.registerProductDetails(new ProductDetails(ShopActivity.PREMIUM_ANNUAL_VERSION_ID, "annual-offer", "$9.99"));
        BillingClient.registerProductDetails(new ProductDetails(ShopActivity.PREMIUM_MONTHLY_VERSION_ID, "monthly-offer", "$1.99"));
    }

    /**
     * A single purchase of the annual product; state selects PURCHASED or PENDING.
     */
    private static Purchase purchase(int state) {
        return new Purchase("order-1", "token-1", Collections.singletonList(ShopActivity.PREMIUM_ANNUAL_VERSION_ID), state, false);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void shopShowsPricesLaunchesFlowAndAPurchaseMakesUserPremium() {
        registerSubscriptions();
        ShopActivity shop = open();
        assertEquals("$9.99", text(shop, R.id.annual_premium_version_price));
        assertEquals("$1.99", text(shop, R.id.monthly_premium_version_price));

        // Even with details loaded, the buy click ends in the NOT_WORKING toast and leaves the
        // user unpaid, so premium here comes only from the callback below.
        shop.findViewById(R.id.annual_premium_version_button).performClick();
        assertEquals(NOT_WORKING, ShadowToast.getTextOfLatestToast());
        assertFalse(MenuActivity.isPremiumVersion);

        // Calls the purchase listener directly with an OK result holding one PURCHASED purchase.
        shop.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(Purchase.PurchaseState.PURCHASED)));

        assertTrue(MenuActivity.isPremiumVersion);
        assertTrue(prefs().getBoolean("Key_Is_Premium_Version", false));
        // All four controls become INVISIBLE, not GONE, so the layout keeps their space.
        for (int id : new int[] {R.id.annual_premium_version_button, R.id.monthly_premium_version_button,
                R.id.annual_premium_version_price, R.id.monthly_premium_version_price}) {
            assertEquals(View.INVISIBLE, shop.findViewById(id).getVisibility());
        }
    }

    @Test
    public void withNoProductDetailsNoPriceShowsAndBuyButtonsToast() {
        ShopActivity shop = open();
        // Without registered details the price label stays empty.
        assertEquals("", text(shop, R.id.annual_premium_version_price));

        shop.findViewById(R.id.monthly_premium_version_button).performClick();
        assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        shop.findViewById(R.id.annual_premium_version_button).performClick();
        // A count of 2 shows that each click, monthly and annual, raised its own toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void cancelledFailedOrPendingPurchaseLeavesUserUnpaid() {
        ShopActivity shop = open();

        // A user cancel is silent: no toast at all has been shown yet in this test.
        shop.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertNull(ShadowToast.getLatestToast());
        // A failing code other than OK or USER_CANCELED, here 6, raises the NOT_WORKING toast.
        shop.onPurchasesUpdated(result(6), null);
        assertEquals(NOT_WORKING, ShadowToast.getTextOfLatestToast());
        // A PENDING purchase, even with an OK result, must not grant premium or hide the buy
        // buttons.
        shop.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(Purchase.PurchaseState.PENDING)));

        assertFalse(MenuActivity.isPremiumVersion);
        assertFalse(prefs().getBoolean("Key_Is_Premium_Version", false));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.annual_premium_version_button).getVisibility());
    }

    @Test
    public void activeSubscriptionMarksUserPremiumWhenShopOpens() {
        // Registered before open, so the activity's startup query for existing purchases finds an
        // active one and sets premium with no user action.
        BillingClient.registerPurchase(purchase(Purchase.PurchaseState.PURCHASED));

        open();

        assertTrue(MenuActivity.isPremiumVersion);
        assertTrue(prefs().getBoolean("Key_Is_Premium_Version", false));
    }

    @Test
    public void manageSubscriptionAndTermsSendViewIntentsOrToastAndBackCloses() {
        ShopActivity shop = open();
        shop.findViewById(R.id.manage_subscription_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(shop).getNextStartedActivity().getAction());
        shop.findViewById(R.id.terms_of_use_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(shop).getNextStartedActivity().getAction());

        // Unresolved intents now throw, and each link falls back to its own toast text.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shop.findViewById(R.id.manage_subscription_button).performClick();
        assertEquals("You need the appropriate application installed to see this.", ShadowToast.getTextOfLatestToast());
        shop.findViewById(R.id.terms_of_use_button).performClick();
        assertEquals("You need a browser application installed to view this.", ShadowToast.getTextOfLatestToast());

        shop.findViewById(R.id.back_arrow_view).performClick();
        assertTrue(shop.isFinishing());
    }
}
