// Stand-in for Google Play Billing (the BillingClient behind GMSDK.doPay / getPurchaseList / checkOrderRepair): there is no Play Store here, so it answers BILLING_UNAVAILABLE unless a test says otherwise.
package com.global.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PlayBilling {

    /** Play Billing response codes. */
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;

    /** A completed purchase, kept until it is consumed. */
    public static final class Purchase {
        public final String orderId;
        public final String productId;
        public final String purchaseToken;
        /** The developer payload given to launchBillingFlow. */
        public final String payload;

        Purchase(String orderId, String productId, String purchaseToken, String payload) {
            this.orderId = orderId;
            this.productId = productId;
            this.purchaseToken = purchaseToken;
            this.payload = payload;
        }
    }

    public interface PurchasesListener {
        /** Called on the main thread; purchases is empty unless responseCode is OK. */
        void onResult(int responseCode, String debugMessage, List<Purchase> purchases);
    }

    private static final PlayBilling instance = new PlayBilling();
    private static int answer = BILLING_UNAVAILABLE;

    private final List<Purchase> unconsumed = new ArrayList<>();

    public static PlayBilling getInstance() {
        return instance;
    }

    /** For tests only: the response code Play gives from now on (OK, USER_CANCELED, BILLING_UNAVAILABLE...). */
    public static synchronized void setAnswerForTest(int responseCode) {
        answer = responseCode;
    }

    private static synchronized int answer() {
        return answer;
    }

    /** Buys productId; on OK the purchase is answered and kept unconsumed until consume(). */
    public void launchBillingFlow(Activity activity, String productId, String accountId, String payload,
                                  PurchasesListener listener) {
        int code = answer();
        List<Purchase> purchases = new ArrayList<>();
        if (code == OK) {
            Purchase p = new Purchase("GPA." + UUID.randomUUID(), productId, UUID.randomUUID().toString(), payload);
            synchronized (unconsumed) {
                unconsumed.add(p);
            }
            purchases.add(p);
        }
        answer(listener, code, purchases);
    }

    /** The purchases not consumed yet. */
    public void queryPurchases(PurchasesListener listener) {
        int code = answer();
        List<Purchase> purchases = new ArrayList<>();
        if (code == OK) {
            synchronized (unconsumed) {
                purchases.addAll(unconsumed);
            }
        }
        answer(listener, code, purchases);
    }

    /** Consumes the purchase with that token (it is no longer returned by queryPurchases). */
    public void consume(String purchaseToken) {
        synchronized (unconsumed) {
            for (int i = unconsumed.size() - 1; i >= 0; i--) {
                if (unconsumed.get(i).purchaseToken.equals(purchaseToken)) {
                    unconsumed.remove(i);
                }
            }
        }
    }

    private static void answer(final PurchasesListener listener, final int code, final List<Purchase> purchases) {
        final String message = code == OK ? "" : code == USER_CANCELED ? "User canceled"
                : code == BILLING_UNAVAILABLE ? "Billing service unavailable on device" : "Error " + code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, message, Collections.unmodifiableList(purchases));
            }
        });
    }
}
