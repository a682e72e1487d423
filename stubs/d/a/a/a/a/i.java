// Stand-in for the billing client's transaction details: h.h is the purchase date.
package d.a.a.a.a;

import java.util.Date;

public class i {
    public final a h;

    public i(Date purchaseTime) {
        h = new a(purchaseTime);
    }

    public static class a {
        public final Date h;

        a(Date purchaseTime) {
            h = purchaseTime;
        }
    }
}
