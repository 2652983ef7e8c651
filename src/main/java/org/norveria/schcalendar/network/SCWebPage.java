/*
 * Fetches the school calendar XML with a GET request and parses it with Jsoup in onDocument. The
 * name and desc of the first two term elements become Desc objects. The first two table elements
 * arrive escaped; each is re-parsed, and every data row becomes an SC with year, month, school
 * week and seven day numbers. Rows from the first table come before those of the second, and both
 * lists go to SCDBTools.save in one call.
 */
package org.norveria.schcalendar.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.schcalendar.model.Desc;
import org.norveria.schcalendar.model.SC;
import org.norveria.schcalendar.util.SCDBTools;
import org.norveria.schcalendar.util.Tools;

/**
 * 获取校历数据，用JSOUP解析后保存到数据库
 */
public class SCWebPage extends JsoupHttpRequestResponse{

    private static final String calendarUrl="http://www.dean.swust.edu.cn/xml/teaching/calendar.xml";

    /**
     * A first cell containing 年 sets the current year and one containing 月 sets the current month.
     * Rows that have neither keep the last values seen.
     */
    private static final String yearSuffix="年";
    private static final String monthSuffix="月";

    private List<SC> calendars;
    private List<Desc> descs;

    @Override
    public void prepareRequest(AsyncWaeHttpRequest request) {
        request.setUrl(calendarUrl);
        request.setRequestType(AsyncWaeHttpRequest.RequestType.GET);
    }

    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {
            // The lists are created again on each parse, so a second response never adds to the
            // first one's rows.
            calendars=new ArrayList<SC>();
            descs=new ArrayList<Desc>();

            Desc desc=new Desc();
            String name1=document.select("term").first().select("name").first().toString();
            // toString gives pretty-printed HTML with the text on its own indented line. Adding 8
            // skips the seven characters of "<name>\n" plus the indent, and the end cut drops
            // "\n</name>". For example, "<name>\n X\n</name>" yields "X".
            String year1=name1.substring(name1.indexOf("<name>\n")+8,name1.lastIndexOf("\n</name>"));
            desc.setYear(year1);
            String desc1=document.select("term").first().select("desc").first().toString();
            desc1=desc1.substring(desc1.indexOf("<desc>\n")+8,desc1.lastIndexOf("\n</desc>"));
            desc.setDesc(desc1);
            descs.add(desc);

            desc=new Desc();
            // Reads the second term with get(1), which throws if the document has fewer than two
            // term elements.
            String name2=document.select("term").get(1).select("name").first().toString();
            name2=name2.substring(name2.indexOf("<name>\n")+8,name2.lastIndexOf("\n</name>"));
            desc.setYear(name2);
            String desc2=document.select("term").get(1).select("desc").first().toString();
            desc2=desc2.substring(desc2.indexOf("<desc>\n")+8,desc2.lastIndexOf("\n</desc>"));
            desc.setDesc(desc2);
            descs.add(desc);

            // The table arrives escaped inside the XML. Turning &lt; and &gt; back into brackets
            // and parsing again yields real tr and td elements.
            Document mTable=Jsoup.parse(document.select("table").first().toString().replaceAll("&lt;","<").replaceAll("&gt;",">"));
            Elements trs=mTable.select("tr");
            SC sc=null;
            String years=null;
            String months=null;
            String schoolWeek=null;
            // One array serves every row, and each row rewrites all seven slots, so nothing
            // carries over from the previous row.
            int[] dayArray=new int[7];
            for (int i=0;i<trs.size();i++){
                boolean isListBreak=false;
                Elements tds=trs.get(i).select("td");
                for (int j=0;j<tds.size();j++){
                    String firstCellText=tds.first().text();
                    if (firstCellText.contains(yearSuffix)){
                        years=firstCellText;
                    }else if (firstCellText.contains(monthSuffix)){
                        months=firstCellText;
                    }
                    //表头行不是数据行
                    if (tds.select("td.weekDay").first()!=null){
                        isListBreak=true;
                        break;
                    }
                    // The scan stops at the first cell with class schoolWeek. If no such cell
                    // exists, the label stays at the fixed fallback, 寒假 here and 暑假 for the second
                    // table. When the row has two cells or fewer, the loop body never runs and the
                    // previous row's label is kept.
                    for (int k=0;k<tds.size()-2;k++){
                        if (tds.get(k).select("td.schoolWeek").first()!=null){
                            schoolWeek=tds.get(k).select("td.schoolWeek").first().text().toString();
                            break;
                        }else {
                            schoolWeek="寒假";
                        }
                    }
                    //最后七列是一周的日期
                    int index=6;
                    // Walks the last seven cells from right to left and fills slots 6 down to 0. A
                    // row ending "28","29","30","","","","" therefore gives [28,29,30,0,0,0,0].
                    // Text that is not a number makes Integer.valueOf throw NumberFormatException.
                    for (int k=tds.size()-1;k>tds.size()-8;k--){
                        if (tds.get(k)!=null&&!tds.get(k).text().toString().equals("")){
                            dayArray[index]=Integer.valueOf(tds.get(k).text().toString());
                        }else{
                            dayArray[index]=0;
                        }
                        index--;
                    }
                }
                if (!isListBreak){
                    sc=new SC();
                    sc.setYear(years);
                    sc.setMonth(months);
                    // The days are stored as a string made by Tools.intArrayToString. The activity
                    // reads its dayArray values with Tools.stringToIntArray.
                    sc.setDayArray(Tools.intArrayToString(dayArray));
                    sc.setSchoolWeek(schoolWeek);
                    calendars.add(sc);
                }
            }

            Document mTable2=Jsoup.parse(document.select("table").get(1).toString().replaceAll("&lt;","<").replaceAll("&gt;",">"));
            Elements trs2=mTable2.select("tr");
            // Year and month restart at null here, so rows of the second table get no values
            // carried over from the first.
            String years2=null;
            String months2=null;
            String schoolWeek2=null;
            int[] dayArray2=new int[7];
            for (int i=0;i<trs2.size();i++){
                boolean isListBreak2=false;
                Elements tds2=trs2.get(i).select("td");
                for (int j=0;j<tds2.size();j++){
                    String firstCellText2=tds2.first().text();
                    if (firstCellText2.contains(yearSuffix)){
                        years2=firstCellText2;
                    }else if (firstCellText2.contains(monthSuffix)){
                        months2=firstCellText2;
                    }
                    if (tds2.select("td.weekDay").first()!=null){
                        isListBreak2=true;
                        break;
                    }
                    for (int k=0;k<tds2.size()-2;k++){
                        if (tds2.get(k).select("td.schoolWeek").first()!=null){
                            schoolWeek2=tds2.get(k).select("td.schoolWeek").first().text().toString();
                            break;
                        }else {
                            schoolWeek2="暑假";
                        }
                    }
                    int index=6;
                    for (int k=tds2.size()-1;k>tds2.size()-8;k--){
                        if (tds2.get(k)!=null&&!tds2.get(k).text().toString().equals("")){
                            dayArray2[index]=Integer.valueOf(tds2.get(k).text().toString());
                        }else{
                            dayArray2[index]=0;
                        }
                        index--;
                    }
                }
                if (!isListBreak2){
                    sc=new SC();
                    sc.setYear(years2);
                    sc.setMonth(months2);
                    sc.setDayArray(Tools.intArrayToString(dayArray2));
                    sc.setSchoolWeek(schoolWeek2);
                    calendars.add(sc);
                }
            }


            // Saves both lists at once, after both tables have been parsed.
            SCDBTools.save(calendars,descs);
    }
}
