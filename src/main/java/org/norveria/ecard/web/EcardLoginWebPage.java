/*
 * Logs in to the e-card site and turns the result page into card data. execute posts the captcha,
 * login name and password from the client's value store to the home page, with the saved session
 * id in the path. onDocument refreshes the session id from the cookie store. It then sets
 * LOGIN_STATE to a known error message, or, on success, records the card id and lost-card flag,
 * scrapes the card-info table into the static cardData, saves it through the DAO and sets the
 * success message. The session id and the credentials must already be in the client's store before
 * execute runs.
 */
package org.norveria.ecard.web;

import android.content.SharedPreferences;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.database.ecard.EcardData;
import org.norveria.ecard.EcardLogin;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;
import org.norveria.util.DBManager;

/**
 * 登录请求响应页面
 */
public class EcardLoginWebPage extends JsoupHttpRequestResponse {
    /**
     * Shared by all instances: each parsed response replaces it with a new EcardData, so readers
     * see the card from the latest login response.
     */
    public static EcardData cardData;
    public final static String homeUrlPrefix = "http://ecard.swust.edu.cn/web/guest/home;jsessionid=";
    /**
     * This key and the next are the same string, and both match the key EcardWelcomeWebPage stores
     * under. So execute reads the id the welcome request saved, and onDocument overwrites that
     * same entry.
     */
    public static final String jsessionIdKey = "JSESSIONID";
    public static final String jsessionIdCookieKey = "JSESSIONID";
    public static final String userIdKey = "user_id";
    public static final String cardIdKey = "card_id";
    public final static String logTag = "LoginWebPage";
    public final static String authCodeKey = "authCode";
    public final static String loginNameKey = "_ext_login_png_login";
    public final static String loginPasswordKey = "_ext_login_png_password";
    /**
     * These four texts are searched for in the error span's HTML, and the first one found becomes
     * the LOGIN_STATE value.
     */
    public final static String wrongPasswordMessage = "您输入的密码错误。";
    public final static String invalidPasswordMessage = "请输入一个合法的密码。";
    public final static String accountNotFoundMessage = "您输入的学/工号不存在。";
    public final static String wrongCaptchaMessage = "验证码输入错误。";
    public final static String loginStateKey = "LOGIN_STATE";
    public final static String loginSuccessMessage = "登录成功。";
    public final static String savePathKey = "save_last_path";
    public final static String rememberMeKey = "_ext_login_png_rememberMe";
    /**
     * Holds each card-info cell's text by position; later code reads only odd indices 1 to 15.
     */
    private String[] cellTexts = new String[20];
    //数据库操作句柄
    private Dao<EcardData, String> dao;

