package org.norveria.library.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

public class BookDetailMoreWebpage extends JsoupHttpRequestResponse{
	
	private List<Map<String,Object>> detailList;
	
	public static final String doubanUrl = "http://203.0.113.45:8080/opac/ajax_douban.php?isbn=";
	public static String isbn = null;
	
	@Override
	public void execute(AsyncWaeHttpRequest request) {
		request.setUrl(doubanUrl + isbn);
		request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
		request.getParams().put("isbn",isbn);
		detailList = new ArrayList<Map<String, Object>>();
	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document document) {
		
		String subString =document.toString();
		
		// +10 skips the 7-character key plus the three characters after it, and -3 drops the three
		// characters before author_intro. If either key is missing, the summary is left empty.
		int summaryStart = subString.indexOf("summary");
		int introStart = subString.indexOf("author_intro");
		String summary = "";
		if (summaryStart >= 0 && introStart >= 0 && summaryStart + 10 <= introStart - 3)
			summary = decodeUnicode(subString.substring(summaryStart+10, introStart - 3));
		// The list comes from the client attribute "BookDetailInfo", which another page request
		// sets, and it replaces the list created in execute.
		detailList = (List<Map<String, Object>>)  getClient().getAttribute("BookDetailInfo");
		
		if(!summary.equals(""))
		{
			// Turns the literal text <br \=""> followed by a backslash and n into a real newline.
			summary = summary.replace("<br \\=\"\">\\n","\n");
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("title", "内容简介");
			map.put("info", summary);
			// If no entry has the title 馆藏地, the summary is not added at all.
			for(int i = 0;i<detailList.size();i++)
			{
				if(detailList.get(i).get("title").equals("馆藏地"))
				{
					detailList.add(i, map);
					break;
				}
			}
		}
		
		getClient().setAttribute("BookDetailInfoMore",detailList);
		
		
	}
	
	// replaces \\uXXXX escape sequences with the characters they stand for
	private String decodeUnicode(String str) {
		Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher m = p.matcher(str);
		while (m.find()) {
			char ch = (char) Integer.parseInt(m.group(2), 16);
			str = str.replace(m.group(1), "" + ch);
		}
		return str;
	}
}
