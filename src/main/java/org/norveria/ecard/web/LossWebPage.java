/*
 * Reports the logged-in card as lost. It posts to a path built from the user id, session id and
 * card id that the login response stored in the client. The response content is not read; any
 * reply is taken as done, and the static cardData is set to a new record whose only field is the
 * lost state.
 */
package org.norveria.ecard.web;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.database.ecard.EcardData;
import org.norveria.http.AsyncWaeHttpRequest;
import org.norveria.http.JsoupHttpRequestResponse;

/**
 * 一键挂失
 */
public class LossWebPage extends JsoupHttpRequestResponse {
    static final String baseUrl = "http://ecard.swust.edu.cn/web/";
    static final String lossCodeKey = "loss_code";
    static final String userKey = "user";
    static EcardData cardData = null;

    @Override
    public final void execute(AsyncWaeHttpRequest waeHttpRequest) {
        waeHttpRequest.setUrl(baseUrl + getClient().getValue(EcardLoginWebPage.userIdKey) + "/1;jsessionid=" + getClient().getValue(EcardLoginWebPage.jsessionIdKey) + "?p_p_id=cardinfo&p_p_action=0&p_p_state=normal&p_p_action=1&_cardinfo_cardId=" + getClient().getValue(EcardLoginWebPage.cardIdKey) + "&_cardinfo_struts_action=%2Fext%2FecardtransactionprocessCardLost");
        waeHttpRequest.setRequestType(AsyncWaeHttpRequest.RequestType.POST);
        // The loss_code field is sent the session id value, and the user field the stored user id.
        waeHttpRequest.getParams().put(lossCodeKey, getClient().getValue(EcardLoginWebPage.jsessionIdKey));
        waeHttpRequest.getParams().put(userKey, getClient().getValue(EcardLoginWebPage.userIdKey));
        getClient().addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public final void onDocument(int statusCode, Header[] headers, Document document) {
        // A new EcardData with only cardState set; every other field stays at its default.
        cardData = new EcardData();
        cardData.cardState = "挂失";

    }
}
