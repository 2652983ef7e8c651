/*
 * Requests the student profile page and scrapes the student's personal fields from its HTML tables
 * into client attributes. prepareRequest builds a GET with the event parameter. onDocument reads
 * name, sex and birth date from row 2, the ID card from row 3, college from row 5 and specialty
 * from row 6 of the first table, and the class from the last table. Each value is stored with
 * getClient().setAttribute, and STATE_KEY is set to true only after all of them are stored, or to
 * false if any step throws.
 */
package org.norveria.frame.network;

import java.util.Iterator;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

public class GetStuInfo extends JsoupHttpRequestResponse {

	public static final String STATE_KEY = "state";  //运作状态，值为true则成功

	@Override
	public void prepareRequest(AsyncWaeHttpRequest request) {
		request.setUrl("https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm");
		request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
		request.getParams().put("event", "studentProfile:DEFAULT_EVENT");
		getClient().addHeader("Accept-Encoding", "gzip");
	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document response) {
		try {
			String name = "";
			String sex = "";
			String specialty = "";
			String classname = "";
			String birthday_nochange = "";
			String birthday = "";
			String college = "";
			String IDcard = "";
			// i counts rows from 1 and j counts cells from 1 within the current row; rows 1 and 4
			// and any row after 6 match no case and are skipped.
			int i = 0, j;
			// Jsoup's first() returns null when the page has no table, so the chained select
			// throws and the catch records failure.
			Iterator<Element> firstTableRows = response.select("table").first()
					.select("tr").iterator();
			while (firstTableRows.hasNext()) {
				Element tr = firstTableRows.next();
				i++;
				j = 0;
				Elements tds = tr.select("td");
				// 各分支依次贯穿执行，列计数 j 在同一行内不清零
				switch (i) {
				case 2:
					for (Element td : tds) {
						j++;
						switch (j) {
						case 2:
							name = td.text();
							break;
						case 4:
							sex = td.text();
							break;
						case 6:
							birthday_nochange = td.text();
							break;
						}
					}
				// When row 2 falls through to here, j already exceeds 2 if that row has at least
				// two cells, so this loop cannot take IDcard from row 2.
				case 3:
					for (Element td : tds) {
						j++;
						switch (j) {
						case 2:
							IDcard = td.text();
							break;
						}
					}
				case 5:
					for (Element td : tds) {
						j++;
						switch (j) {
						case 2:
							college = td.text();
							break;
						}
					}
				case 6:
					for (Element td : tds) {
						j++;
						switch (j) {
						case 2:
							specialty = td.text();
							break;
						}
					}
					break;
				}
			}
			// 班级取自最后一个表格的第二行
			i = 0;
			j = 0;
			Iterator<Element> lastTableRows = response.select("table").last()
					.select("tr").iterator();
			while (lastTableRows.hasNext()) {
				Element tr = lastTableRows.next();
				i++;
				if (i == 2) {
					for (Element td : tr.select("td")) {
						j++;
						if (j == 2) {
							classname = td.text();
						}
					}
				}
			}
			/**
			 * 去掉日期中的 "-"
			 */
			int k = 0;
			// Copies the date one character at a time and steps over any "-" that follows the
			// current character, e.g. "2001-05-03" becomes "20010503"; an empty date makes
			// substring throw, which sets STATE_KEY to false.
			String temp = birthday_nochange.substring(k, k + 1);
			while (k < birthday_nochange.length() - 1) {
				birthday = birthday + temp;
				String s = birthday_nochange.substring(k + 1, k + 2);
				if (s.equals("-")) {
					k++;
				}
				k++;
				temp = birthday_nochange.substring(k, k + 1);
			}
			birthday = birthday + temp;
			getClient().setAttribute("name", name);
			// Stored as a byte: 1 when the cell text is exactly 男, otherwise 0, including for an
			// empty or missing cell.
			byte sex_result = (byte) ("男".equals(sex) ? 1 : 0);
			getClient().setAttribute("sex", sex_result);
			getClient().setAttribute("specialty", specialty);
			getClient().setAttribute("classname", classname);
			getClient().setAttribute("birthday", birthday);
			getClient().setAttribute("college", college);
			getClient().setAttribute("IDcard", IDcard);
			getClient().setAttribute(STATE_KEY, true);
		} catch (Exception e) {
			getClient().setAttribute(STATE_KEY, false);
		}
	}
}
