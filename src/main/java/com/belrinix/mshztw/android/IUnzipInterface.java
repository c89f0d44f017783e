package com.belrinix.mshztw.android;

/**
 * Progress of EJToolsUtils.copyFileFromZip: curCount of totalCount entries done; errorMsg is null
 * unless something went wrong.
 */
public interface IUnzipInterface {
	public void unzipCallBack(boolean after, int curCount, int totalCount, String errorMsg);
}
