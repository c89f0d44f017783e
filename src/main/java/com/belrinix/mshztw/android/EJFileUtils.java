/*
 * Static file helpers working on paths and streams: reading a whole stream or file into bytes,
 * writing bytes after creating parent folders, recursive walk, delete and copy of directory trees,
 * and copying one file under a path derived from where a directory fragment appears in its name.
 * Exceptions are printed and swallowed, so a failed read returns null and a failed write returns
 * silently.
 */
package com.belrinix.mshztw.android;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class EJFileUtils {
	
	/**
	 * The buffer is sized from available(), but the loop reads until end of stream, so content
	 * beyond that first estimate is still collected over several reads. Returns null when
	 * available() is 0, including for an empty file; on success the stream is closed here.
	 */
	public static byte[] getFileData(InputStream is) {
		try {
			int size = is.available();
			if (size > 0) {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[size];
			    int readSize = -1;
			    while ((readSize = is.read(buffer)) != -1) {  
			    	outStream.write(buffer, 0, readSize);
			    }  
			    outStream.close();  
			    is.close();
			    return outStream.toByteArray();
			}else {
				Log.e("EJFileUtils.getFileData", "File is too much");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] readFile(String name) {
		try {
			File pFile = new File(name);
			if (pFile.exists() && pFile.isFile() && pFile.canRead()) {
				FileInputStream fis = new FileInputStream(pFile);
				byte[] buffer = getFileData(fis);
				fis.close();
				return buffer;
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return null;
	}
	
	/**
	 * Cuts at whichever of the last '/' or last '\' comes later; e.g. "a/b\c.txt" gives "a/b", and
	 * a name with no separator gives null.
	 */
	public static String getFileParentDir(String path) {
		int index1 = path.lastIndexOf("/");
		int index2 = path.lastIndexOf("\\");
		int index = -1;
		if (index1 != -1 && index2 != -1) {
			index = index1 >= index2 ? index1 : index2;    
        } else if (index1 != -1) {    
        	index = index1;    
        } else if (index2 != -1) {    
        	index = index2;    
        }    
		if (index != -1) {
			return path.substring(0, index);  
		}
		return null;
	}
	
	/**
	 * Treats path as a file path and creates only its parent folders, so passing a folder path
	 * does not create its last component.
	 */
	public static void createDirectory(String path) {
		String absPath = getFileParentDir(path);
		if (absPath != null) {
			File file = new File(absPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		
	}
	
	public static void writeFile(String name, String buffer) {
		writeFile(name, buffer.getBytes());
	}
	
	public static void writeFile(String name, byte[] buffer) {
		try {
			// Parent folders must exist before the stream opens, or opening fails; the stream is
			// opened before writing, so a null buffer leaves an empty file behind when write
			// throws.
			createDirectory(name);
			try (FileOutputStream fos = new FileOutputStream(name)) {
				fos.write(buffer);
				fos.flush();
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	public static void writeFile(String name, InputStream is) {
		try {
			byte[] buffer = getFileData(is);
			writeFile(name, buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Children are visited before the node itself, so files are reported depth-first, a plain file
	 * passed as the root is reported too, and folders never reach the callback. A missing path is
	 * ignored.
	 */
	public static void traverseDirectory(String name , IFileInterface callBack) {
		try {
			File file = new File(name);
			if (file.exists() ) {
				File[] fileList = file.listFiles();
				for (int i = 0; fileList != null && i < fileList.length; i++) {
					File subFile = fileList[i];
					traverseDirectory(subFile.getAbsolutePath(),callBack);
				}
				
				if (file.isFile()) {
					callBack.TraverseCallBack(file.getName(), file.getAbsolutePath());
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Children are deleted first because File.delete removes a folder only when it is empty.
	 */
	public static void removeFile(String name) {
		try {
			File file = new File(name);
			if (file.exists() ) {
				File[] fileList = file.listFiles();
				for (int i = 0; fileList != null && i < fileList.length; i++) {
					File subFile = fileList[i];
					removeFile(subFile.getAbsolutePath());
				}
				file.delete();
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Maps each file onto desPath by cutting off the srcPath prefix; e.g. srcPath "/a", desPath
	 * "/b" and file "/a/x/y.txt" gives "/b/x/y.txt". This needs the absolute paths from
	 * traverseDirectory to start with srcPath exactly.
	 */
	public static void copyDirectory(final String srcPath,final String desPath) {
		traverseDirectory(srcPath,new IFileInterface() {
			@Override
			public void TraverseCallBack(String name, String path) {
				byte[] buffer = readFile(path);
				writeFile(desPath + path.substring(srcPath.length()), buffer);
			}
		});
	}
	
	/**
	 * With a dirPath longer than one character that contains a slash, the copy keeps name from the
	 * first (fromFront) or last match of dirPath onward, minus a leading slash; e.g. name
	 * "/sd/res/img/a.png", dirPath "/res/", desPath "/data/" gives "/data/res/img/a.png". A null
	 * dirPath or no derived path copies nothing.
	 */
	public static void	writeFileToDirectory( String name, String dirPath, String desPath, boolean fromFront) {
		String finalPath = null;
		if(dirPath !=null){
		if( dirPath.length() > 1 && dirPath.contains("/")) {
			int index = 0;
			String relativePath = null;
			if(fromFront){
				index = name.indexOf(dirPath);
			}else{
				index = name.lastIndexOf(dirPath);
				
			}
			if(index != -1){
				relativePath = name.substring(index);
				index = name.indexOf(relativePath);
				// Steps the start back one character at a time until relativePath begins with '/',
				// then drops that slash; e.g. dirPath "res/" in "/sd/res/a.png" first gives
				// "res/a.png", steps back to "/res/a.png" and ends as "res/a.png". A match at
				// index 0 stops the loop at once.
				while (index > 0 && index < name.length() -1) {
					if(relativePath.charAt(0) == '/'){
						relativePath = relativePath.substring(1);
						break;
					}
					if(index != -1){
						relativePath = name.substring(index - 1);
					}else{
						relativePath = name;
					}
					index = name.indexOf(relativePath);
				}
				// The loop may have stripped a leading slash that dirPath starts with.
				if (("/" + relativePath).contains(dirPath) && !relativePath.equals(name)) {
					finalPath = desPath + relativePath;
				}
				
			}
		}else{
			// Short or slash-free dirPath keeps just the file name, e.g. "/sd/a.png" with desPath
			// "/data/" becomes "/data/a.png".
			int index = name.lastIndexOf("/");
			if( index != -1){
				finalPath = desPath + name.substring(index + 1);
			}
		}
		}
		if(finalPath != null){
			byte[] buffer = readFile(name);
			writeFile(finalPath,buffer);
		}
	}
}
