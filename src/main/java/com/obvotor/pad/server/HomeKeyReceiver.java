/*
 * Reacts to two broadcasts. A close-system-dialogs broadcast whose reason is the home key starts
 * GamePadService with the Home action, while the recent-apps reason is only logged. A Stop action
 * stops GamePadService unless its PACKAGE_NAME extra names this application's own package.
 */
package com.obvotor.pad.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvotor.pad.util.LogUtil;

/**
 * 功能描述：
 * 接收HOME按键广播
 */

public class HomeKeyReceiver extends BroadcastReceiver {

    private final String reasonExtra = "reason";
    private final String homeKeyReason = "homekey";
    private final String recentAppsReason = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The same intent targets GamePadService on both the start path and the stop path.
        Intent service = new Intent(context, GamePadService.class);

        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(reasonExtra);
            if (reason != null) {
                if (reason.equals(homeKeyReason)) { // 按下HOME键
                    LogUtil.log("PadHomeKeyReceiver", "按下HOME键");
                    service.setAction("com.obvotor.pad.server.PadService.Home");
                    context.startService(service);

                } else if (reason.equals(recentAppsReason)) { // 调出最近运行的任务栏
                    LogUtil.log("PadHomeKeyReceiver", "按下RECENT_APPS键");
                }
            }
        } else if (action.equals("com.obvotor.pad.server.PadService.Stop")) {
            // When the extra is absent, pack is null, equals returns false, and the service is
            // stopped.
            String pack = intent.getStringExtra("PACKAGE_NAME");
            String myPackage = context.getApplicationContext().getPackageName();
            // 仅当停止广播来自其他应用时才停止服务
            if (!myPackage.equals(pack)) {
                context.stopService(service);
            }

        }
    }
}
