/*
 * Alert dialog drawn from its own alert_dialog layout in the app's dialog theme, with a title, a
 * message and a left and a right button. onCreate looks up those views, so each setter here writes
 * into views that exist only after the dialog has been created. singleButton, fixed at
 * construction, hides the right button and gives the left one its own background.
 */
package org.norveria.frame.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.norveria.frame.R;

public class MyAlertDialog extends AlertDialog {

    private boolean singleButton;
    private TextView titleView;
    private TextView messageView;
    private Button leftButton;
    private Button rightButton;
    private Context context;

    public MyAlertDialog(Context context) {
        this(context, false);
    }

    public MyAlertDialog(Context context, boolean singleButton) {
        super(context, R.style.AppTheme_Dialog);
        this.context = context;
        this.singleButton = singleButton;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    @Override
    public void setTitle(int title) {
        super.setTitle(title);
        setTitle(context.getString(title));
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        messageView.setText(message);
    }

    public void setMessageRes(int message) {
        setMessage(context.getString(message));
    }

    public void setLeftButton(CharSequence text, View.OnClickListener listener) {
        leftButton.setText(text);
        leftButton.setOnClickListener(listener);
    }

    public void setLeftButtonRes(int text, View.OnClickListener listener) {
        setLeftButton(context.getString(text), listener);
    }

    public void setRightButton(CharSequence text, View.OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
    }

    public void setRightButtonRes(int text, View.OnClickListener listener) {
        setRightButton(context.getString(text), listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.alert_dialog);
        titleView = (TextView) findViewById(R.id.alert_dialog_title);
        messageView = (TextView) findViewById(R.id.alert_dialog_message);
        leftButton = (Button) findViewById(R.id.alert_dialog_btn_left);
        rightButton = (Button) findViewById(R.id.alert_dialog_btn_right);
        // Bold is drawn through the text paint rather than through a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        // In single-button mode the right button is removed from layout with GONE, and the left
        // button gets the single-button pressed-effect drawable.
        if (singleButton) {
            leftButton.setBackgroundResource(R.drawable.ic_alert_dialog_btn_pressed_effect);
            rightButton.setVisibility(View.GONE);
        }
    }

}
