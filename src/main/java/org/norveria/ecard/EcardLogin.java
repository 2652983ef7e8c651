/*
 * Lets the user sign in to the campus card web system, picking one of two layouts by whether the
 * local EcardData table has rows. With an empty table, the first layout asks for account, password
 * and captcha, prefilled from the system account store. Otherwise, the second layout shows the
 * saved user name and asks only for a captcha, reusing the stored account and password. A login
 * click runs validateInput and then doLogin, which passes the values to the shared plain client
 * and branches on the LOGIN_STATE text it reads back. A rejected account or password wipes the
 * saved data and returns to the first layout; success stores the account and opens EcardFrame.
 */
package org.norveria.ecard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.database.ecard.EcardData;
import org.norveria.ecard.util.EcardBgTask;
import org.norveria.ecard.util.EcardUtils;
import org.norveria.ecard.web.EcardLoginWebPage;
import org.norveria.ecard.web.UpdateCaptcha;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.util.SystemAccountManager;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

/**
 * 一卡通登录
 * 主要功能：
 * 1、登录一卡通系统
 * 2、更换一卡通系统账户
 */
public class EcardLogin extends BaseActivity {
	
	/**
	 * 第一个登录界面的控件
	 */
	private LinearLayout firstLoginLayout;
	EditText userIdEdit;
	EditText passwordEdit;
	private ImageView passwordHelpView;
	EditText firstCaptchaEdit;
	ImageView firstCaptchaImage;
	private Button firstLoginButton;
	
	/**
	 * 再次登陆界面的控件
	 */
	private LinearLayout secondLoginLayout;
	private TextView currentAccountText;
	EditText secondCaptchaEdit;
	ImageView secondCaptchaImage;
	private Button secondLoginButton;
	
	/**
	 * 提示
	 */
	MyAlertDialog tipDialog;
	MyProgressDialog progressDialog;
	
	Dao<EcardData, String> ecardDao;//访问数据库
	/**
	 * Public and static, so any class can read it; onCreate opens it on the CONFIG_NAME file,
	 * which EcardBgTask.clearAllData empties.
	 */
	public static SharedPreferences prefs;//用于保存当前账户挂失状态等信息
	
	private String userName;//用户名
	/**
	 * account and password come either from the edit boxes in validateInput(true) or from the last
	 * saved row in loadSavedAccount; doLogin sends whichever values are current.
	 */
	String account;//学号或者工号
	String password;//一卡通系统密码
	private String captcha;//验证码
	
	SystemAccountManager accountManager;//用于获取系统账户数据库信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecard_login);
		setTitle(this.getResources().getString(R.string.ecard_login));
		
		/**
		 * 重新设置客户端
		 */
		HttpManager.getInstance().resetPlainClientAlt();
		
		/**
		 * 初始化第一次登陆界面的控件
		 */
		firstLoginLayout=(LinearLayout) findViewById(R.id.layout_login_first);
		userIdEdit=(EditText) findViewById(R.id.user_id);
		passwordEdit=(EditText) findViewById(R.id.password);
		passwordHelpView=(ImageView) findViewById(R.id.password_help);
		firstCaptchaEdit=(EditText) findViewById(R.id.captcha_edit_first);
		firstCaptchaImage=(ImageView) findViewById(R.id.captcha_image_first);
		firstLoginButton=(Button) findViewById(R.id.btn_login_first);
		
		/**
		 * 初始化再次登陆界面的控件
		 */
		secondLoginLayout=(LinearLayout) findViewById(R.id.layout_login_second);
		currentAccountText=(TextView) findViewById(R.id.current_account);
		secondCaptchaEdit=(EditText) findViewById(R.id.captcha_edit_second);
		secondCaptchaImage=(ImageView) findViewById(R.id.captcha_image_second);
		secondLoginButton=(Button) findViewById(R.id.btn_login_second);
		
		/**
		 * 设置事件监听
		 */
		firstCaptchaEdit.setOnEditorActionListener(new EditorActionListener());
		passwordHelpView.setOnClickListener(new ButtonListener());
		firstCaptchaImage.setOnClickListener(new ButtonListener());
		firstLoginButton.setOnClickListener(new ButtonListener());
		// The second layout's captcha image and login button get click listeners only in
		// loadSavedAccount, and only when a saved row exists.
		secondCaptchaEdit.setOnEditorActionListener(new EditorActionListener());
		
