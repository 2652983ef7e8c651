/*
 * Downloads one image over HTTP GET and caches it as the only file in a "welcome" folder on
 * external storage. execute points the request at the stored url. handleResponse compares
 * imageName plus ".jpg" with the name returned by getCachedImageName, and only when they differ
 * does it empty the folder with cleanFile and write the response bytes there. Emptying the folder
 * before each write keeps at most one image in it, which is why checking only the first listed
 * entry is enough.
 */
package org.norveria.frame.network;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.BinaryHttpRequestResponse;

public class AdImgDownload extends BinaryHttpRequestResponse {
	private String url;
	private String imageName;

	public AdImgDownload(String url, String imageName) {
		super();
		this.url = url;
		this.imageName = imageName;
	}

	public AdImgDownload() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the name of the first entry listed in the welcome folder, or an empty string when
	 * the folder is missing, unreadable or empty; listFiles gives no order, so this relies on the
	 * folder holding a single file.
	 */
	public String getCachedImageName() {
		String rootPath = Environment.getExternalStorageDirectory().getPath()
				+ "/welcome";
		File file = new File(rootPath);
		File[] files = file.listFiles();
		if (files != null) {
			if (files.length != 0) {
				return files[0].getName();
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Recursively deletes everything beneath filepath but leaves filepath itself; for a plain file
	 * listFiles returns null, so the recursive call does nothing before the delete.
	 */
	private void cleanFile(File filepath) {
		File[] subfiles = filepath.listFiles();
		if (subfiles != null) {
			for (File subfile : subfiles) {
				if (subfile.isDirectory()) {
					cleanFile(subfile);
					try {
						subfile.delete();
					} catch (Exception e) {
					}
				} else {
					if (subfile.exists()) {
						cleanFile(subfile);
						try {
							subfile.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	@Override
	public void execute(AsyncWaeHttpRequest request) {
		request.setUrl(url);
		request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
	}

	@Override
	public void handleResponse(int statusCode, Header[] headerArray, byte[] responseBody) {
		InputStream in = new ByteArrayInputStream(responseBody);// 得到输入流
		FileOutputStream saveFileOut = null;// 文件保存输出流
		Environment.getExternalStorageState();
		// Writing happens only when external storage is mounted; otherwise the response bytes are
		// dropped.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			String ad_img_new_name = imageName + ".jpg";
			// Nothing is written when the names match, e.g. imageName "a1" with a cached "a1.jpg",
			// so the same image is not stored twice.
			if (!ad_img_new_name.equals(getCachedImageName())) {
				String rootPath = Environment.getExternalStorageDirectory()
						.getPath() + "/welcome";
				File file = new File(rootPath);
				// Clearing first removes the previous image so that getCachedImageName will later
				// find the new one; mkdirs comes afterwards because the folder may not exist yet.
				cleanFile(file);
				if (!file.exists()) {
					file.mkdirs();
				}
				/**
				 * 文件的写入
				 */
				try {
					String fileName = "/" + ad_img_new_name;
					saveFileOut = new FileOutputStream(rootPath + fileName);
					int count;
					byte buffer[] = new byte[1024];
					while ((count = in.read(buffer)) != -1) {
						saveFileOut.write(buffer, 0, count);
					}
					saveFileOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (saveFileOut != null) {
						try {
							saveFileOut.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
}
