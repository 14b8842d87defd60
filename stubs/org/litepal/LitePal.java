// Small replacement for LitePal (not served by any registry), written from its callers.
package org.litepal;

import android.content.Context;

public final class LitePal {

    private static Context context;

    /** Keeps the application context the ORM works with. */
    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
