// Stand-in for the in-app billing client (no store here): answers unpaid; only a test's own call marks a purchase.
package d.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class g {
    public interface m {
        void a();

        void e(int errorCode, Throwable error);

        void c(String productId, i details);

        void f();
    }

    public interface n {
        void a();

        void b();
    }

    private static final Map<String, i> purchases = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private m callback;

    private g(m callback) {
        this.callback = callback;
    }

    /** For tests only: marks productId as bought at purchaseTime, or clears it when that is null. */
    public static void testPurchase(String productId, Date purchaseTime) {
        if (purchaseTime == null) {
            purchases.remove(productId);
        } else {
            purchases.put(productId, new i(purchaseTime));
        }
    }

    public static boolean O(Context context) {
        return true;
    }

    public static g b0(Context context, String licenseKey, m callback) {
        return new g(callback);
    }

    public void M() {
        handler.post(() -> {
            if (callback != null) callback.f();
        });
    }

    public boolean R(String productId) {
        return purchases.containsKey(productId);
    }

    public i E(String productId) {
        return purchases.get(productId);
    }

    /** No store answers here, so no purchase flow can start. */
    public boolean N() {
        return false;
    }

    public boolean d0(Activity activity, String productId) {
        if (callback != null) callback.e(3, null);
        return false;
    }

    public void Z(n listener) {
        handler.post(listener::a);
    }

    public void f0() {
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }
}
