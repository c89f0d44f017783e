/*
 * Application class built on the OASIS SDK's application base, adding nothing beyond its onCreate.
 */
package com.belrinix.mshztw.android;

import com.oasis.sdk.OASISApplication;

public class EJGlobalApplication extends OASISApplication {
    @Override
    public void onCreate() {
    	super.onCreate();
    }
}
