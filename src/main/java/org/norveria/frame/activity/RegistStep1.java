/*
 * Checks a user's credentials against the dean system as the first step of registration. On a
 * click of the next button, the non-empty username and password are stored as attributes on the
 * shared secure client from HttpManager, then a student or teacher login runs depending on the
 * checkbox. A successful login chains to an info request on that client, and a successful info
 * request starts RegistStep2 with the checkbox state. Login failure, info failure and info success
 * each close the progress dialog. The nested classes are static and reach the activity through an
 * explicit reference, and the static instance field lets RegistStep2 finish this page.
 */
package org.norveria.frame.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.dean.web.series.LoginDean;
import org.norveria.deantch.web.LoginTchDean;
import org.norveria.frame.R;
import org.norveria.frame.network.GetStuInfo;
import org.norveria.frame.network.GetTchInfo;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.util.HttpManager;

/**
 * 注册第一步，验证用户信息
 */
@SuppressLint("HandlerLeak")
public class RegistStep1 extends BaseActivity implements View.OnClickListener {
	/** 页面当前对象 */
	public static RegistStep1 instance;
	/** 密码输入框 */
	@Bind(R.id.register_passw)EditText passwordEdit;
	/** 用户名输入框 */
	@Bind(R.id.register_username)EditText usernameEdit;
	/** 用户类型 */
	@Bind(R.id.user_type)CheckBox userTypeBox;

