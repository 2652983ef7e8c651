/*
 * Plain value holder for one album entry: the folder path, how many images it holds, and the path
 * of the image used as its cover, with getters and setters and a debug toString.
 */
package org.norveria.chat.util;

/**
 * 专辑LV项
 */
public class PhotoAlbumLVItem {
	/**
	 * 专辑路径名称
	 */
	private String pathName;
	/**
	 * 专辑图片数量
	 */
	private int fileCount;
	/**
	 * 专辑第一张图片
	 */
	private String firstImagePath;

	/**
	 * Stores the values as given, with no checks on null paths or a negative count.
	 */
	public PhotoAlbumLVItem(String pathName, int fileCount,
			String firstImagePath) {
		this.pathName = pathName;
		this.fileCount = fileCount;
		this.firstImagePath = firstImagePath;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	@Override
	public String toString() {
		return "SelectImgGVItem{" + "pathName='" + pathName + '\''
				+ ", fileCount=" + fileCount + ", firstImagePath='"
				+ firstImagePath + '\'' + '}';
	}
}
