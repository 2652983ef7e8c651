/*
 * Requests page 1 of the half-year transaction query and sums that page's spending. execute builds
 * the query URL from the client's user_id, JSESSIONID, card_id and the half-year date attributes,
 * sends it as a POST, and adds Referer and gzip headers. onDocument resets the page sum and
 * parses. Parsing writes EMPTY_HALFYEAR, PAGE_SUM_HALFYEAR and PAGE_MONEY back to the client for
 * ConsumeAll to read.
 */
package org.norveria.ecard.web;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

public class ConsumeAllWebPage1 extends JsoupHttpRequestResponse {

	private String baseUrl = "http://ecard.swust.edu.cn/web/";
	private String url;

	/**
	 * Per-instance parse state; pageMoney is reset in onDocument before each parse.
	 */
	private float rowMoney;
	private float pageMoney;

	@Override
	public void execute(AsyncWaeHttpRequest request) {

		url = baseUrl + getClient().getAttribute("user_id") + "/1;jsessionid="
				+ getClient().getAttribute("JSESSIONID")
				+ "?serialType=1&serialType=1&beginDate="
				+ getClient().getAttribute(ConsumeAll.BEGIN_DATE_HALFYEAR) + "&cardId="
				+ getClient().getAttribute("card_id")
				+ "&struts_action=%2Fext%2Fecardtransactionquerydetail_result&p_p_mode=view"
				+ "&_querydetail_struts_action=%2Fext%2Fecardtransactionquerydetail_result&d-16544-p=1"
				+ "&p_p_state=maximized&p_p_id=querydetail&endDate="
				+ getClient().getAttribute(ConsumeAll.END_DATE_HALFYEAR)
				+ "&p_p_action=1&p_p_action=0";
		request.setUrl(url);
		request.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
		request.getParams().put(ConsumeAll.BEGIN_DATE_HALFYEAR,
				getClient().getAttribute(ConsumeAll.BEGIN_DATE_HALFYEAR));
		request.getParams().put(ConsumeAll.END_DATE_HALFYEAR,
				getClient().getAttribute(ConsumeAll.END_DATE_HALFYEAR));
		request.getParams().put("cardId", getClient().getAttribute("card_id"));
		request.getParams().put("serialType", "1");
		request.getParams().put("serialType", "1");

		getClient().addHeader("Referer", url);
		getClient().addHeader("Accept-Encoding", "gzip");
	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document document) {
		pageMoney = 0;
		parsePage(document);
	}

	private void parsePage(Document document) {
		int recordSum = 1;
		int pageSum = 0;

		int i = 0;
		int j = -1;
		Elements trs;
		Elements tds;

		Element pageInfo = document.select("span[class=pagebanner]").first();
		// No page banner means no results: one page is reported so ConsumeAll skips paging, and
		// the zero sum goes to MONTH_MONEY.
		if (pageInfo == null) {
			getClient().setAttribute(ConsumeAll.EMPTY_HALFYEAR, "true");
			getClient().setAttribute(ConsumeAll.PAGE_SUM_HALFYEAR, 1);
			getClient().setAttribute(ConsumeAll.MONTH_MONEY, pageMoney);
			return;
		}

		getClient().setAttribute(ConsumeAll.EMPTY_HALFYEAR, "false");

		int first = pageInfo.toString().indexOf("");
		int last = pageInfo.toString().indexOf("");

		String num = pageInfo.toString().substring(first + 1, last).trim();

		// A blank count keeps recordSum at 1, which still yields one page.
		if (!num.equals("")) {
			recordSum = Integer.parseInt(num);
		}

		// 每页20条记录
		pageSum = recordSum % 20 == 0 ? recordSum / 20 : recordSum / 20 + 1;
		// Ceiling division by 20: 45 records give 2 full pages plus one for the remainder, so 3
		// pages, while 40 records give exactly 2.
		getClient().setAttribute(ConsumeAll.PAGE_SUM_HALFYEAR, pageSum);

		trs = document.select("table:contains(交易时间)").first().select("");
		for (Element tr : trs) {
			// 跳过表头
			if (j == -1) {
				j++;
				continue;
			}
			i = 0;
			tds = tr.select("");
			for (Element td : tds) {
				switch (i) {
				case 4:
					// Column 4 holds the amount. It is negated and floored at 0, so "-12.50" adds
					// 12.50 and a positive entry such as "50" adds nothing.
					rowMoney = Float.parseFloat(td.text()) * -1;
					if (rowMoney < 0){
						rowMoney = 0;
					}
					pageMoney += rowMoney;
					break;
				default:
					break;
				}
				i++;
			}
		}
		// ConsumeAll reads this as the first page's amount.
		getClient().setAttribute(ConsumeAll.PAGE_MONEY, pageMoney);
	}
}
