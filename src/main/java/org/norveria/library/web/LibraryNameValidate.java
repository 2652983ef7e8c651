/*
 * Builds a POST that sends the stored username as the "name" parameter, with Referer and gzip
 * headers added on the shared plain HTTP client.
 */
package org.norveria.library.web;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsonHttpRequestResponse;
import org.norveria.util.HttpManager;

public class LibraryNameValidate extends JsonHttpRequestResponse {

	@Override
	public void execute(AsyncWaeHttpRequest request) {
		request.setUrl("http://203.0.113.45:8080/reader/redr_con_result.php");
		request.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
		HttpManager.getInstance().getPlainClient().addHeader("Referer", "http://203.0.113.45:8080/reader/redr_con.php");
		HttpManager.getInstance().getPlainClient().addHeader("Accept-Encoding", "gzip");
		// The username is read from the plain client's "username" attribute, so it has to be set
		// there before execute runs.
		String number = (String) HttpManager.getInstance().getPlainClient().getAttribute("username");
		request.getParams().put("name",number);
	}

	public void handleResponse(int statusCode, Header[] headers, Document document) {
	}
}
