/*
 * Completes registration after RegistStep1 has verified the user: it collects a nickname and an
 * optional head photo, then sends a UserInfo built from the secure client's attributes to the API.
 * The credentials come from those client attributes and the teacher or student flag from the
 * intent. A SUCCESS or USER_NAME_EXIST reply leads to goToLogin, which finishes the login and
 * first-step screens and starts a prefilled login page. On SUCCESS with a chosen photo, a login is
 * issued first and its success triggers the photo upload. Leaving by back or home resets the
 * shared secure client before finishing.
 */
package org.norveria.frame.activity;

import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.norveria.api.Api;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.frame.R;
import org.norveria.frame.util.HeadManager;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.HttpManager;

public class RegistStep2 extends BaseActivity implements View.OnClickListener {
	RoundedImageView headImage;
	/** 下一步按钮 */
	private Button nextButton;
	/** 昵称输入框 */
	private EditText nameEdit;

	/**
	 * 0 for a student, 1 for a teacher; submitRegistration uses it to choose which attributes fill
	 * the college field and the type-specific fields.
	 */
	private byte userType;
	private String userNumber, password;
	private Api api;
	/**
	 * Non-null only after a pick or crop result; it decides whether a login and photo upload
	 * follow registration, and is recycled in onDestroy.
	 */
	Bitmap headBitmap;
	MyProgressDialog progressDialog;
	HeadManager headManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_regist_step2);
		headImage = (RoundedImageView) findViewById(R.id.register_step2_image);
		nextButton = (Button) findViewById(R.id.register_step2_button);
		nameEdit = (EditText) findViewById(R.id.register_step2_name);
		progressDialog = new MyProgressDialog(this);
		headManager = new HeadManager(this);

		api = HttpManager.getInstance().getApi();
		userNumber = (String) HttpManager.getInstance().getSecureClient().getAttribute("user_name");
		password= (String) HttpManager.getInstance().getSecureClient().getAttribute("password");
		// 上一步传入的是布尔值：true为教师(1)，false为学生(0)
		userType = getIntent().getBooleanExtra("userType", false) ? (byte) 1 : (byte) 0;

		headImage.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		nameEdit.setOnEditorActionListener(new EditorActionListener());
	}

	/** 点击后退按钮，注销HTTP客户端 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean super_result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				super_result = true;
				finishRegistration();
				break;
			default:
				super_result = super.onOptionsItemSelected(item);
				break;
		}
		return super_result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_step2_image:
				headManager.showPhotoChoiceDialog();
				break;
			case R.id.register_step2_button:
				submitRegistration();
				break;
			default:
				break;
		}
	}

	/** 回调获取用户头像Bitmap对象 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results are ignored, so a cancelled pick keeps the earlier image and bitmap.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case HeadManager.PICK_REQUEST_CODE:
					headBitmap = headManager.getCachedHeadBitmap();
					headImage.setImageBitmap(headBitmap);
					break;
				// A camera result is not shown directly; it starts cropping, and the
				// CROP_REQUEST_CODE result then loads the bitmap.
				case HeadManager.CAMERA_REQUEST_CODE:
					headManager.startCropImage();
					break;
				case HeadManager.CROP_REQUEST_CODE:
					headBitmap = headManager.getCachedHeadBitmap();
					headImage.setImageBitmap(headBitmap);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 验证昵称输入格式
	 * @return 是否输入正确
	 */
	private boolean validateName() {
		boolean valid = false;
		if (nameEdit.getText().toString().equals("")) {
			Toast.makeText(RegistStep2.this, R.string.input_error, Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 验证输入格式并提交注册信息到服务器
	 */
	private void submitRegistration() {
		if (validateName()) {
			progressDialog.show();
			UserInfo user = new UserInfo();
			user.setUser_number(userNumber);
			user.setUser_password(password);
			user.setUser_type(userType);
			user.setNick_name(nameEdit.getText().toString());
			user.setUser_name((String) HttpManager.getInstance().getSecureClient().getAttribute("name"));
			user.setUser_sex((Byte) HttpManager.getInstance().getSecureClient().getAttribute("sex"));
			// Students fill college, specialty and class; teachers put their department in the
			// college field and add education and capacity.
			if (userType == 0) {
				user.setUser_college((String) HttpManager.getInstance().getSecureClient().getAttribute("college"));
				user.setUser_professional((String) HttpManager.getInstance().getSecureClient().getAttribute("specialty"));
				user.setUser_class((String) HttpManager.getInstance().getSecureClient().getAttribute("classname"));
			} else if (userType == 1) {
				user.setUser_college((String) HttpManager.getInstance().getSecureClient().getAttribute("department"));
				user.setUser_education((String) HttpManager.getInstance().getSecureClient().getAttribute("education"));
				user.setUser_capacity((String) HttpManager.getInstance().getSecureClient().getAttribute("capacity"));
			}
			String birthday = (String) HttpManager.getInstance().getSecureClient().getAttribute("birthday");
			Timestamp birthdayTime = parseBirthday(birthday);
			// A missing or unparseable birthday stops here: the dialog closes, a busy toast shows
			// and no register request is sent.
			if (birthdayTime == null) {
				progressDialog.cancel();
				Toast.makeText(this, R.string.system_busy, Toast.LENGTH_SHORT).show();
				return;
			}
			user.setUser_birthday(birthdayTime);
			user.setUser_id_card((String) HttpManager.getInstance().getSecureClient().getAttribute("IDcard"));
			api.register(user, new RegisterResultHandler(this));
		}
	}

	/** 登陆服务器保存用户登录状态,再上传头像 */
	final void loginAfterRegister() {
		// A login is required before the photo upload. When it succeeds, LoginResultHandler calls
		// uploadHeadPhoto.
		HttpManager.getInstance().getApi().login(userNumber, password, 1, new LoginResultHandler(this, UserInfo.class));
	}

	/** 上传用户头像图片 */
	final void uploadHeadPhoto() {
		try {
			// Reads the whole cached head file into one buffer sized by available(), using a
			// single read call.
			FileInputStream inputStream = new FileInputStream(headManager.getHeadCachePath());
			byte[] byteData = new byte[inputStream.available()]; //读取byte数组流
			inputStream.read(byteData);
			inputStream.close();
			String stringData;
			BASE64Encoder base64Encoder = new BASE64Encoder(); //转化为BASE64格式
			stringData = base64Encoder.encodeBuffer(byteData);
			// The size argument is the raw byte count as a decimal string, not the encoded length;
			// a 2048-byte file sends "2048".
			api.uploadUserPhoto(stringData, "png", byteData.length + "", new PhotoUploadResultHandler(this));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 注册完毕，跳转至登录界面 */
	final void goToLogin() {
		// Finishes the screens held in the static instance fields of LoginActivity and
		// RegistStep1, then opens a new LoginActivity carrying the credentials under the same
		// extra keys RegistStep1.fillFromIntent reads.
		LoginActivity.instance.finish();
		RegistStep1.instance.finish();
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("user_id", userNumber);
		intent.putExtra("user_password", password);
		startActivity(intent);
		finishRegistration();
	}

	/** 解析yyyyMMdd格式的生日 */
	@SuppressLint("SimpleDateFormat")
	private Timestamp parseBirthday(String str) {
		Date date = null;
		// A string such as "19980312" parses to midnight on 12 March 1998 in the default time
		// zone, and its millisecond value becomes the Timestamp.
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		try {
			// Null input skips parsing, and a ParseException is printed and leaves date null, so
			// both cases return null.
			date = str == null ? null : df.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date == null ? null : new Timestamp(date.getTime());
	}

	/** 注销HTTP客户端并关闭页面 */
	private void finishRegistration() {
		HttpManager.getInstance().resetSecureClient();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (headBitmap != null) {
			headBitmap.recycle();
			headBitmap = null; //Bitmap对象置null便于回收
			System.gc();
		}
	}

	/** 重写后退按钮方法，注销HTTP客户端 */
	@Override
	public void onBackPressed() {
		finishRegistration();
	}

	class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The Go key on the keyboard takes the same click path as the button; returning false
			// leaves the event for default handling too.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				nextButton.performClick();
			}
			return false;
		}

	}

	static class RegisterResultHandler extends AsyncJsonApiResponseHandle {
		final RegistStep2 outerStep;

		RegisterResultHandler(RegistStep2 outerStep) {
			super();
			this.outerStep = outerStep;
		}

		@Override
		public void onStatus(Status status) {
			Log.i("registISwust", status.toString());
			outerStep.progressDialog.cancel();
			if (status == Status.SUCCESS) {
				// The login is only issued here; goToLogin runs right after without waiting for
				// its result.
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

	static class LoginResultHandler extends AsyncJsonApiResponseHandle {
		final RegistStep2 outerStep;

		LoginResultHandler(RegistStep2 outerStep, Class dataClass) {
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

	static class PhotoUploadResultHandler extends AsyncJsonApiResponseHandle {
		final RegistStep2 outerStep;

		PhotoUploadResultHandler(RegistStep2 outerStep) {
			super();
			this.outerStep = outerStep;
		}

		@Override
		public void onStatusWithJson(Status status, JSONObject json) {
			Log.i("uploadUserPhoto", status.toString());
			if (status == Status.SUCCESS) {
				Log.e("RegistStep2", outerStep.getResources().getString(R.string.regist_head_ok));
				// On success the returned photo link is saved through HeadManager, then the bitmap
				// is saved and the image view refreshed from HeadManager's copy.
				String photoLink = json.getString("user_photo_link");
				outerStep.headManager.saveHeadLink(photoLink);
				outerStep.headManager.saveHeadBitmap();
				outerStep.headImage.setImageBitmap(outerStep.headManager.getUserHeadBitmap());
			} else {
				Log.e("RegistStep2", outerStep.getResources().getString(R.string.regist_head_fail));
			}
		}
	}
}