    @Override
    public final void execute(AsyncWaeHttpRequest waeHttpRequest) {
        // The session id goes into the path as a jsessionid segment, so a missing value would put
        // the literal text "null" in the URL.
        waeHttpRequest
                .setUrl(homeUrlPrefix + getClient().getValue(jsessionIdCookieKey) + "?p_p_id=ext_login_png&p_p_action=1&p_p_state=normal&p_p_mode=view&p_p_col_id=column-1&p_p_col_count=1&_ext_login_png_struts_action=%2Fext%2Fextloginview&_ext_login_png_cmd=update");
        waeHttpRequest
                .setRequestType(AsyncWaeHttpRequest.RequestType.POST);
        waeHttpRequest.getParams().put(
                authCodeKey, getClient().getValue(authCodeKey));
        waeHttpRequest.getParams().put(loginNameKey,
                getClient().getValue(loginNameKey));
        waeHttpRequest.getParams().put(
                loginPasswordKey,
                getClient().getValue(loginPasswordKey));
        // Fixed form fields: path saving set to "0" and remember-me set to false.
        waeHttpRequest.getParams().put(savePathKey, "0");

        waeHttpRequest.getParams().put(rememberMeKey, "false");
        // This is set on the shared client, not on this request, so later requests from the same
        // client carry it too.
        getClient().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public final void onDocument(
            int statusCode, Header[] headers,
            Document document) {
        List<Cookie> cookies = getClient().getCookieStore()
                .getCookies();
        // If more than one cookie matches, each overwrites the last, so the last match in the
        // store wins.
        for (Cookie cookie : cookies) {
            if (cookie.getName().equalsIgnoreCase(jsessionIdCookieKey)) {
                getClient().putValue(jsessionIdKey, cookie.getValue());
            }
        }
        cardData = new EcardData();
        try {
            dao = DBManager.getInstance().getEcardHelper().getDao(EcardData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Element errorElement = document
                .select("span[class=portlet-msg-error]").first();
        // If the span contains none of the four known messages, LOGIN_STATE keeps its earlier
        // value.
        if (errorElement != null) {
            String errorString = errorElement.toString();
            if (errorString.contains(wrongPasswordMessage)) {
                Log.e(logTag, wrongPasswordMessage);
                getClient().putValue(loginStateKey, wrongPasswordMessage);
            } else if (errorString.contains(accountNotFoundMessage)) {
                Log.e(logTag, accountNotFoundMessage);
                getClient().putValue(loginStateKey, accountNotFoundMessage);
            } else if (errorString.contains(invalidPasswordMessage)) {
                Log.e(logTag, invalidPasswordMessage);
                getClient().putValue(loginStateKey, invalidPasswordMessage);
            } else if (errorString.contains(wrongCaptchaMessage)) {
                Log.e(logTag, wrongCaptchaMessage);
                getClient().putValue(loginStateKey, wrongCaptchaMessage);
            }
        } else {
            // 存储用户卡id
            Element cardId = document.select("input").select("[name=cardId]").first();
            // 无法获取到此标签证明此ECARD账号属于挂失状态
            if (cardId == null) {
                // 存储卡状态
                SharedPreferences.Editor editor = EcardLogin.prefs.edit();
                editor.putBoolean("loss_card", true);
                editor.commit();
                // With no cardId input, the first option element's value is used as the card id
                // instead.
                Element option = document.select("option").first();
                getClient().putValue(cardIdKey, option.attr("value"));
            } else {
                // 存储卡状态
                SharedPreferences.Editor editor = EcardLogin.prefs.edit();
                editor.putBoolean("loss_card", false);
                editor.commit();
                getClient().putValue(cardIdKey, cardId.attr("value"));
            }
            // This chain expects the cardinfo wrapper, a content container and a cell of width 80%
            // to exist; only the first match at each step is used.
            Element cardAttributes = document
                    .getElementById("portlet-wrapper-cardinfo")
                    .select("div.portlet-content-container").first()
                    .select("[width=80%]").first();
            Elements tds = cardAttributes.select("td");
            int i = 0;
            for (Element td : tds) {
                cellTexts[i++] = td.text();
            }
            // Only odd positions are read: with 16 cells, index 1 gives userName, 3 gives userId,
            // and so on up to 15 for expireDate. Even positions are skipped.
            cardData.userName = cellTexts[1];
            cardData.userId = cellTexts[3];
            cardData.sectionName = cellTexts[5];
            cardData.cardState = cellTexts[7];
            cardData.cardType = cellTexts[9];
            cardData.residue = cellTexts[11];
            cardData.accountDate = cellTexts[13];
            cardData.expireDate = cellTexts[15];
            // The password is taken from the client's store, the same value execute sent, not from
            // the page.
            cardData.userPassword = (String) getClient().getValue(loginPasswordKey);
            // The user id is kept for later requests; LossWebPage puts it in its URL and form.
            getClient().putValue(userIdKey, cardData.userId);
			/* 存入数据库 */
            try {
                // createOrUpdate inserts the row or replaces the one with the same id. Any failure
                // is only printed, and the success state below is still set.
                dao.createOrUpdate(cardData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getClient().putValue(loginStateKey, loginSuccessMessage);
        }
    }
}
