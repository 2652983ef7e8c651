package org.norveria.frame.activity;

import android.content.Intent;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.frame.network.GetStuInfo;

/**
 * Handles the student info response that follows a successful login. On success it opens
 * RegistStep2 and passes along the teacher flag.
 */
class RegistStep1$1$1 extends GetStuInfo {
    final RegistStep1$1 outerStep;

    RegistStep1$1$1(RegistStep1$1 step) {
        super();
        this.outerStep = step;
    }

    @Override
    public void onDocumentSuccess(int statusCode, Header[] headers, Document responses) {
        if (this.outerStep.outerStep.progressDialog != null) {
            this.outerStep.outerStep.progressDialog.cancel();
        }
        Intent intent = new Intent(this.outerStep.outerStep, RegistStep2.class);
        intent.putExtra("userType", this.outerStep.outerStep.userTypeChecked);
        this.outerStep.outerStep.startActivity(intent);
    }

    /**
     * On failure only the dialog is closed, and the user stays on step one.
     */
    @Override
    public void onDocumentFailure(int statusCode, Header[] headers, Document responses, Throwable error) {
        if (this.outerStep.outerStep.progressDialog != null) {
            this.outerStep.outerStep.progressDialog.cancel();
        }
    }
}
