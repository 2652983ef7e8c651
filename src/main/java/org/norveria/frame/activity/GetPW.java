/*
 * Runs password recovery in three server steps. First, the account number, name, ID card number
 * and a birthday picked from a date dialog are checked with retrievePassword. Next, the returned
 * credentials are used to log in. Last, a new password entered twice in a dialog is sent with
 * changePassword. The fields userNumber, userPassword and newPassword carry values from one step
 * to the next. On success the account number and new password go back to the caller as a RESULT_OK
 * result.
 */
package org.norveria.frame.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.util.Log;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.norveria.api.Api;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.frame.R;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

/**
 * 找回密码主页面
 *
 */

public class GetPW extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown before retrievePassword and before changePassword, and cancelled inside the callbacks,
	 * so it stays visible across the retrieve and login requests.
	 */
	MyProgressDialog progressDialog;
	private EditText passwordInput;
	private EditText passwordConfirm;
	private EditText accountNumber;
	private EditText userName;
	private EditText idCardNumber;
	TextView birthView;
	/**
	 * Taken once at creation and never updated, so the picker always opens on the creation date
	 * rather than the last one chosen.
	 */
	private Calendar calendar; // 用来装日期的
	private Api api ;
	/**
	 * Holds the typed account number at first, then is overwritten by the number the server
	 * returns, and that value is what returnResult hands back.
	 */
	private String userNumber;
	/**
	 * The password returned by retrievePassword, used both to log in and as the old password for
	 * changePassword.
	 */
	private String userPassword;
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_get_passw);

		accountNumber = (EditText) findViewById(R.id.get_passw_num);
		userName = (EditText) findViewById(R.id.get_passw_name);
		idCardNumber = (EditText) findViewById(R.id.get_passw_idcard);
		birthView = (TextView) findViewById(R.id.get_passw_birth);

		progressDialog = new MyProgressDialog(this);
		calendar = Calendar.getInstance();

		birthView.setOnClickListener(this);

		api = HttpManager.getInstance().getApi();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		case R.id.action_complete:
			submitForm();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_passw_birth:
			showDatePicker();
			break;

		default:
			break;
		}

	}

	/**
	 * 显示日期选择器 需要一个Datepickerdailog 而这个需要一个DatePicker
	 * DatePicker上有个日期选择事件，这个事件会监听如果日期改变 就设置日期文本
	 * 日期选择器打开时显示的是页面创建时的日期
	 */

	private void showDatePicker() {
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {
						// monthOfYear是从0 开始的
						String month = (monthOfYear + 1) + "";
						String days = dayOfMonth + "";
						// Pads month and day to two digits so the text matches the yyyyMMdd
						// pattern in parseBirthday, e.g. 1995, monthOfYear 2, day 7 gives
						// "19950307".
						if ((monthOfYear + 1) <= 9) {
							month = "0" + month;
						}
						if (dayOfMonth <= 9) {
							days = "0" + days;
						}
						birthView.setText(year + month + days);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * 提交表单
	 */
	private void submitForm() {

		// Only the four identity fields are required here; the password fields belong to the later
		// reset dialog.
		if (accountNumber.getText().toString().length() == 0
				|| userName.getText().toString().length() == 0
				|| idCardNumber.getText().toString().length() == 0
				|| birthView.getText().toString().length() == 0) {
			Toast.makeText(GetPW.this, R.string.input_error,
					Toast.LENGTH_SHORT).show();

		} else {
			if (!NetworkHelper.isAnyNetworkConnected(this)) {
				Toast.makeText(GetPW.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Not cancelled on the success path of requestPasswordInfo; the login callback in
				// fillUserInfo cancels it.
				progressDialog.show();
				requestPasswordInfo();
			}
		}
	}

	/**
	 * 验证服务器端是否有此学生
	 */

	private void requestPasswordInfo() {
		userNumber = accountNumber.getText().toString();
		final String userNameStr = userName.getText().toString();
		final String birthStr = birthView.getText().toString();
		final String idCardNO = idCardNumber.getText().toString();
		// The birthday text is turned into a Timestamp, and the handler is given UserInfo so data
		// arrives as that type on success.
		api.retrievePassword(userNameStr, idCardNO, parseBirthday(birthStr), userNumber, new AsyncJsonApiResponseHandle(UserInfo.class) {
			@Override
			public void onStatusWithData(Status status, Object data) {
				// Leaves the progress dialog open, because fillUserInfo starts a login request
				// that cancels it when it finishes.
				if (status == Status.SUCCESS) {
					UserInfo info = (UserInfo)data;
					fillUserInfo(info);
				} else if (status == Status.SERVER_UNAVAILABLE) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					Toast.makeText(GetPW.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
				} else {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					Toast.makeText(GetPW.this, R.string.get_passw_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Logs in with the number and password the server returned, not the typed ones, and opens the
	 * reset dialog only when that login succeeds.
	 */
	private void fillUserInfo(UserInfo info) {

		userNumber = info.getUser_number();
		userPassword = info.getUser_password();
		api.login(userNumber, userPassword, info.getUser_info_version(), new AsyncJsonApiResponseHandle(UserInfo.class) {
			@Override
			public void onStatusWithData(Status status, Object data) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				if (status == Status.SUCCESS) {
					Toast.makeText(GetPW.this, R.string.get_passw_verify_success, Toast.LENGTH_SHORT).show();
					showResetDialog();
				} else {
					Toast.makeText(GetPW.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Inflates a new layout on each call and rebinds passwordInput and passwordConfirm, so a
	 * reopened dialog starts with empty fields.
	 */
	@SuppressLint("InflateParams")
	final void showResetDialog() {
		View layout = LayoutInflater
				.from(GetPW.this)
				.inflate(R.layout.frame_get_passw_dialog, null);
		passwordInput = (EditText) layout.findViewById(R.id.getpass_passw);
		passwordConfirm = (EditText) layout
				.findViewById(R.id.getpass_passw_again);
		new AlertDialog.Builder(GetPW.this)
				.setTitle("重置密码")
				.setView(layout)
				.setPositiveButton(getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								checkAndResetPassword();
							}
						}).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Accepts 6 to 16 characters inclusive (5 is rejected, 16 passes). On any failure it reopens
	 * the dialog, because the positive button has already dismissed it.
	 */
	final void checkAndResetPassword() {
		if (passwordInput.getText().toString().length() < 6
				|| passwordInput.getText().toString().length() > 16) {
			Toast.makeText(GetPW.this, R.string.change_pw_length_error,
					Toast.LENGTH_SHORT).show();
			showResetDialog();
		} else if (!passwordInput.getText().toString()
				.equals(passwordConfirm.getText().toString())) {
			Toast.makeText(GetPW.this, R.string.get_passw_not_same,
					Toast.LENGTH_SHORT).show();
			showResetDialog();
		} else {
			progressDialog.show();
			newPassword = passwordInput.getText().toString();
			// The old password sent is the retrieved one, not anything typed on this screen.
			api.changePassword(userPassword, newPassword, new AsyncJsonApiResponseHandle(UserInfo.class) {
				@Override
				public void onStatusWithData(Status status, Object data) {
					Log.i("modifyPasswd", status.toString());
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					if (status == Status.SUCCESS) {
						Toast.makeText(GetPW.this, R.string.reset_success,
								Toast.LENGTH_SHORT).show();
						returnResult();
					} else {
						Toast.makeText(GetPW.this, R.string.system_busy,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * The caller reads the extras "user_id" and "user_password".
	 */
	final void returnResult(){
		Intent i = new Intent ();
		i.putExtra("user_id", userNumber);
		i.putExtra("user_password", newPassword);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Parses yyyyMMdd text such as "19950307"; null or empty input is swapped for a fixed default
	 * date string before parsing.
	 */
	@SuppressLint("SimpleDateFormat")
	private Timestamp parseBirthday(String srcBirthday) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		if (srcBirthday == null || srcBirthday.length() == 0) {
			srcBirthday = "20141022";
		}
		try {
			date = sdf.parse(srcBirthday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new Timestamp(date.getTime());
	}
}
