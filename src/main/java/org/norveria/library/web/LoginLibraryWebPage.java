/*
 * Builds and parses the reader-login POST. onPrepareRequest takes credentials either from the
 * first stored LibraryAccount row, when LibraryLogin.loggedIn is set, or from the plain HTTP
 * client's data map, and posts them with the captcha the plain client holds. onDocument classifies
 * the reply by the text of the first table. It writes the outcome under
 * LoginLibrary.LOGIN_STATE_KEY and a message in LibraryUtils.resultMessage. On success it also
 * copies the reader's details into LibraryLogin statics and persists the account.
 */
package org.norveria.library.web;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.database.library.LibraryAccount;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.library.LibraryLogin;
import org.norveria.library.util.LibraryUtils;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

public class LoginLibraryWebPage extends JsoupHttpRequestResponse {
    
    public static final String NAME_VALIDATE_KEY = "name_validate";
    /**
     * Static, so the name from the most recent login parse is visible to every instance.
     */
    public static  String studentName = "";
    /**
     * One account object per instance; onDocument fills it on success and hands it to
     * createOrUpdate.
     */
    private LibraryAccount account = new LibraryAccount();
    private String password = null;
    private String userNumber = null;
    private String captcha = "";
    public static String numAll;
   
    @Override
    public void onPrepareRequest(AsyncWaeHttpRequest request) {
        // Default message that stays in place when onDocument matches none of its three cases.
        LibraryUtils.resultMessage="对不起，密码错误，请查实!";
        request.setUrl("http://203.0.113.45:8080/reader/redr_verify.php");
        request.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
        // Once a login has succeeded, credentials come from the database rather than from the
        // plain client.
        if(LibraryLogin.loggedIn){
            Dao dao=null ;
            try {
                dao=DBManager.getInstance().getLibraryHelper().getDao(LibraryAccount.class);
             } catch (SQLException e) {
                 e.printStackTrace();
             }
           // only the first stored account is read
           CloseableIterator<LibraryAccount> iterator = dao.iterator();
           if (iterator.hasNext()) {
               LibraryAccount la = iterator.next();
               userNumber = la.user;
               password = la.passw;
               studentName = la.name;
           }
           // Releases the database cursor, which stays open because iteration stops after one row.
           iterator.closeQuietly();
        }else{      
        userNumber = (String) HttpManager.getInstance().getPlainClient().getData("");
        password = (String) HttpManager.getInstance().getPlainClient().getData("password");
        studentName = (String) HttpManager.getInstance().getPlainClient().getData("studentname");
        Dao dao=null;
        try {
           dao=DBManager.getInstance().getLibraryHelper().getDao((LibraryAccount.class));
       } catch (SQLException e1) {
           e1.printStackTrace();
       }
         for( LibraryAccount la : (Iterable<LibraryAccount>)dao){
              la.user = this.userNumber;
              la.passw = this.password;
              la.name = this.studentName;
              
         }
        }
        
           
      // The captcha is always read from the plain client, in both branches, and sent along with
      // the number and password fields.
      captcha = (String) HttpManager.getInstance().getPlainClient().getData("ImageCaptcha");
        request.getParams().put("number", userNumber);
        request.getParams().put("passwd", password);
        request.getParams().put("captcha", captcha);
        request.getParams().put("select", "cert_no");
        request.getParams().put("returnUrl", "");
        getHttpClient().addHeader("Accept-Encoding", "gzip");
         
    }
    
    @Override
    public void onDocument(int statusCode, Header[] headers, Document document) {
        // 判断结果是否正确
        Elements hasYourName = document.select("");
        // The flag is only ever set to true here; a reply without a match leaves any earlier value
        // as it was.
        if (!hasYourName.isEmpty()) {
            HttpManager.getInstance().getPlainClient().putData(NAME_VALIDATE_KEY, true);
        }
        // Turns off redirects on the shared client for the requests that follow this reply.
        getHttpClient().setEnableRedirects(false);
        // Only the first table is inspected. The checks run in order: the wrong-password text,
        // then the expired-card text, then the presence of .bluetext cells as the success sign.
        Element stateElement = document.select("table").first();
        if (stateElement.toString().contains("对不起，密码错误，请查实")){
            System.out.println(stateElement.toString());
            getHttpClient().putData(LoginLibrary.LOGIN_STATE_KEY, "用户名或密码错误");
            LibraryUtils.resultMessage="用户名或密码错误";
        } else if (stateElement.toString().contains("读者证件号已经超过有效试用期")){
            getHttpClient().putData(LoginLibrary.LOGIN_STATE_KEY, "读者证件号已经超过有效试用期");
            LibraryUtils.resultMessage="读者证件号已经超过有效试用期";
        }else if (stateElement.select(".bluetext").size() != 0) {
            getHttpClient().putData(LoginLibrary.LOGIN_STATE_KEY, "用户已经登录");
            LibraryUtils.resultMessage="已经登录，正在获取其他数据";
            LibraryLogin.loggedIn = true;
            Elements userInformation = document.select(".bluetext");
            // The whole document is searched for .bluetext. The name is childNode(1) of the first
            // match's parent and the borrow count comes from the twelfth match (index 11), so a
            // successful page must contain at least 12 such elements.
            studentName=userInformation.get(0).parent().childNode(1).toString();
            numAll=userInformation.get(11).parent().childNode(1).toString();
            account.name = studentName;
            account.user = userNumber;
            account.passw = password;
            account.numall = numAll;
            // Mirrors the saved account into LibraryLogin's static fields.
            LibraryLogin.borrowCount = account.numall;
            LibraryLogin.studentNumber = account.user;
            LibraryLogin.readerPassword = account.passw;
            LibraryLogin.readerName = account.name; 
            // Stored under the same key that onPrepareRequest reads from the plain client.
            getHttpClient().putData("studentname",studentName);
            try {
                Dao dao1 = DBManager.getInstance().getLibraryHelper().getDao(LibraryAccount.class);
                if(dao1!=null){
                 // ORMLite's createOrUpdate inserts the row if its id is not yet stored and
                 // updates it otherwise.
                 dao1.createOrUpdate(account);
                 }
            } catch (SQLException e1) {
                   e1.printStackTrace();
                }
        }
    }
}
