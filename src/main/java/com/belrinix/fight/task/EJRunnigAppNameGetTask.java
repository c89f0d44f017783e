/*
 * Collects the package names of running apps that are neither system apps nor this app, and passes
 * them to the native callback as one ';'-joined string with both integer arguments zero. The
 * lookup runs on a new background thread. On Lollipop and later the process list comes from the
 * AndroidProcesses library, and on earlier platforms from ActivityManager. Each process name is
 * resolved to an ApplicationInfo through AppUtils, which is primed with the installed-application
 * list.
 */
package com.belrinix.fight.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.belrinix.fight.appuitls.AppUtils;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

public class EJRunnigAppNameGetTask extends EJTask {
    public EJRunnigAppNameGetTask(Activity context, int arg1, int arg2, String arg3, String callback) {
        super(context, arg1, arg2, arg3, callback);
    }

    @Override
    public void runOnUI() {
        // The manager's handler calls runOnUI on the main thread, so the package and process
        // queries are moved to their own thread to keep them off the UI thread; runOnGL then posts
        // the result to the GL thread.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                String appName = getRunningAppName();
                // The callback fires even when nothing was found or an error occurred, with an
                // empty string in both cases.
                runOnGL(0, 0, appName);
            }
        };
        Thread thread = new Thread(run);
        thread.start();
    }

    // Returns the running non-system packages (other than this app), each followed by ';'.
    public String getRunningAppName() {
        StringBuffer result = new StringBuffer();
        try {
            PackageManager pm = mContext.getPackageManager();
            AppUtils appUtils = new AppUtils(mContext);
            // This flag also lists packages that were uninstalled but kept their data.
            List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            // appUtils gets the installed list before any getApplicationInfo call below.
            appUtils.setAppList(appList);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<AndroidAppProcess> listInfo = AndroidProcesses.getRunningAppProcesses();
                // An empty process list returns the same empty string as a list with no matches.
                if (listInfo.isEmpty())
                    return "";
                else {
                    for (AndroidAppProcess info : listInfo) {
                        ApplicationInfo app = appUtils.getApplicationInfo(info.name);
                        // This skips unresolved names, this app itself and any app with
                        // FLAG_SYSTEM set. User processes com.a and com.b give "com.a;com.b;", so
                        // a separator always follows each name. Nothing removes duplicates, so a
                        // package with two running processes is appended twice.
                        if (app == null || mContext.getPackageName().equals(app.packageName) || (app.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                            continue;
                        else
                            result.append(app.packageName + ";");
                    }
                }
            } else {
                ActivityManager activityManager = (ActivityManager) mContext
                        .getSystemService(android.content.Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
                    ApplicationInfo app = appUtils.getApplicationInfo(appProcessInfo.processName);
                    if (app == null || mContext.getPackageName().equals(app.packageName) || (app.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                        continue;
                    else
                        result.append(app.packageName + ";");
                }
            }
            return result.toString();
        } catch (Exception e) {
            Log.e("zyp", "err=" + e.getMessage());
        }
        return "";
    }
}
