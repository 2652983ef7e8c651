package org.norveria.frame.activity;

import android.widget.Toast;

import org.norveria.dean.web.series.LoginDean;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.util.HttpManager;

/**
 * Student login callbacks. After a successful login, the info request goes out on the same secure
 * client, so it runs in the logged-in session.
 */
class RegistStep1$1 extends LoginDean {
    final RegistStep1 outerStep;

    RegistStep1$1(RegistStep1 outerStep, AsyncWaeHttpClient client, boolean secure) {
        super(client, secure);
        this.outerStep = outerStep;
    }

    /**
     * 登录教务成功
     */
    @Override
    public void onLoginSuccess() {
        HttpManager.getInstance().getSecureClient().sendRequest(new RegistStep1$1$1(this));
    }

    /**
     * 登录教务失败
     */
    @Override
    public void onLoginFailure(String errorMessage) {
        if (outerStep.progressDialog != null) {
            outerStep.progressDialog.cancel();
        }
        // The failure text from LoginDean is shown to the user as it is.
        Toast.makeText(outerStep, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