		/**
		 * 初始化变量
		 */
		accountManager=new SystemAccountManager();
		prefs = getSharedPreferences(EcardUtils.CONFIG_NAME, MODE_PRIVATE);
		progressDialog = new MyProgressDialog(this);
		// Runs last because it uses the views, accountManager and progressDialog set above, and it
		// assigns ecardDao, which every later countOf test depends on.
		loadSavedAccount();
	}

	/**
	 * 判断是否需要第一次登陆
	 * 需要第一次登陆就填写学号和密码，加载验证码，否则加载已经保存账号的用户名
	 */
	private void loadSavedAccount() {
		try {
			ecardDao = DBManager.getInstance().getEcardHelper().getDao(
					EcardData.class);
			/**
			 * 如果数据库中没有数据
			 */
			if (ecardDao.countOf() == 0) {
				/**
				 * 设置界面显示
				 */
				firstLoginLayout.setVisibility(View.VISIBLE);
				secondLoginLayout.setVisibility(View.GONE);
				/**
				 * 获取系统账户数据，并填入
				 */
				Map<String, String> map = accountManager.getAccountInfo(6);
				if (map != null && map.get("system_account") != null
						&& map.get("system_password") != null) {
					userIdEdit.setText(map.get("system_account"));
					passwordEdit.setText(map.get("system_password"));
				}
			} else {
				/**
				 * 如果数据库中有数据，则设置界面显示
				 */
				secondLoginLayout.setVisibility(View.VISIBLE);
				firstLoginLayout.setVisibility(View.GONE);
				/**
				 * 遍历数据库中读取的数据
				 */
				for (EcardData data : ecardDao) {
					userName = data.userName;
					account = data.userId;
					password = data.userPassword;
				}
				currentAccountText.setText("当前账户： "+userName);
				secondCaptchaImage.setOnClickListener(new ButtonListener());
				secondLoginButton.setOnClickListener(new ButtonListener());
			}
			/**
			 * 刷新验证码
			 */
			refreshCaptcha();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 验证输入数据
	 * @return 输入是否有效
	 */
	private boolean validateInput(boolean isFirstTime) {
		/**
		 * 判断网络连接，没联网直接返回false
		 */
		if (!NetworkHelper.isAnyNetworkConnected(this)) {
			// The network check comes first, so no input tip is shown while offline; checks then
			// run in the order account, password, captcha, stopping at the first failure.
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		
		/**
		 * 如果是第一次登陆
		 */
		if (isFirstTime) {
			/**
			 * 获取学号或者工号并判断是否为空
			 */
			account = userIdEdit.getText().toString();
			if (account.length() == 0) {
				Toast.makeText(this, R.string.ecard_login_tips_1,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			/**
			 * 获取密码并判断是否为空
			 */
			password = passwordEdit.getText().toString();
			if (password.length() == 0) {
				Toast.makeText(this, R.string.ecard_login_tips_2,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			/**
			 * 获取验证码
			 */
			captcha = firstCaptchaEdit.getText().toString();
		} else {
			/**
			 * 获取验证码
			 */
			captcha = secondCaptchaEdit.getText().toString();
		}
		/**
		 * 判断验证码的有效性
		 */
		if (captcha.length() == 0 || captcha.contains("<script>")) {
			// An empty captcha and one containing "<script>" both get the same tip and block the
			// login.
			Toast.makeText(this, R.string.ecard_login_tips_3,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 验证码刷新
	 */
	final void refreshCaptcha() {
		// Offline, only a toast is shown. Online, the progress dialog opens and UpdateCaptcha runs
		// on the shared client. On success the bitmap is read from the client's ImageCaptcha
		// variable, placed in the layout that matches the current row count, and that layout's
		// captcha box is emptied.
		if (NetworkHelper.isAnyNetworkConnected(this)) {
			progressDialog.show(); 
			new UpdateCaptcha(HttpManager.getInstance().getPlainClientAlt()) {
				@Override
				public void onSuccess() {
					progressDialog.cancel();
					Bitmap bitmap = (Bitmap) HttpManager.getInstance()
							.getPlainClientAlt().getVariable("ImageCaptcha");
					if (bitmap != null) {
						try {
							if (ecardDao.countOf() == 0) {
								firstCaptchaEdit.setText("");
								firstCaptchaImage.setImageBitmap(bitmap);
							} else {
								secondCaptchaEdit.setText("");
								secondCaptchaImage.setImageBitmap(bitmap);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(String message) {
					progressDialog.cancel();
					Toast.makeText(EcardLogin.this, "获取验证码失败,请点击验证码刷新", Toast.LENGTH_LONG).show();
				}
			}.run();
		} else {
			Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Captcha, account and password are set as variables on the same client that then executes
	 * EcardLoginWebPage. The callback compares the client's LOGIN_STATE with exact message texts;
	 * a state matching none of them only closes the dialog.
	 */
	private void doLogin() {
		HttpManager.getInstance().getPlainClientAlt().setVariable("authCode", captcha);
		HttpManager.getInstance().getPlainClientAlt().setVariable("_ext_login_png_login",account);
		HttpManager.getInstance().getPlainClientAlt().setVariable("_ext_login_png_password",password);
		progressDialog.show();
		progressDialog.setMessage("登录中…");
		HttpManager.getInstance().getPlainClientAlt().execute(new EcardLoginWebPage() {
					@Override
					public void onDocumentSuccess(int statusCode, Header[] headers,
							Document document) {
						// The superclass handler runs before LOGIN_STATE is read from the client.
						super.onDocumentSuccess(statusCode, headers, document);
						progressDialog.cancel();
						String loginState = (String) getClient().getVariable("LOGIN_STATE");
						// A wrong captcha keeps the current layout and credentials. Like the other
						// failure branches, it resets LOGIN_STATE to null and fetches a fresh
						// captcha for the next try.
						if ("验证码输入错误。".equals(loginState)) {
							Toast.makeText(EcardLogin.this, loginState, Toast.LENGTH_LONG).show();
							try {
								if(ecardDao.countOf()==0){
									firstCaptchaEdit.setText("");
								}else{
									secondCaptchaEdit.setText("");
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
							getClient().setVariable("LOGIN_STATE", null);
							refreshCaptcha();
						} else if ("您输入的学/工号不存在。".equals(loginState)) {
							Toast.makeText(EcardLogin.this, loginState, Toast.LENGTH_LONG).show();
							switchToFirstLogin();
							userIdEdit.setText("");
							firstCaptchaEdit.setText("");
							getClient().setVariable("LOGIN_STATE", null);
							refreshCaptcha();
						} else if ( ("您输入的密码错误。".equals(loginState))||("请输入一个合法的密码。".equals(loginState))) {
							Toast.makeText(EcardLogin.this, loginState, Toast.LENGTH_LONG).show();
							switchToFirstLogin();
							passwordEdit.setText("");
							firstCaptchaEdit.setText("");
							getClient().setVariable("LOGIN_STATE", null);
							refreshCaptcha();
						} else if ("登录成功。".equals(loginState)) {
							// The credentials are saved under key 6 before EcardFrame starts, and
							// finish removes this screen from the back stack.
							accountManager.updateAccount(6, account, password, null);
							Intent intent=new Intent();
							intent.setClass(EcardLogin.this,EcardFrame.class);
							startActivity(intent);
							finish();
						}
					}

					@Override
					public void onDocumentFailure(int statusCode, Header[] headers,
							Document document, Throwable error) {
						// A failed request leaves the captcha, LOGIN_STATE and layout as they were
						// and only shows the busy message.
						progressDialog.cancel();
						Toast.makeText(EcardLogin.this, R.string.system_busy, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * 已保存的账户被拒绝时，清除保存的账户并切换到第一次登陆界面
	 */
	private void switchToFirstLogin() {
		// Acts only when a saved row exists. clearAllData empties the tables and preferences and
		// replaces the shared client, so the refreshCaptcha that follows in doLogin uses the new
		// client. Afterwards countOf is 0, so captcha and keyboard handling target the first
		// layout.
		try {
			if (ecardDao.countOf() != 0) {
				new EcardBgTask(getApplicationContext()).clearAllData();
				userIdEdit.setText(account);
				firstLoginLayout.setVisibility(View.VISIBLE);
				secondLoginLayout.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	class EditorActionListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The keyboard's Go action clicks the login button of the visible layout, chosen by
			// the same countOf test; returning false does not mark the event as consumed.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				try {
					if(ecardDao.countOf()==0){
						firstLoginButton.performClick();
					}else{
						secondLoginButton.performClick();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
	}

	class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both captcha images share one case. Each login button validates with its own layout
			// flag before calling doLogin.
			switch (v.getId()) {
			case R.id.password_help:
				showPasswordHint();
				break;
			case R.id.captcha_image_first:
			case R.id.captcha_image_second:
				refreshCaptcha();
				break;
			case R.id.btn_login_first:
				if (validateInput(true)) {
					doLogin();
				}
				break;
			case R.id.btn_login_second:
				if (validateInput(false)) {
					doLogin();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 密码提示
	 */
	private void showPasswordHint() {
		// A new dialog is built on every tap, and its one button only closes it.
		tipDialog=new MyAlertDialog(this, true);
		tipDialog.show();
		tipDialog.setTitle("温馨提示");
		tipDialog.setMessage("一卡通默认密码为学号或身份证12-17位，如有疑问，请咨询校园卡管理中心。");
		tipDialog.setLeftButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.cancel();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The StatService calls are paired with onPause so page statistics bracket the visible
		// period.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated Back press is handled here, and it simply finishes the
		// screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
