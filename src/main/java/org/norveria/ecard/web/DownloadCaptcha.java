/*
 * Fetches the captcha image from CAPTCHA_URL, asking for gzip, and stores the decoded Bitmap on
 * the client under IMAGE_CAPTCHA.
 */
package org.norveria.ecard.web;

import android.graphics.BitmapFactory;

import org.apache.http.Header;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.BinaryHttpRequestResponse;

public class DownloadCaptcha extends BinaryHttpRequestResponse {

	public static final String IMAGE_CAPTCHA = "ImageCaptcha";
	static final String CAPTCHA_URL = "http://ecard.swust.edu.cn/servlet/ImageCaptchaServlet";

	@Override
	public final void handleResponse(int statusCode, Header[] headers, byte[] response) {
		// decodeByteArray returns null for bytes it cannot decode, so this attribute may hold
		// null.
		getClient().setAttribute(IMAGE_CAPTCHA,
				BitmapFactory.decodeByteArray(response, 0, response.length));
	}
		
	@Override
	public final void execute(AsyncWaeHttpRequest request) {
		request.setUrl(CAPTCHA_URL);
		getClient().addHeader("Accept-Encoding", "gzip");	
	}
}
