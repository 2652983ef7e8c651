/*
 * Gets a fresh session and then a captcha, as a fixed two-step chain on one client. run sends the
 * welcome request, and only when its document succeeds does it send the captcha download. This
 * order lets the session cookie be stored before the captcha is fetched. Each anonymous handler
 * calls its base handler first, then reports onFinish after the download succeeds, or onError with
 * the error's localized message if either step fails. Subclasses provide those two callbacks.
 */
package org.norveria.ecard.web;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.http.SeriesHttpRequestResponse;

public abstract class UpdateCaptcha extends SeriesHttpRequestResponse {

    public UpdateCaptcha(AsyncWaeHttpClient client) {
        super(client);
    }

    @Override
    public void run() {
        client.sendRequest(new EcardWelcomeWebPage() {
            @Override
            public void onDocumentSuccess(int statusCode,
                                          Header[] headers, Document document) {
                super.onDocumentSuccess(statusCode, headers,
                        document);
                // The download is sent only after the welcome step succeeds, so it goes out with
                // the session just set up.
                UpdateCaptcha.this.client.sendRequest(new DownloadCaptcha() {
                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] binaryData) {
                        super.onSuccess(statusCode, headers,
                                binaryData);
                        UpdateCaptcha.this.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, byte[] binaryData,
                                          Throwable error) {
                        super.onFailure(statusCode, headers,
                                binaryData, error);
                        // Failures from either request reach the same onError, so the caller
                        // cannot tell which step failed.
                        UpdateCaptcha.this.onError(error.getLocalizedMessage());
                    }
                });
            }

            @Override
            public void onDocumentFailure(int statusCode,
                                          org.apache.http.Header[] headers,
                                          Document document, Throwable error) {
                super.onDocumentFailure(statusCode, headers, document, error);
                UpdateCaptcha.this.onError(error.getLocalizedMessage());
            }
        });
    }
}
