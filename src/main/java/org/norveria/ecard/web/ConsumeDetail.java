/*
 * Runs a chain of requests that loads every result page of a transaction query into the shared
 * record list. It sends the page-1 request, reads the page count that its parser stored under
 * PAGE_SUM, then sends one request for each remaining page, setting PAGE_NUM before each send.
 * pagesDone counts answered pages, starting at 1 for page 1, and finish() is called when it equals
 * pageCount. Any failure calls fail() with the error's string form.
 */
package org.norveria.ecard.web;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.SeriesHttpRequestResponse;

public abstract class ConsumeDetail extends SeriesHttpRequestResponse {

	public static final String PAGE_NUM = "page_num";
	public static final String PAGE_SUM = "page_sum";
	public static final String BEGIN_DATE = "beginDate";
	public static final String END_DATE = "endDate";
	public static final String EMPTY = "empty";
	

	int pageIndex;
	int pageCount;
	int pagesDone;

	public ConsumeDetail(AsyncWaeHttpClient client) {
		super(client);
	}
	
	@Override
	public void run() {
		
		client.sendRequest(new ConsumeDetailWebPage1() {
				@Override
				public void onDocumentSuccess(int statusCode, Header[] headers,
						Document document) {
					super.onDocumentSuccess(statusCode, headers, document);
	
					pageIndex = 1;
					pagesDone = 1;

					pageCount = (Integer) getClient().getAttribute(PAGE_SUM);
					// The parser stores an empty result as one page, so an empty result also ends
					// here.
					if (pageCount == 1) {
						finish();
					} else {
						while (pageIndex < pageCount) {
							// Read by ConsumeDetailWebPageX.execute to choose which page to fetch.
							client.setAttribute(PAGE_NUM, (pageIndex + 1));
							client.sendRequest(new ConsumeDetailWebPageX() {
	
								@Override
								public void onDocumentSuccess(int statusCode,
										Header[] headers, Document document) {
									super.onDocumentSuccess(statusCode, headers,
											document);
									pagesDone++;
	
									if (pagesDone == pageCount) {
										finish();
									}
								}
	
								@Override
								public void onDocumentFailure(int statusCode,
										Header[] headers, Document document,
										Throwable error) {
									super.onDocumentFailure(statusCode, headers,
											document, error);
									fail(String.valueOf(error));
	
								}
							});
							pageIndex++;
						}
					}
				}

				@Override
				public void onDocumentFailure(int statusCode, Header[] headers,
						Document document, Throwable error) {
					super.onDocumentFailure(statusCode, headers, document, error);
					fail(String.valueOf(error));

				}	
			});
	}
	
}
