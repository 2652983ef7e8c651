// Stand-in for Baidu Frontia's share content: taken and dropped, as nothing is shared here.
package com.baidu.frontia.api;

import android.graphics.Bitmap;

public class FrontiaSocialShareContent {
	public void setWXMediaObjectType(int type) {
	}

	public void setTitle(String title) {
	}

	public void setLinkUrl(String url) {
	}

	public void setContent(String content) {
	}

	public void setImageData(Bitmap image) {
	}
}
