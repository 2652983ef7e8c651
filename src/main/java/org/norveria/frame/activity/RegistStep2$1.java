package org.norveria.frame.activity;

import android.util.Log;
import android.widget.Toast;

import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.frame.R;

/**
 * Handles the register result. Success and an existing user name both lead to the login page. Any
 * other status shows a busy message and keeps this page open.
 */
class RegistStep2$1 extends AsyncJsonApiResponseHandle {
    final RegistStep2 outerStep;

    RegistStep2$1(RegistStep2 outerStep) {
        super();
        this.outerStep = outerStep;
    }

    @Override
    public void onStatus(Status status) {
        Log.i("registISwust", status.toString());
        outerStep.progressDialog.cancel();
        if (status == Status.SUCCESS) {
            // The photo chain (login, then upload) starts only when a head image was chosen.
            if (outerStep.headBitmap != null) {
                outerStep.loginAfterRegister();
            }
            Toast.makeText(outerStep, R.string.regist2_success, Toast.LENGTH_SHORT).show();
            outerStep.goToLogin();
        } else if (status == Status.USER_NAME_EXIST) {
            Toast.makeText(outerStep, R.string.regist2_have_register, Toast.LENGTH_SHORT).show();
            outerStep.goToLogin();
        } else {
            Toast.makeText(outerStep, R.string.system_busy, Toast.LENGTH_SHORT).show();
        }
    }
}
