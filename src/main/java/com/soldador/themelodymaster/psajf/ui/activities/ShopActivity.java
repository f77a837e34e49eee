/*
 * Shows a subscription shop screen for two subscription products, monthly and annual, and runs the
 * Play Billing purchase flow for them. onResume binds the views and connects a fresh
 * BillingClient. Once connected, it queries product details, which fill the price labels and cache
 * ProductDetails in static fields, and it queries owned subscriptions, which can mark the user
 * premium. A click in onClick launches the billing flow with the cached details; the result
 * arrives in onPurchasesUpdated, which passes each purchase to handlePurchase for acknowledgement.
 * Premium status is written both to MenuActivity.isPremiumVersion and to shared preferences under
 * "Key_Is_Premium_Version".
 */
package com.soldador.themelodymaster.psajf.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.soldador.themelodymaster.psajf.R;

import java.util.List;

/**
 * The same instance serves as the click listener for every button on the screen and as the
 * purchase listener of the billing client, so onClick and onPurchasesUpdated both run against this
 * activity's fields.
 */
public class ShopActivity extends Activity implements View.OnClickListener, PurchasesUpdatedListener {

    private static final String LOG_TAG = "Shop";
    /**
     * Static and assigned in onCreate; the billing callbacks write the premium flag through it,
     * which works because onCreate always runs before onResume builds the client that triggers
     * those callbacks.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * Replaced with a new client on every onResume, so each resume opens a new connection and
     * reruns both queries.
     */
    private BillingClient billingClient;

    /**
     * These IDs are sent in the product-details query and also matched against the products of
     * returned purchases, so they must equal the subscription IDs set up for the app in the store.
     */
    public static final String PREMIUM_MONTHLY_VERSION_ID = "piano_scales_monthly_premium_version" ;
    public static final String PREMIUM_ANNUAL_VERSION_ID  = "piano_scales_annual_premium_version" ;

    /**
     * Static so the cached price and details survive a new instance of this screen; they stay null
     * until the details query or a setter supplies them.
     */
    private static String annualPremiumVersionPrice;
    private TextView annualPremiumVersionPriceTextView;

    private Button annualPremiumVersionButton;
    /**
     * onClick treats null here as "billing not ready" and shows a toast instead of launching the
     * flow.
     */
    private static ProductDetails annualPremiumVersionProductDetails;

    private Button monthlyPremiumVersionButton;
    private TextView monthlyPremiumVersionPriceTextView;
    private static String monthlyPremiumVersionPrice;
    private static ProductDetails monthlyPremiumVersionProductDetails;

    private static ImageView annualBestValueImage;
    private Button termsOfUseButton;

    private Button manageSubscriptionButton;

