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
			int i = 0, j;
			Iterator<Element> it1 = response.select("table").first()
					.select("tr").iterator();
			while (it1.hasNext()) {
				Element tr = it1.next();
				i++;
				j = 0;
				Elements td = tr.select("td");
				// 各分支依次贯穿执行，列计数 j 在同一行内不清零
				switch (i) {
				case 2:
					for (Element t : td) {
						j++;
						switch (j) {
						case 2:
							name = t.text();
							break;
						case 4:
							sex = t.text();
							break;
						case 6:
							birthday_nochange = t.text();
							break;
						}
					}
				case 3:
					for (Element t : td) {
						j++;
						switch (j) {
						case 2:
							IDcard = t.text();
							break;
						}
					}
				case 5:
					for (Element t : td) {
						j++;
						switch (j) {
						case 2:
							college = t.text();
							break;
						}
					}
				case 6:
					for (Element t : td) {
						j++;
						switch (j) {
						case 2:
							specialty = t.text();
							break;
						}
					}
					break;
				}
			}
			// 班级取自最后一个表格的第二行
			i = 0;
			j = 0;
			Iterator<Element> it2 = response.select("table").last()
					.select("tr").iterator();
			while (it2.hasNext()) {
				Element tr = it2.next();
				i++;
				if (i == 2) {
					for (Element t : tr.select("td")) {
						j++;
						if (j == 2) {
							classname = t.text();
						}
					}
				}
			}
			/**
			 * 去掉日期中的 "-"
			 */
			int k = 0;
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
