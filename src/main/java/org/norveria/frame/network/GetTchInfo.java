/*
 * Requests the teacher profile page and scrapes ID card, name, sex, department, capacity and
 * education from the first HTML table into client attributes. Row 1 gives the ID card from cell 4,
 * row 2 name and sex, row 3 the department, and row 4 capacity and education. The birth date is
 * then cut from the ID card. STATE_KEY ends true when every step succeeds and false when any step
 * throws.
 */
package org.norveria.frame.network;

import java.util.Iterator;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

public class GetTchInfo extends JsoupHttpRequestResponse {

	public static final String STATE_KEY = "state";  //运作状态，值为true则成功

	@Override
	public void prepareRequest(AsyncWaeHttpRequest request) {
		request.setUrl("https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm");
		request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
		request.getParams().put("event", "teacherProfile:DEFAULT_EVENT");
		getClient().addHeader("Accept-Encoding", "gzip");
	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document response) {
		System.err.println(response);
		String name = "";
		String sex = "";
		String department = "";
		int i, j;
		try {
			i = 0;
			String IDcard = "";
			String capacity = "";
			String education="";
			// With no table on the page, first() returns null and the chained select throws, so
			// only STATE_KEY false is recorded.
			Iterator<Element> it = response.select("table").first().select("tr").iterator();
			while (it.hasNext()) {
				Element tr = it.next();
				i++;
				j = 0; // 初始化
				Elements tds = tr.select("td");
				// 各分支依次贯穿执行，列计数 j 在同一行内不清零
				switch (i) {
				case 1:
					for (Element td : tds) { // 遍历每一个列
						j++;
						switch (j) {
						case 4:
							IDcard = td.text();
							break;
						}
					}
				case 2:
					for (Element td : tds) { // 遍历每一个列
						j++;
						switch (j) { // 依次赋值
						case 2:
							name = td.text();
							break;
						case 4:
							sex = td.text();
							break;
						}
					}
				case 3:
					for (Element td : tds) { // 遍历每一个列
						j++;
						switch (j) { // 依次赋值
						case 2:
							department = td.text();
							break;
						}
					}
				case 4:
					for (Element td : tds) { // 遍历每一个列
						j++;
						switch (j) { // 依次赋值
						case 2:
							capacity = td.text();
							break;
						case 4:
							education = td.text();
							break;
						}
					}
					break;
				}
			}
			getClient().setAttribute("name", name);
			// 1 when the cell text is exactly 男, otherwise 0.
			byte sex_result = (byte) ("男".equals(sex) ? 1 : 0);
			getClient().setAttribute("sex", sex_result);
			getClient().setAttribute("department", department);
			getClient().setAttribute("IDcard", IDcard);
			// Takes characters 6 to 13 of the ID card, which in an 18-character resident ID hold
			// the birth date as yyyyMMdd; a shorter ID throws, leaving STATE_KEY false while the
			// name, sex, department and IDcard attributes already set remain.
			String birthday = IDcard.substring(6, 14);
			getClient().setAttribute("birthday", birthday);
			getClient().setAttribute("capacity", capacity);
			getClient().setAttribute("education", education);
			getClient().setAttribute(STATE_KEY, true);
		} catch (Exception e) {
			getClient().setAttribute(STATE_KEY, false);
		}
	}
}