	/** 进度条对象 */
	MyProgressDialog progressDialog;
	/** 是否为老师 */
	boolean userTypeChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_regist_step1);
		Button btnNext = (Button) findViewById(R.id.register_next);
		btnNext.setOnClickListener(this);
		// Kept in a static field so RegistStep2.goToLogin can finish this page later; it holds the
		// most recently created instance.
		instance = this;
		progressDialog = new MyProgressDialog(this);
		userTypeChecked = false;
		fillFromIntent();
	}

	/**
	 * 用传入的账号和密码填充输入框
	 */
	private void fillFromIntent() {
		//获取对应数据信息
		Intent intent = getIntent();
		String id = intent.getStringExtra("user_id");
		String password = intent.getStringExtra("user_password");
		// The password is applied only when an id is present, so an intent carrying only a
		// password leaves both boxes as the layout left them.
		if (id != null) {
			usernameEdit.setText(id);
			passwordEdit.setText(password);
		}
	}

	/**
	 * 点击下一步按钮，验证用户
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_next:
				if (validateInput()) {
					showProgress();
					String username = usernameEdit.getText().toString();
					String password = passwordEdit.getText().toString();
					// Captured at click time and read later by the info-fetch callbacks to build
					// the RegistStep2 intent, so toggling the box while the request runs does not
					// change the type sent.
					userTypeChecked = userTypeBox.isChecked();
					// RegistStep2 reads these two attributes back from the same client, so they
					// must be set before the login starts.
					HttpManager.getInstance().getSecureClient().setAttribute("user_name", username);
					HttpManager.getInstance().getSecureClient().setAttribute("password", password);
					if (!userTypeChecked)
						verifyStudent();
					else
						verifyTeacher();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 验证学生
	 */
	private void verifyStudent() {
		new StudentLogin(this, HttpManager.getInstance().getSecureClient(), true).run();
	}

	/**
	 * 验证教师
	 */
	private void verifyTeacher() {
		new TeacherLogin(this, HttpManager.getInstance().getSecureClient(), true).run();
	}

	/**
	 * 显示正在验证对话框
	 */
	private void showProgress() {
		progressDialog.show();
		progressDialog.setMessageRes(R.string.regist_verifying);
	}

	/**
	 * 验证输入格式
	 */
	private boolean validateInput() {
		boolean valid = false;
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		// Only emptiness is checked; for example a single space in each box passes.
		if (username.length() != 0 && password.length() != 0) {
			valid = true;
		} else {
			Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
		}
		return valid;
	}

	/** 重置http客户端 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first after onCreate and the return from
		// RegistStep2, so each attempt starts from a reset secure client; onClick then writes the
		// credentials onto it.
		HttpManager.getInstance().resetSecureClient();
	}

	static class StudentLogin extends LoginDean {
		final RegistStep1 outerStep;

		StudentLogin(RegistStep1 outerStep, AsyncWaeHttpClient client, boolean secure) {
			super(client, secure);
			this.outerStep = outerStep;
		}

		/**
		 * 登录教务成功
		 */
		@Override
		public void onLoginSuccess() {
			// The progress dialog stays open here; it closes only when the StudentInfoFetch
			// callback arrives.
			HttpManager.getInstance().getSecureClient().sendRequest(new StudentInfoFetch(this));
		}

		/**
		 * 登录教务失败
		 */
		@Override
		public void onLoginFailure(String errorMessage) {
			if (outerStep.progressDialog != null) {
				outerStep.progressDialog.cancel();
			}
			// Login failure closes the dialog and shows the message the base class passed, leaving
			// the inputs in place for another try.
			Toast.makeText(outerStep, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the StudentLogin only to reach the activity through login.outerStep.
	 */
	static class StudentInfoFetch extends GetStuInfo {
		final StudentLogin login;

		StudentInfoFetch(StudentLogin login) {
			super();
			this.login = login;
		}

		@Override
		public void onDocumentSuccess(int statusCode, Header[] headers, Document responses) {
			if (this.login.outerStep.progressDialog != null) {
				this.login.outerStep.progressDialog.cancel();
			}
			Intent intent = new Intent(this.login.outerStep, RegistStep2.class);
			// Passes the boolean as captured in onClick; RegistStep2 maps true to 1 and false to
			// 0.
			intent.putExtra("userType", this.login.outerStep.userTypeChecked);
			this.login.outerStep.startActivity(intent);
		}

		@Override
		public void onDocumentFailure(int statusCode, Header[] headers, Document responses, Throwable error) {
			// A failed info request closes the dialog without a toast, so the user sees no message
			// and stays on this page.
			if (this.login.outerStep.progressDialog != null) {
				this.login.outerStep.progressDialog.cancel();
			}
		}
	}

	/**
	 * Mirrors StudentLogin for the teacher path, chaining to TeacherInfoFetch instead.
	 */
	static class TeacherLogin extends LoginTchDean {
		final RegistStep1 outerStep;

		TeacherLogin(RegistStep1 outerStep, AsyncWaeHttpClient client, boolean secure) {
			super(client, secure);
			this.outerStep = outerStep;
		}

		/**
		 * 登录教务成功
		 */
		@Override
		public void onLoginSuccess() {
			HttpManager.getInstance().getSecureClient().sendRequest(new TeacherInfoFetch(this));
		}

		/**
		 * 登录教务失败
		 */
		@Override
		public void onLoginFailure(String errorMessage) {
			if (outerStep.progressDialog != null) {
				outerStep.progressDialog.cancel();
			}
			Toast.makeText(outerStep, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	static class TeacherInfoFetch extends GetTchInfo {
		final TeacherLogin login;

		TeacherInfoFetch(TeacherLogin login) {
			super();
			this.login = login;
		}

		@Override
		public void onDocumentSuccess(int statusCode, Header[] headers, Document responses) {
			if (this.login.outerStep.progressDialog != null) {
				this.login.outerStep.progressDialog.cancel();
			}
			Intent intent = new Intent(this.login.outerStep, RegistStep2.class);
			intent.putExtra("userType", this.login.outerStep.userTypeChecked);
			this.login.outerStep.startActivity(intent);
		}

		@Override
		public void onDocumentFailure(int statusCode, Header[] headers, Document responses, Throwable error) {
			if (this.login.outerStep.progressDialog != null) {
				this.login.outerStep.progressDialog.cancel();
			}
		}
	}
}
