/*
 * Stand-in for the OASIS publisher SDK (com.oasis.sdk), which is not served: its application base
 * class, a plain android.app.Application here.
 */
package com.oasis.sdk;

import android.app.Application;

public class OASISApplication extends Application {
}
