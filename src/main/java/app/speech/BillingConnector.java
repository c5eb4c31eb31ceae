/*
 * Tracks whether the single pro product is owned by persisting a boolean under billedKey in the
 * default SharedPreferences. It mirrors that flag into hasPaidVersion and into
 * MainActivity.updatePurchaseState. The constructor first loads the stored flag, then builds the
 * M_2 client with the license key from resources and the product list, calls Q, and registers
 * itself through O0 as the N_2 listener. The callbacks a, b, d and e each filter on the pro
 * product id, compared without case, and end in setPurchased; launchPurchaseFlow starts a purchase
 * through K0 on MainActivity.instance.
 */
package app.speech;

import J3.M_2;
import J3.N_2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.dortalix.vocalcalc.MainActivity;
import com.dortalix.vocalcalc.R;

import java.util.ArrayList;
import java.util.List;

public class BillingConnector implements
    N_2
{
   Context context;
   private static String licenseKey;

   final String billedKey = "VocalCalcBilled";
   /**
    * Set by the constructor as well as by getInstance, so constructing directly replaces the
    * instance that getInstance returns.
    */
   static private BillingConnector instance;
   public static BillingConnector connectorInstance;
   private final ArrayList<String> productIds;

   private M_2 billingClient;

   boolean hasPaidVersion;
   Activity activity;
   SharedPreferences prefs;
   
   public BillingConnector(Context context) {
      instance = this;
      this.context = context;
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      activity = MainActivity.instance;
      licenseKey = this.context.getString(R.string.VocalCalcBillingKey);

      // The stored flag is read before the client exists, so hasPaidVersion holds the last known
      // state from startup on.
      hasPaidVersion = loadPurchaseState();

      // Add your product IDs here
      productIds = new ArrayList<>();
      productIds.add("com.dortalix.vocalcalc.iap.pro");

      billingClient = new M_2(context, licenseKey)
          .P0(productIds).T();

      billingClient.Q();

      billingClient.O0(this);

      if (billingClient.c0()) {
         Log.v("BillingConnector", "Ready");
      }
   }

   public static BillingConnector getInstance(Context context) {
      if (instance == null) {
         instance = new BillingConnector(context);
      }

      return instance;
   }

   @Override
   public void a(@NonNull L3.f_2 consumptionRecordWrapper) {
      Log.v("BillingConnector","onPurchaseAcknowledged");
      String productId = consumptionRecordWrapper.a();
      String purchaseToken = consumptionRecordWrapper.c();

      if (productId.equalsIgnoreCase("com.dortalix.vocalcalc.iap.pro")) {
         Log.d(
             "BillingConnector",
             "Product purchased: " + productId);
         Log.d("BillingConnector","Purchase token: "+purchaseToken);
         setPurchased(true);
      }
   }

   @Override
   public void b(@NonNull List<L3.e_2> list) {
      Log.v("BillingConnector","onProductsFetched");
      for (L3.e_2 purchaseHistoryRecordWrapper
          : list) {
         String productId = purchaseHistoryRecordWrapper.c();
         String productPrice = purchaseHistoryRecordWrapper.b();

         if (productId.equalsIgnoreCase("com.dortalix.vocalcalc.iap.pro")) {
            // Only YES sets the flag. NO and PURCHASED_PRODUCTS_NOT_FETCHED_YET both clear the
            // stored flag, and any other result leaves it unchanged.
            K3.c_2 purchaseResult = billingClient.b0(purchaseHistoryRecordWrapper);
            Log.d("BillingConnector","PurchaseResult: "+purchaseResult.toString());

            switch (purchaseResult) {
               case PURCHASED_PRODUCTS_NOT_FETCHED_YET:
               case NO:
                  Log.d("BillingConnector", "Product not purchased: " + productId);
                  setPurchased(false);
                  break;
               case YES:
                  setPurchased(true);
                  break;
            }

            Log.d(
                "BillingConnector",
                "Product price: " + productPrice);
         }
      }
   }

   @Override
   public void c(@NonNull L3.f_2 consumptionRecordWrapper) {
      Log.v("BillingConnector","onPurchaseConsumed");
   }

   @Override
   public void d(@NonNull K3.b_2 billingResult, @NonNull List<L3.f_2> list) {
      for (L3.f_2 purchase
          : list) {
         String productId = purchase.a();

         if (productId.equalsIgnoreCase("com.dortalix.vocalcalc.iap.pro")) {
            Log.d(
                "BillingConnector",
                "Purchased product fetched: " + productId);
            // Unlike e, this path shows no toast, so state changes silently.
            billingClient.P(purchase);
            setPurchased(true);
         }
      }
   }

   @Override
   public void e(@NonNull List<L3.f_2> list) {
      for (L3.f_2 purchase
          : list) {
         String productId = purchase.a();
         String purchaseToken = purchase.c();

         if (productId.equalsIgnoreCase("com.dortalix.vocalcalc.iap.pro")) {
            Log.d(
                "BillingConnector",
                "Product purchased: " + productId);

            Log.d("BillingConnector","Purchase token: "+purchaseToken);
            setPurchased(true);

            billingClient.P(purchase);
            // activity was captured from MainActivity.instance in the constructor and is never
            // updated afterwards.
            Toast.makeText(activity, "Thanks! Pro version is activated.", Toast.LENGTH_LONG).show();
         }
      }
   }

   @Override
   public void f(@NonNull M_2 billingClient, @NonNull L3.a_2 billingError) {
      Log.v("BillingConnector","onBillingError");

      // The error type is read but no error type is handled
      billingError.a().ordinal();
   }



   /**
    * Load purchase state from SharedPreferences
    */
   public boolean reloadPurchaseState() {
      // Same read as loadPurchaseState without the log line; the assignment inside return updates
      // the field and yields the value in one step.
      return (hasPaidVersion = prefs.getBoolean(billedKey,false));
   }
   protected boolean loadPurchaseState()
   {
      hasPaidVersion = prefs.getBoolean(billedKey,false);
      Log.v("iabv3", "mHasPaidVersion"+String.valueOf(this.hasPaidVersion));
      return hasPaidVersion;
   }

   public void launchPurchaseFlow() {
      billingClient.K0(MainActivity.instance, "com.dortalix.vocalcalc.iap.pro");
   }

   /**
    * Both branches write with apply, so the field and the UI callback change at once while the
    * disk write finishes later. MainActivity.instance is checked for null because no activity may
    * be alive when a callback arrives.
    */
   public void setPurchased(boolean billed) {
      String key = this.billedKey;
      if (billed) {
         SharedPreferences.Editor editor = this.prefs.edit();
         editor.putBoolean(key, true);
         editor.apply();

         this.hasPaidVersion = true;
         MainActivity mainActivity = MainActivity.instance;
         if (mainActivity != null) {
            mainActivity.updatePurchaseState(true);
         }
         Log.v("UpdatePurchaseState", "Purchased");
      } else {
         SharedPreferences.Editor editor = this.prefs.edit();
         editor.putBoolean(key, false);
         editor.apply();

         this.hasPaidVersion = false;
         MainActivity mainActivity = MainActivity.instance;
         if (mainActivity != null) {
            mainActivity.updatePurchaseState(false);
         }
         Log.v("UpdatePurchaseState", "NOT Purchased");
      }
   }
}
