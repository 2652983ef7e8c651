/*
 * Runs a chain of requests that totals half-year spending across every result page. It sends the
 * first-page request, reads the page count and that page's amount from client attributes, then
 * sends one request per remaining page, setting the page number attribute before each send. The
 * fields are shared by all callbacks: monthMoney sums page amounts and pagesDone counts answered
 * pages. The sum is stored under MONTH_MONEY just before finish(), and any failed page ends the
 * series with fail().
 */
package org.norveria.ecard.web;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.SeriesHttpRequestResponse;

public abstract class ConsumeAll extends SeriesHttpRequestResponse {

	/**
	 * Attribute keys shared with the page request classes, which write them while parsing and read
	 * them while building requests.
	 */
	public static final String PAGE_NUM_HALFYEAR = "page_num_halfyear";
	public static final String PAGE_SUM_HALFYEAR = "page_sum_halfyear";
	public static final String BEGIN_DATE_HALFYEAR = "beginDate_halfyear";
	public static final String END_DATE_HALFYEAR = "endDate_halfyear";
	public static final String EMPTY_HALFYEAR = "empty_halfyear";
	public static final String PAGE_MONEY = "page_money";
	public static final String MONTH_MONEY = "month_money";

	int pageIndex;
	int pageCount;
	int pagesDone;

	float pageMoney;
	float monthMoney;

	public ConsumeAll(AsyncWaeHttpClient client) {
		super(client);
	}

	@Override
	public void run() {

		client.sendRequest(new ConsumeAllWebPage1() {
			@Override
			public void onDocumentSuccess(int statusCode, Header[] headers,
					Document document) {

				// An empty result means no page banner was found; the first-page parser has
				// already stored its zero sum under MONTH_MONEY.
				if ("true".equals(getClient().getAttribute(EMPTY_HALFYEAR))) {
					finish();
					return;
				}

				pageIndex = 1;
				// Page 1 counts as done, so for pageCount 3 the loop sends pages 2 and 3, and the
				// series finishes once pagesDone reaches 3.
				pagesDone = 1;

				pageCount = (Integer) getClient().getAttribute(PAGE_SUM_HALFYEAR);
				pageMoney = (Float) getClient().getAttribute(PAGE_MONEY);
				monthMoney = pageMoney;

				if (pageCount == 1) {
					client.setAttribute(MONTH_MONEY, monthMoney);
					finish();
				} else {
					while (pageIndex < pageCount) {
						// Set before each send because ConsumeAllWebPageX.execute reads the page
						// number from this attribute.
						client.setAttribute(PAGE_NUM_HALFYEAR, (pageIndex + 1));

						client.sendRequest(new ConsumeAllWebPageX() {
							@Override
							public void onDocumentSuccess(int statusCode,
									Header[] headers, Document document) {
								super.onDocumentSuccess(statusCode, headers,
										document);

								pagesDone++;

								pageMoney = (Float) getClient().getAttribute(PAGE_MONEY);
								monthMoney += pageMoney;
								
								// Completion is judged by the count of answered pages, not by
								// which page answers last.
								if (pagesDone == pageCount) {
									client.setAttribute(MONTH_MONEY, monthMoney);
									finish();
								}
							}

							@Override
							public void onDocumentFailure(int statusCode,
									Header[] headers, Document document,
									Throwable error) {
								fail("");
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
				fail("");
			}

		});
	}

}
