/*
 * Stand-in for the OASIS publisher SDK (com.oasis.sdk), which is not served. It is a sign-in and
 * billing service and is not rebuilt: each call only logs its name and arguments under the tag
 * OASIS. Nobody signs in and nothing is paid; the game's interface is kept so that a test's own
 * call can play the user who signs in.
 */
package com.oasis.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OASISPlatform {
    private static final String TAG = "OASIS";
    private static OASISPlatformInterface platformInterface;

    private static void log(String name, Object... args) {
        Log.d(TAG, name + Arrays.toString(args));
    }

    public static OASISPlatformInterface getOASISPlatformInterfaceImpl() {
        return platformInterface;
    }

    public static void setOASISPlatformInterfaceImpl(OASISPlatformInterface impl) {
        log("setOASISPlatformInterfaceImpl");
        platformInterface = impl;
    }

    public static void init(Context context) {
        log("init");
    }

    public static void openLoginStyleForVK(Context context, boolean open) {
        log("openLoginStyleForVK", open);
    }

    public static void setLanguage(Context context, OASISPlatformConstant.Language language) {
        log("setLanguage", language);
    }

    // Signs nobody in: no sign-in service is here.
    public static void login(Context context, int type) {
        log("login", type);
    }

    public static void switchUser(Context context) {
        log("switchUser");
    }

    public static void showPersonalCenter(Context context) {
        log("showPersonalCenter");
    }

    public static void contactCustomerService(Context context) {
        log("contactCustomerService");
    }

    public static void uploadImage(Context context, String path) {
        log("uploadImage", path);
    }

    public static void setUserInfo(String serverId, String serverName, String serverType, String userName, String roleId) {
        log("setUserInfo", serverId, serverName, serverType, userName, roleId);
    }

    public static void trackEvent(Context context, int type, String eventName, Map<String, String> params, Map<String, String> extra) {
        log("trackEvent", type, eventName, params, extra);
    }

    // No store is here: the query always answers error.
    public static void queryGoogleInventoryAsync(Context context, List<String> skus, OasisCallback callback) {
        log("queryGoogleInventoryAsync", skus);
        callback.error("no store");
    }

    // Takes no payment and reports none.
    public static void toGoogleBillPayPage(Context context, int requestCode, String productId, double price, int amount, CurrencyCode currency) {
        log("toGoogleBillPayPage", requestCode, productId, price, amount, currency);
    }

    public static void trackOnCreate(Context context) {
        log("trackOnCreate");
    }

    public static void trackOnStart(Context context) {
        log("trackOnStart");
    }

    public static void trackOnResume(Context context) {
        log("trackOnResume");
    }

    public static void trackOnPause(Context context) {
        log("trackOnPause");
    }

    public static void trackOnStop(Context context) {
        log("trackOnStop");
    }

    public static void trackOnRestart(Context context) {
        log("trackOnRestart");
    }

    public static void trackOnDestroy(Context context) {
        log("trackOnDestroy");
    }

    public static void destroy(Context context) {
        log("destroy");
    }
}
