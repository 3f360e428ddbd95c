/*
 * Classifies a path as picture or video only by a case-sensitive file extension, and a null path
 * is neither.
 */
package com.tonicartos.widget.jaldezo;

public class FileUtil {

	public static boolean isPicture(String filePath) {
		return null != filePath
				&& (filePath.endsWith(".jpg") || filePath.endsWith(".png"));
	}
	
	public static boolean isVideo(String filePath) {
		return null != filePath
				&& (filePath.endsWith(".mp4") || filePath.endsWith(".avi"));
	}
}