    private TextView annualBestValueTextView;
    private TextView annualTextView;
    private TextView monthlyEmptyTextView;
    private TextView monthlyTextView;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, otherwise Android throws;
        // together with the fullscreen flag it hides both the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.shop_long);
        // Opens the file named after the package plus "_preferences" in private mode, which is the
        // same file PreferenceManager.getDefaultSharedPreferences uses, so other screens reading
        // default preferences see the premium flag written here.
        sharedPrefs= getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName()+"_preferences", Activity.MODE_PRIVATE);

    }


    /**
     * Overwrites the cached annual details and price without checks; a later successful details
     * query replaces both values again.
     */
    public static void setProductDetailsAnnual(ProductDetails annualDetails, String annualPrice)
    {
        annualPremiumVersionProductDetails = annualDetails;
        annualPremiumVersionPrice = annualPrice;

    }

    /**
     * Same as the annual setter but for the monthly product; a later successful details query
     * replaces these values as well.
     */
    public static void setProductDetailsMonthly(ProductDetails monthlyDetails, String monthlyPrice)
    {
        monthlyPremiumVersionProductDetails = monthlyDetails ;
        monthlyPremiumVersionPrice = monthlyPrice;
    }


    /**
     * Views are looked up here rather than in onCreate, so the view fields are refreshed on each
     * resume before the billing callbacks that use them are set up.
     */
    public void onResume() {
        super.onResume();

        annualPremiumVersionButton = findViewById(R.id.annual_premium_version_button);
        annualPremiumVersionButton.setOnClickListener(this);

        monthlyPremiumVersionButton = findViewById(R.id.monthly_premium_version_button);
        monthlyPremiumVersionButton.setOnClickListener(this);

        manageSubscriptionButton = findViewById(R.id.manage_subscription_button);
        manageSubscriptionButton.setOnClickListener(this);

        termsOfUseButton = findViewById(R.id.terms_of_use_button);
        termsOfUseButton.setOnClickListener(this);

        findViewById(R.id.back_arrow_view).setOnClickListener(this);


        annualPremiumVersionPriceTextView = findViewById(R.id.annual_premium_version_price);
        annualBestValueTextView = findViewById(R.id.annual_best_value_text);
        annualTextView = findViewById(R.id.annual_text);

        monthlyPremiumVersionPriceTextView = findViewById(R.id.monthly_premium_version_price);
        monthlyEmptyTextView = findViewById(R.id.monthly_empty_text);
        monthlyTextView = findViewById(R.id.monthly_text);

        annualBestValueImage = findViewById(R.id.annual_best_value_image);

        // enablePendingPurchases is required before build() can succeed, and setListener(this)
        // routes every purchase result from launchBillingFlow to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();


        // The connection is asynchronous, so the product query and the purchases query run only
        // after setup reports back.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The buttons are enabled only after a successful setup; on any other response
                // code this method changes nothing and neither query runs.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.v(LOG_TAG, "BillingClient is ready");
                    annualPremiumVersionButton.setEnabled(true);
                    monthlyPremiumVersionButton.setEnabled(true);
                    // The BillingClient is ready. You can query purchases here.


                            QueryProductDetailsParams queryProductDetailsParams =
                                    QueryProductDetailsParams.newBuilder()
                                            .setProductList(
                                                   ImmutableList.of(
                                                            QueryProductDetailsParams.Product.newBuilder()
                                                                    .setProductId(PREMIUM_MONTHLY_VERSION_ID)
                                                                    .setProductType(BillingClient.ProductType.SUBS)
                                                                    .build(),
                                                           QueryProductDetailsParams.Product.newBuilder()
                                                                    .setProductId(PREMIUM_ANNUAL_VERSION_ID)
                                                                    .setProductType(BillingClient.ProductType.SUBS)
                                                                    .build()
                                                    )
                                            )
                                            .build();

                             // Both subscriptions are requested in one call; the listener may run
                             // off the UI thread, which is why the TextView updates below go
                             // through runOnUiThread.
                             billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                    Log.v(LOG_TAG, "onProductDetailsResponse called");
                                    // The analytics object is a static field of another activity
                                    // and may be null, so every logging block in this class checks
                                    // it first.
                                    if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("onProductDetailsResponse", billingResult.getDebugMessage());
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop",bundle);
                                    }
                                    // On a non-OK response nothing is cached, so the prices and
                                    // details keep whatever values they held before.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        if (productDetailsList != null)
                                        {
                                            for (ProductDetails prDetail : productDetailsList) {
                                                String prDetailProductId = prDetail.getProductId();
                                                // The price stays an empty string when the product
                                                // has no subscription offers, so a matched product
                                                // can blank its label rather than leave it
                                                // unchanged.
                                                String prDetailPrice = "";
                                                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = prDetail.getSubscriptionOfferDetails();
                                                if (offerDetailsList != null) {
                                                    // Takes the first pricing phase of the first offer,
                                                    // so the label shows that phase's formatted price
                                                    // string, whichever phase the store lists first.
                                                    ProductDetails.PricingPhases pricingPhases = offerDetailsList.get(0).getPricingPhases();
                                                    if (pricingPhases != null) {
                                                        ProductDetails.PricingPhase pricingPhaseDetail = pricingPhases.getPricingPhaseList().get(0);
                                                        if (pricingPhaseDetail != null) {
                                                            prDetailPrice = pricingPhaseDetail.getFormattedPrice();
                                                        }
                                                    }
                                                }

                                                // Products are matched by ID; any other returned
                                                // product is skipped, so the list can arrive in any
                                                // order.
                                                if (PREMIUM_MONTHLY_VERSION_ID.equals(prDetailProductId)) {
                                                    monthlyPremiumVersionPrice = prDetailPrice;
                                                    monthlyPremiumVersionProductDetails = prDetail ;
                                                } else if (PREMIUM_ANNUAL_VERSION_ID.equals(prDetailProductId)) {
                                                    annualPremiumVersionPrice = prDetailPrice;
                                                    annualPremiumVersionProductDetails = prDetail;
                                                }


                                            }

                                            Log.v(LOG_TAG, "onProductDetailsResponse monthlyPremiumVersionPrice:" + monthlyPremiumVersionPrice
                                                    + " monthlyPremiumVersionPriceTextView:" + monthlyPremiumVersionPriceTextView);
                                            Log.v(LOG_TAG, "onProductDetailsResponse  annualPremiumVersionPrice:" + annualPremiumVersionPrice
                                                    + " annualPremiumVersionPriceTextView:" + annualPremiumVersionPriceTextView);

                                            // After a matching product arrives, the price is at
                                            // least an empty string, so it is null here only when
                                            // neither this response nor a setter ever supplied it.
                                            if (monthlyPremiumVersionPriceTextView != null && monthlyPremiumVersionPrice != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        monthlyPremiumVersionPriceTextView.setText(monthlyPremiumVersionPrice);
                                                    }
                                                });
                                            }
                                            if (annualPremiumVersionPriceTextView != null && annualPremiumVersionPrice != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        annualPremiumVersionPriceTextView.setText(annualPremiumVersionPrice);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            });

                    //Check if there is a current subscription
                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams
                            .newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();

                    // Asks for subscriptions the user currently owns; the loop below checks only
                    // product IDs, so any returned purchase holding either premium ID marks the
                    // user premium.
                    billingClient.queryPurchasesAsync(
                            queryPurchasesParams,
                            new PurchasesResponseListener() {
                                public void onQueryPurchasesResponse(
                                        BillingResult billingResult,
                                        List<Purchase> purchases) {
                                    // mark the user as premium if a premium subscription is among the returned purchases
                                    for(Purchase p :purchases) {
                                        Log.v(LOG_TAG,"purchase:"+p);
                                        if (p != null) {
                                            List<String> products = p.getProducts();

                                            for (String prod : products) {
                                                if (PREMIUM_MONTHLY_VERSION_ID.equals(prod)
                                                        || PREMIUM_ANNUAL_VERSION_ID.equals(prod)) {
                                                    Log.v(LOG_TAG, "Customer is already an active premium subscriber");
                                                    // The flag is set in memory for MenuActivity and
                                                    // persisted with apply(), which writes in the
                                                    // background; a purchase holding both IDs would run
                                                    // this block and show the toast twice.
                                                    MenuActivity.isPremiumVersion = true;
                                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                                    editor.putBoolean("Key_Is_Premium_Version", true);
                                                    editor.apply();

                                                    Toast.makeText(getApplicationContext(), "You are already currently subscribed to Premium Version", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection to Google Play.
                Log.v(LOG_TAG, "onBillingServiceDisconnected called");
                // Passing this same listener means a successful reconnect reruns the whole setup
                // branch, including both queries.
                billingClient.startConnection(this);
            }

        });

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's ID; an ID not listed here does nothing.
        if (view.getId() == R.id.back_arrow_view) {
            onBackPressed();
        } else if (view.getId() == R.id.annual_premium_version_button) {
            Log.v(LOG_TAG, "Annual Premium version button clicked");
            // Null means the details query has not returned, failed, or lacked this product, and
            // no setter supplied it.
            if (annualPremiumVersionProductDetails == null) {
                    if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("onClick", "AnnualPremiumVersion - NULL");
                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                    }
                Toast.makeText(this, "Sorry but billing service isn't available. Please try again later.", Toast.LENGTH_LONG).show();
            } else {
                if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("onClick", "Annual Premium Version");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }
                // Uses the first subscription offer's token; the token picks which offer is
                // bought, so it must come from the same ProductDetails passed to the builder
                // below.
                String offerToken = annualPremiumVersionProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

                ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(annualPremiumVersionProductDetails)
                                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                        // for a list of offers that are available to the user
                                        .setOfferToken(offerToken)
                                        .build()
                        );


                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // The returned result only says whether the purchase screen could be shown; the
                // actual outcome arrives later in onPurchasesUpdated.
                BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);

                Log.v(LOG_TAG, "Annual PremiumVersion responseCode:" + billingResult.getDebugMessage());
            }
        } else if (view.getId() == R.id.monthly_premium_version_button) {
            Log.v(LOG_TAG, "Monthly Premium version button clicked");
            // Mirrors the annual branch: without cached monthly details the user gets the same
            // unavailability toast.
            if (monthlyPremiumVersionProductDetails == null) {
                if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("onClick", "MonthlyPremiumVersion - NULL");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }
                Toast.makeText(this, "Sorry but billing service isn't available. Please try again later.", Toast.LENGTH_LONG).show();
            } else {
                if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("onClick", "Monthly Premium Version");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }
                // As in the annual branch, the first offer's token is paired with the same cached
                // ProductDetails below.
                String offerToken = monthlyPremiumVersionProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

                ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(monthlyPremiumVersionProductDetails)
                                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                        // for a list of offers that are available to the user
                                        .setOfferToken(offerToken)
                                        .build()
                        );


                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // As with the annual flow, the purchase outcome is delivered to
                // onPurchasesUpdated, not to this return value.
                BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
                Log.v(LOG_TAG, "Annual PremiumVersion responseCode:" + billingResult.getDebugMessage());


            }
        } else if (view.getId() == R.id.manage_subscription_button) {
            // Opens the store's subscription management page in whatever app handles the URL; the
            // catch covers a device with no such app.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You need the appropriate application installed to see this.", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.terms_of_use_button) {
            // Opens the policy page in a browser, with the same fallback toast when no app can
            // handle ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pianoapps.example/privacypolicy.html"));
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You need a browser application installed to view this.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives every purchase outcome from launchBillingFlow, sorted into three cases: success,
     * user cancellation, or any other error.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.v(LOG_TAG, "onPurchasesUpdated called");
        if (SplashScreenActivity.mFirebaseAnalytics!= null) {
            Bundle bundle = new Bundle();
            bundle.putString("onPurchasesUpdated", "CALLED");
            SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop",bundle);
        }
        // Both conditions are needed. An OK result with a null list fails the first test and the
        // cancel test, so it falls to the error branch and shows the "not working" toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancellation is only logged; no toast is shown, so backing out of the purchase
            // screen leaves this screen unchanged.
            Log.v(LOG_TAG, "Billing User Cancelled");
            if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                Bundle bundle = new Bundle();
                bundle.putString("onPurchasesUpdated", "USER_CANCELLED");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop",bundle);
            }
        } else {
            Log.v(LOG_TAG, "Billing Other error billingResponseCode:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                Bundle bundle = new Bundle();
                bundle.putString("onPurchasesUpdated", "BILLING_ERROR"+billingResult.getResponseCode());
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop",bundle);
            }

            // Shown for every code other than OK and USER_CANCELED, and for OK with a null list;
            // the exact code appears only in the log and in the analytics event.
            Toast.makeText(this, "Sorry but Billing service is not working at the moment. Please try again later", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles one purchase: only a PURCHASED state with a premium product ID that is not yet
     * acknowledged leads to the acknowledge call and the premium flag. An already acknowledged
     * purchase is skipped without setting the flag here.
     */
    void handlePurchase(Purchase purchase)
    {
        Log.v(LOG_TAG, "handlePurchase called");
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                Bundle bundle = new Bundle();
                bundle.putString("handlePurchase", "PURCHASED");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop",bundle);
            }
            // The order ID is used only in the log line below.
            String purchaseOrderId = purchase.getOrderId();
            List<String> products = purchase.getProducts();

            // A purchase can list several products; each premium one that passes the checks
            // triggers its own acknowledge call.
            for (String product : products) {
                Log.v(LOG_TAG, "purchaseOrderId is:" + purchaseOrderId + " product:" + product);

                if (PREMIUM_MONTHLY_VERSION_ID.equals(product) || PREMIUM_ANNUAL_VERSION_ID.equals(product)) {
                    Log.v(LOG_TAG, "Customer bought Premium Version - but needs to acknowledge purchase");

                    // Acknowledging is done only once per purchase; the flag is then set in the
                    // callback, not here, so it depends on the acknowledgement succeeding.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // The callback runs later, after the store answers; until then the buttons
                        // stay visible and clickable.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                int responseCode = billingResult.getResponseCode();
                                Log.d(LOG_TAG, "acknowledgePurchase: " + responseCode + " " + billingResult.getDebugMessage());
                                // Only an OK acknowledgement grants premium; any other code is
                                // sent to analytics with the number appended, and the screen is
                                // left as it was.
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    // now hide the monthly/annual premium version buttons
                                    if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("acknowledgePurchase", "OK");
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop",bundle);
                                    }

                                    // Same two writes as the owned-purchases check, so
                                    // MenuActivity and the stored preference agree.
                                    MenuActivity.isPremiumVersion = true;
                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putBoolean("Key_Is_Premium_Version", true);
                                    editor.apply();

                                    // The eight views are hidden with INVISIBLE rather than GONE,
                                    // so they keep their space and the layout does not shift.
                                    annualPremiumVersionButton.setVisibility(View.INVISIBLE);
                                    annualPremiumVersionPriceTextView.setVisibility(View.INVISIBLE);
                                    annualBestValueTextView.setVisibility(View.INVISIBLE);
                                    annualTextView.setVisibility(View.INVISIBLE);
                                    monthlyPremiumVersionButton.setVisibility(View.INVISIBLE);
                                    monthlyPremiumVersionPriceTextView.setVisibility(View.INVISIBLE);
                                    monthlyEmptyTextView.setVisibility(View.INVISIBLE);
                                    monthlyTextView.setVisibility(View.INVISIBLE);


                                    // ShopActivity.this is needed because plain this inside the
                                    // anonymous listener refers to the listener, not the activity.
                                    Toast.makeText(ShopActivity.this, "Congratulations. You Have the Premium Version", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("acknowledgePurchase", "ERROR:"+responseCode);
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop",bundle);
                                    }

                                }
                            }
                        });
                    }
                }
            }
        } else {
            // Any state other than PURCHASED, such as a pending payment, is only logged to
            // analytics as an error; nothing is acknowledged and the premium flag is not set.
            if (SplashScreenActivity.mFirebaseAnalytics!= null) {
                Bundle bundle = new Bundle();
                bundle.putString("handlePurchase", "ERROR");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop",bundle);
            }

        }
    }
}
