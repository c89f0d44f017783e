package com.belrinix.mshztw.android;

/**
 * Called by EJFileUtils.traverseDirectory for each regular file, with its name and absolute path.
 */
public interface IFileInterface {
	public void TraverseCallBack(String name, String path);
}
