// Stand-in for the store billing library's client. No store is reached: it answers unpaid and a
// purchase flow ends in a billing error. Only recordPurchase, a test's own call, records a
// purchase (kept in this device's preferences); the listener then hears of it as from a store.
// Callbacks come on the main thread, once the listener is set.
package J3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import K3.b_2;
import K3.c_2;
import L3.a_2;
import L3.e_2;
import L3.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class M_2 {
    private static M_2 current;

    private final SharedPreferences store;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private List<String> productIds = new ArrayList<>();
    private N_2 listener;
    private boolean connected;
    private boolean logging;

    public M_2(Context context, String licenseKey) {
        store = context.getSharedPreferences("billing_store", Context.MODE_PRIVATE);
        current = this;
    }

    public M_2 P0(List<String> productIds) {
        this.productIds = productIds;
        return this;
    }

    public M_2 T() {
        logging = true;
        return this;
    }

    public void O0(N_2 listener) {
        this.listener = listener;
        for (Runnable r : pending)
            main.post(r);
        pending.clear();
    }

    public boolean c0() {
        return connected;
    }

    /** Connects, then reports the products and the purchases recorded before. */
    public void Q() {
        deliver(() -> {
            connected = true;
            List<e_2> products = new ArrayList<>();
            List<f_2> purchases = new ArrayList<>();
            for (String id : productIds) {
                products.add(new e_2(id, ""));
                if (store.contains(id))
                    purchases.add(new f_2(id, store.getString(id, "")));
            }
            listener.b(products);
            if (!purchases.isEmpty())
                listener.d(new b_2(), purchases);
        });
    }

    public c_2 b0(e_2 product) {
        if (!connected)
            return c_2.PURCHASED_PRODUCTS_NOT_FETCHED_YET;
        return store.contains(product.c()) ? c_2.YES : c_2.NO;
    }

    /** Acknowledges a purchase. */
    public void P(f_2 purchase) {
        deliver(() -> listener.a(purchase));
    }

    public void K0(Activity activity, String productId) {
        log("purchase flow for " + productId + ": no store");
        deliver(() -> listener.f(this, new a_2(a_2.Type.BILLING_UNAVAILABLE)));
    }

    /** Records a purchase of productId on the latest client, as the store would after paying. */
    public static void recordPurchase(String productId) {
        M_2 client = current;
        f_2 purchase = new f_2(productId, UUID.randomUUID().toString());
        client.store.edit().putString(productId, purchase.c()).commit();
        client.log("purchase recorded: " + productId);
        client.deliver(() -> client.listener.e(Collections.singletonList(purchase)));
    }

    private void deliver(Runnable callback) {
        if (listener == null)
            pending.add(callback);
        else
            main.post(callback);
    }

    private void log(String message) {
        if (logging)
            Log.d("M_2", message);
    }
}
