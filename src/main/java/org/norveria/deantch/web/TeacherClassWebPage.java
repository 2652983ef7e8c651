/*
 * Loads the teacher's course-task page, records the teacher name, and upserts one TeacherClassDB
 * row for each row of the Current table, then removes stored classes marked as withdrawn.
 * prepareRequest sets a GET on the portal address with the event param and with language and gzip
 * headers, and onDocument handles the reply. A reply without the 教学任务 marker is not parsed; it is
 * reported to NamedMainActivity's handler as message -2 instead.
 */
package org.norveria.deantch.web;

import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.database.deantch.TeacherClassDB;
import org.norveria.deantch.NamedMainActivity;
import org.norveria.deantch.adapter.TeacherCourse;
import org.norveria.deantch.util.DeanTchUtils;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.util.DBManager;

public class TeacherClassWebPage extends JsoupHttpRequestResponse{

	private static String baseUrl = "https://matrix.dean.swust.edu.cn/acadmicManager/index.cfm";

	@Override
	public void prepareRequest(AsyncWaeHttpRequest request) {
		request.setUrl(baseUrl);
		request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
		request.getParams().put("event", "teacherPortal:courseTask");
		this.getClient().addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6,zh-TW;q=0.4");
		this.getClient().addHeader("Accept-Encoding", "gzip");
	}

	@Override
	public void onDocument(int statusCode, Header[] headers, Document doc) {
		if(doc.toString().indexOf("教学任务") == -1){
			Message msg = new Message();
			msg.what = -2;
			// handler is null once NamedMainActivity is destroyed; then nobody is told.
			Handler handler = NamedMainActivity.handler;
			if (handler != null)
				handler.sendMessage(msg);
		}else{

			// The teacher name from the welcome box is stored in TeacherCourse.selectedCourse.
			String teacherName = doc.select("a[class=welcomeBoxName]").first().text();
			TeacherCourse.selectedCourse = teacherName;
			Dao<TeacherClassDB, String> teacherClassDao = null;
			try {
				teacherClassDao = DBManager.getInstance().getDeanTchHelper().getDao(TeacherClassDB.class);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// Only the first table inside the element with id Current is read. The term shown in
			// the notice block's em is stamped on every row.
			Element table = doc.getElementById("Current").select("table").first();
			if(table != null){
				Elements trs = table.select("tbody").first().select("tr");
				Element div = doc.select("div.noticeBlock").first();
				Element termElement = div.select("em").first();
				System.err.println(termElement);
				TeacherClassDB tchClass = new TeacherClassDB();
				for(Element tr : trs){
					Elements tds = tr.select("td");
					// The counter is raised before the switch, so the first cell is case 1 and
					// cells past the twelfth are ignored.
					int i = 0;
					for(Element td : tds){
						i++;
						switch(i){
						case 1:
							tchClass.id = td.text();
							break;
						case 2:
							tchClass.department = td.text();
							break;
						case 3:
							tchClass.coursename = td.text();
							break;
						case 4:
							tchClass.coursenum = td.text();
							DeanTchUtils.courseNum = td.text();
							break;
						case 5:
							tchClass.courseorder = td.text();
							break;
						case 6:
							tchClass.credit = td.text();
							break;
						case 7:
							String stunum = td.text();
							int divide = stunum.indexOf("/");
							// Keeps the text before the slash less one more character, so "45 /60"
							// gives divide 3 and parses "45".
							tchClass.stunum = Integer.parseInt(stunum.substring(0, divide - 1));
							break;
						case 8:
							tchClass.week = td.text();
							break;
						case 9:
							tchClass.campus = td.text();
							break;
						case 10:
							tchClass.time = td.text();
							break;
						case 11:
							tchClass.place = td.text();
							break;
						case 12:
							String cellHtml = td.toString();
							// The task code is cut from the cell's HTML, from just after "TSK=" up
							// to two characters before "class", so href="...TSK=ABC" class gives
							// ABC.
							tchClass.TSK = cellHtml.substring(cellHtml.indexOf("TSK=") + 4, cellHtml.indexOf("class") - 2);
							break;
						}
					}
					// The stored course number is the course number joined with the course order.
					// That combined value also replaces the one left in DeanTchUtils.courseNum by
					// case 4.
					DeanTchUtils.courseNum = tchClass.coursenum + tchClass.courseorder;
					tchClass.coursenum = tchClass.coursenum + tchClass.courseorder;
					tchClass.ordernum = 0;
					tchClass.courseterm = termElement.text();
					try {
						teacherClassDao.createOrUpdate(tchClass);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// 删除已撤销的教学班
					for (TeacherClassDB record : teacherClassDao){
						if("教学班已撤销".equals(record.time)){
							try {
								teacherClassDao.delete(record);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

}
