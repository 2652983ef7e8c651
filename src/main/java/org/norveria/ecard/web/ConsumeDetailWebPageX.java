/*
 * Requests a later page of the transaction query and appends its rows to EcardConsumeMain.records.
 * execute reads the page number from PAGE_NUM, puts it in the URL, and sends a GET with the query
 * fields also added as parameters. onDocument parses the table. This class writes no paging
 * attributes, so ConsumeDetail relies on the count from page 1.
 */
package org.norveria.ecard.web;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.ecard.EcardConsumeMain;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

public class ConsumeDetailWebPageX extends JsoupHttpRequestResponse {

	private String baseUrl = "http://ecard.swust.edu.cn/web/";
	private String url;

	private Map<String, String> row;

	@Override
	public void execute(AsyncWaeHttpRequest request) {
		// Must hold an Integer when execute runs; ConsumeDetail sets it right before each send.
		int pageIndex = (Integer) getClient().getAttribute(ConsumeDetail.PAGE_NUM);

		url = baseUrl + getClient().getAttribute("user_id") + "/1;jsessionid="
				+ getClient().getAttribute("JSESSIONID")
				+ "?serialType=1&serialType=1&beginDate="
				+ getClient().getAttribute(ConsumeDetail.BEGIN_DATE) + "&cardId="
				+ getClient().getAttribute("card_id")
				+ "&struts_action=%2Fext%2Fecardtransactionquerydetail_result&p_p_mode=view"
				+ "&_querydetail_struts_action=%2Fext%2Fecardtransactionquerydetail_result&d-16544-p="
				+ pageIndex + "&p_p_state=maximized&p_p_id=querydetail&endDate="
				+ getClient().getAttribute(ConsumeDetail.END_DATE)
				+ "&p_p_action=1&p_p_action=0";
		request.setUrl(url);
		request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
		request.getParams().put("", pageIndex);

		request.getParams().put(ConsumeDetail.BEGIN_DATE,
				getClient().getAttribute(ConsumeDetail.BEGIN_DATE));
		request.getParams().put(ConsumeDetail.END_DATE,
				getClient().getAttribute(ConsumeDetail.END_DATE));
		request.getParams().put("serialType", "1");
		request.getParams().put("serialType", "1");
		request.getParams().put("cardId", getClient().getAttribute("card_id"));
		request.getParams().put("struts_action",
				"/ext/ecardtransactionquerydetail_result");
		request.getParams().put("p_p_mode", "view");
		request.getParams().put("_querydetail_struts_action",
				"/ext/ecardtransactionquerydetail_result");
		request.getParams().put("p_p_state", "maximized");
		request.getParams().put("", "querydetail");
		request.getParams().put("p_p_action", "1");
		request.getParams().put("p_p_action", "0");

		getClient().addHeader("Referer", url);
		getClient().addHeader("Accept-Encoding", "gzip");
	}
	
	@Override
	public void onDocument(int statusCode, Header[] headers, Document document) {
		parsePage(document);

	}

	private void parsePage(Document document) {

		int i = 0;
		int j = -1;
		Elements trs;
		Elements tds;
		
		trs = document.select("table:contains(交易时间)").first().select("");
		// j is -1 on the header row, 0 on the first data row and 1 afterwards; only rows seen at j
		// = 1 are appended.
		for (Element tr : trs) {
			// 跳过表头
			if (j == -1) {
				j++;
				continue;
			}
			row = new HashMap<String, String>();
			i = 0;
			tds = tr.select("");
			for (Element td : tds) {
				// Columns 0 to 4 become the five keys as raw text; any extra cells are ignored.
				switch (i) {
				case 0:
					row.put("tradeorder", td.text());
					break;
				case 1:
					row.put("tradetime", td.text());
					break;
				case 2:
					row.put("tradeplace", td.text());
					break;
				case 3:
					row.put("tradename", td.text());
					break;
				case 4:
					row.put("trademoney", td.text());
					break;
				default:
					break;
				}
				i++;
			}
			// 第一条数据行不加入列表
			if (j == 0) {
				j++;
				continue;
			}
			// As on page 1, the first data row here is parsed but dropped, so a table with a
			// header and 20 data rows appends 19 records.
			EcardConsumeMain.records.add(row);
		}
	}

}
