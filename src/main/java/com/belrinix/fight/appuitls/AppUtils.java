/*
 * Looks up an ApplicationInfo by name in a list supplied through setAppList; the constructor
 * ignores its Context.
 */
package com.belrinix.fight.appuitls;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Iterator;
import java.util.List;

public class AppUtils {
    private List<ApplicationInfo> mAppList;

	public AppUtils(Context context) {
	}
	  
	public void setAppList(List<ApplicationInfo> appList)
	{
	    mAppList = appList;
	}

    /**
     * Compares pkgName with processName and returns the first match. A null name or no match gives
     * null. setAppList must run first.
     */
    public ApplicationInfo getApplicationInfo(String pkgName) {
        if (null != pkgName)
        {
            Iterator<ApplicationInfo> iterator = mAppList.iterator();
            while (iterator.hasNext()) {
                ApplicationInfo appinfo = iterator.next();
                if (pkgName.equals(appinfo.processName)) {
                    return appinfo;
                }
            }
        }
        return null;

    }
    
}
