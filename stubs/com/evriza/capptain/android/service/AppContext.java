// Stand-in for the Capptain analytics SDK (outside SDK): holds the application context for the SDK classes.
package com.evriza.capptain.android.service;

import android.content.Context;

public final class AppContext {

    private static Context sContext;

    private AppContext() {
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }
}
