// Stand-in for the multidex helper the app calls from attachBaseContext: hands on to AndroidX MultiDex.
package c.p;

import android.content.Context;

import androidx.multidex.MultiDex;

public class a {
    public static void k(Context context) {
        MultiDex.install(context);
    }
}
