/*
 * Exposes selected android.os.Build device fields through package-private static getters, so only
 * classes in this package can call them.
 */
package com.belrinix.fight.base;

import android.os.Build;

public class EJOSBuild {
	static String getBRAND(){
		return Build.BRAND;
	}
	static String getVERSIONSDK(){
		return Build.VERSION.SDK;
	}
	static String getPRODUCT(){
		return Build.PRODUCT;
	}
	static String getBOARD(){
		return Build.BOARD;
	}
	static String getCPU_ABI(){
		return Build.CPU_ABI;
	}
	static String getDISPLAY(){
		return Build.DISPLAY;
	}
	static String getMODEL(){
		return Build.MODEL;
	}
}
