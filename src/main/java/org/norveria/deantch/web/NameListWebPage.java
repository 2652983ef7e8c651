/*
 * Fetches the student roster of one teaching task and upserts each student into the NameListDB
 * table. prepareRequest must run first: it reads the TSK and courseNum params from the shared
 * client, appends TSK to the page address and sets a GET with language and gzip headers.
 * onDocument then parses the returned page and uses the courseNum that prepareRequest saved.
 */
package org.norveria.deantch.web;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.database.deantch.NameListDB;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.util.DBManager;

public class NameListWebPage extends JsoupHttpRequestResponse{

	private String pageUrl = "https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm?event=teacherPortal:planTask&TSK=";
	private String courseNum = null;
	@Override
	public void prepareRequest(AsyncWaeHttpRequest request) {
		String TSK = (String) getClient().getParam("TSK");
		courseNum = (String) getClient().getParam("courseNum");
		pageUrl += TSK;
		
		request.setUrl(pageUrl);
		request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
		this.getClient().addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6,zh-TW;q=0.4");
		this.getClient().addHeader("Accept-Encoding", "gzip");
		
	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document doc) {
		if(doc.select("table").first() != null){
			Dao<NameListDB, String> nameListDao = null;
			try {
				nameListDao = DBManager.getInstance().getDeanTchHelper().getDao(NameListDB.class);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			Elements trs = doc.select("table").first().select("tbody").first().select("tr");
			for(Element tr : trs){
				NameListDB namelist = new NameListDB();
				Elements tds = tr.select("td");
				// Starts at -1 so the first cell gets index 0 and is ignored. Cells 1 to 4 fill
				// number, name, class and grade, and any later cells are ignored.
				int i = -1;
				for(Element td : tds){
					i++;
					switch(i){
					case 1:
						namelist.stunum = td.text();
						break;
					case 2:
						namelist.stuname = td.text();
						break;
					case 3:
						namelist.stuclass = td.text();
						break;
					case 4:
						namelist.stugrade = td.text();
						break;
					}
				}
				// A row with fewer than two td cells leaves stunum null and is not stored. The key
				// joins student number and course number, so reloading a course replaces its rows
				// instead of adding duplicates, and absent is reset to 0 each time.
				if (namelist.stunum != null) {
					namelist.classnum = courseNum;
					namelist.id = namelist.stunum + namelist.classnum;
					namelist.absent = 0;
					try {
						nameListDao.createOrUpdate(namelist);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
