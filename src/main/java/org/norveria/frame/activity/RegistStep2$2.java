package org.norveria.frame.activity;

import android.util.Log;

import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;

/**
 * The login result is parsed as UserInfo. Only SUCCESS starts the photo upload, and other statuses
 * are just logged.
 */
class RegistStep2$2 extends AsyncJsonApiResponseHandle {
    final RegistStep2 outerStep;

    RegistStep2$2(RegistStep2 outerStep, Class dataClass) {
        super(dataClass);
        this.outerStep = outerStep;
    }

    @Override
    public void onStatusWithData(Status status, Object data) {
        Log.i("loginISwust", status.toString());
        if (status == Status.SUCCESS) {
            outerStep.uploadHeadPhoto();
        }
    }
}
