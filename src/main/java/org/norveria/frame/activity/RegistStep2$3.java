package org.norveria.frame.activity;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.frame.R;

/**
 * Handles the upload result. On success it stores the returned "user_photo_link", saves the bitmap
 * and refreshes the head view. On failure it only logs.
 */
class RegistStep2$3 extends AsyncJsonApiResponseHandle {
    final RegistStep2 outerStep;

    RegistStep2$3(RegistStep2 outerStep) {
        super();
        this.outerStep = outerStep;
    }

    @Override
    public void onStatusWithJson(Status status, JSONObject json) {
        Log.i("uploadUserPhoto", status.toString());
        if (status == Status.SUCCESS) {
            Log.e("RegistStep2", outerStep.getResources().getString(R.string.regist_head_ok));
            String photoLink = json.getString("user_photo_link");
            outerStep.headManager.saveHeadLink(photoLink);
            outerStep.headManager.saveHeadBitmap();
            outerStep.headImage.setImageBitmap(outerStep.headManager.getUserHeadBitmap());
        } else {
            Log.e("RegistStep2", outerStep.getResources().getString(R.string.regist_head_fail));
        }
    }
}
