package org.norveria.frame.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import org.norveria.frame.R;

/**
 * The message setter writes to a view that is found in onCreate; a message set earlier is kept and
 * shown once the dialog has been created.
 */
public class MyProgressDialog extends ProgressDialog {

    private TextView messageView;
    private Context context;
    private CharSequence message;

    public MyProgressDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
        this.context = context;
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setMessageRes(int message) {
        setMessage(context.getString(message));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog cannot be dismissed by a touch outside it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.progress_dialog);
        messageView = (TextView) findViewById(R.id.progress_dialog_message);
        if (message != null) {
            messageView.setText(message);
        }
    }

}
