/*
 * Shows the signed-in user's profile summary and a settings menu, and runs account actions from
 * it. onResume reloads the first stored user row into userInfo and fills in the name, signature
 * and avatar. The click handlers read that same userInfo, so they rely on a resume having happened
 * first. Most rows open another activity directly. Account management first asks for the stored
 * password, and logout confirms in a dialog, then clears push tags, logs out of the community SDK,
 * tells the server, empties the local tables, notifies the frame service and returns to the login
 * screen.
 */
package org.norveria.frame.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.j256.ormlite.table.TableUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;
import com.umeng.comm.core.sdkmanager.PushSDKManager;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.comm.core.utils.DeviceUtils;
import com.umeng.comm.core.utils.ResFinder;
import com.umeng.comm.core.utils.ToastMsg;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.norveria.api.response.AsyncApiResponseHandle;
import org.norveria.chat.ui.ChatActivity;
import org.norveria.database.frame.FrameDBHelper;
import org.norveria.database.frame.PushInfoDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.frame.UserSystemDB;
import org.norveria.frame.R;
import org.norveria.frame.activity.AboutUs;
import org.norveria.frame.activity.AccountManager;
import org.norveria.frame.activity.ChangePW;
import org.norveria.frame.activity.EditUserInfo;
import org.norveria.frame.activity.EditUserSign;
import org.norveria.frame.activity.LoginActivity;
import org.norveria.frame.activity.UserInfoActivity;
import org.norveria.frame.service.ISwustFrameService;
import org.norveria.frame.util.HeadManager;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

@SuppressLint("InflateParams")
public class Setting extends BaseFragment implements View.OnClickListener{

	/**
	 * Static reference, set in init to the most recently initialised instance.
	 */
	public static Fragment instance;

	@Bind(R.id.user_head)
	RoundedImageView userHead;
	@Bind(R.id.user_nickname)
	TextView userNickname;
	@Bind(R.id.user_sign)
	TextView userSign;
	@Bind(R.id.account_manager_item)
	RelativeLayout accountManager;
	@Bind(R.id.change_iswust_pw)
	RelativeLayout changePassword;
	@Bind(R.id.feedback)
	RelativeLayout feedback;
	@Bind(R.id.about_us_item)
	RelativeLayout aboutUs;
	@Bind(R.id.logout_item)
	RelativeLayout logout;
	private UserInfoDB userInfo;
	MyAlertDialog logoutDialog;
	String savedPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, which is why the class suppresses the InflateParams lint
		// check.
		return inflater.inflate(R.layout.frame_setting, null);
	}

	@Override
	protected void init() {
		instance = this;
		userHead.setOnClickListener(this);
		userNickname.setOnClickListener(this);
		userSign.setOnClickListener(this);
		// The account and logout rows use the inner Listener because onClick below has no case for
		// their ids. All other rows go to this fragment's onClick.
		accountManager.setOnClickListener(new Listener());
		changePassword.setOnClickListener(this);
		feedback.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		logout.setOnClickListener(new Listener());
	}

	private void refreshUserInfo() {
		try {
			// Takes row 0 of all UserInfoDB rows, so at least one user row must exist. If the
			// query throws SQLException, the error is printed and userInfo keeps its previous
			// value.
			userInfo = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll().get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null and empty strings are treated alike for both text fields, and either one shows a
		// prompt instead of the value.
		if (userInfo.user_nickname == null || "".equals(userInfo.user_nickname))
			userNickname.setText("点击添加昵称");
		else
			userNickname.setText(userInfo.user_nickname);
		if (userInfo.user_sign == null || "".equals(userInfo.user_sign))
			userSign.setText("“编辑个性签名”");
		else
			userSign.setText(userInfo.user_sign);
		Bitmap headBitmap = new HeadManager(getActivity()).getUserHeadBitmap();
		// The avatar is replaced only when HeadManager returns a bitmap. Otherwise the view keeps
		// its current image.
		if (headBitmap != null)
			userHead.setImageBitmap(headBitmap);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
			case R.id.user_head:
				i.setClass(getActivity(), UserInfoActivity.class);
				startActivity(i);
				break;
			case R.id.user_nickname:
				// An empty or null nickname sends the user to the edit screen, and a present one
				// sends them to the profile screen.
				if (userInfo.user_nickname == null || "".equals(userInfo.user_nickname)) {
					i.setClass(getActivity(), EditUserInfo.class);
					startActivity(i);
				} else {
					i.setClass(getActivity(), UserInfoActivity.class);
					startActivity(i);
				}
				break;
			case R.id.change_iswust_pw:
				i.setClass(getActivity(), ChangePW.class);
				startActivity(i);
				break;
			case R.id.feedback:
				i.setClass(getActivity(), ChatActivity.class);
				startActivity(i);
				break;
			case R.id.about_us_item:
				i.setClass(getActivity(), AboutUs.class);
				startActivity(i);
				break;
			case R.id.user_sign:
				i.setClass(getActivity(), EditUserSign.class);
				startActivity(i);
				break;
		}
	}


	private void showPasswordDialog() {
		//需要保存的私密
		savedPassword = userInfo.user_password;
		View view = getActivity().getLayoutInflater().inflate(R.layout.frame_account_manager_dialog, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_text);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("校园账户");
		dialog.setView(view);
		dialog.setPositiveButton(
				getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dia, int which) {
						if (!editText.getText().toString().equals(savedPassword)) {
							Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
							// A wrong entry shows a toast and clicks the account row again, which
							// opens a fresh password dialog through Listener.
							accountManager.performClick();
						} else {
							Intent i = new Intent();
							i.setClass(getActivity(), AccountManager.class);
							startActivity(i);
						}
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showLogoutDialog() {
		logoutDialog = new MyAlertDialog(getActivity());
		// The dialog is shown before its title, message and buttons are set. Both buttons cancel
		// it first, and only the right one goes on to logout.
		logoutDialog.show();
		logoutDialog.setTitle("提示");
		logoutDialog.setMessage("确定要退出当前账号？");
		logoutDialog.setRightButton(
				getResources().getString(R.string.sure),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logoutDialog.cancel();
						// Push tags are cleared before the logout steps run.
						clearPushTags();
						performLogout();
					}
				});
		logoutDialog.setLeftButton(
				getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logoutDialog.cancel();
					}
				});
	}

	/**
	 * 清除推送的tag标签
	 */
	final void clearPushTags() {
		// An empty tag set is sent, which replaces the device's tags with none. The callback only
		// logs, treating response code 0 as success and any other code as failure.
		Set<String> tags = new HashSet<>();
		tags.clear();
		JPushInterface.setTags(getActivity(), tags, new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> resultTags) {
				switch (responseCode) {
					case 0:
						Log.i("JPush", "设置成功");
						break;
					default:
						Log.e("JPush", "设置失败 Failed with errorCode = " + responseCode);
						break;
				}
			}
		});
	}

	final void performLogout() {
		//登出社区账号
		try {
			// Any exception from the remote logout is caught, so the local data is still cleared,
			// the service notified and the login screen opened. The SDK logout itself completes in
			// a callback that may arrive after this method returns.
			logoutRemote();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//清除本地数据
		clearLocalData();
		//通知服务
		notifyServiceLogout();
		//跳转到登录页面
		Intent i = new Intent();
		i.setClass(getActivity(), LoginActivity.class);
		startActivity(i);
		// Finishing the host activity after starting LoginActivity leaves the login screen in
		// front.
		getActivity().finish();
	}

	private void logoutRemote() {
		// 若无网络，则直接登出，并禁用推送服务
		if (CommonUtils.isActivityAlive(getActivity()) && !DeviceUtils.isNetworkAvailable(getActivity())) {
			ToastMsg.showShortMsg(getActivity(), ResFinder.getString("umeng_comm_not_network"));
			CommonUtils.logout(getActivity());
			CommConfig.getConfig().loginedUser = new CommUser();
			PushSDKManager.getInstance().getCurrentSDK().disable();
		} else { // 有网络则登出友盟账号，成功后删除本地登录数据
			LoginSDKManager.getInstance().getCurrentSDK().logout(getActivity(), new LoginListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(int status, CommUser userInfo) {
					// Only status 200 counts as success. Any other status shows a failure toast
					// and leaves the local community login and push untouched.
					if (status != 200) {
						ToastMsg.showShortMsgByResName(getActivity(), "umeng_comm_logout_failed");
					} else {
						CommonUtils.logout(getActivity());
						CommConfig.getConfig().loginedUser = new CommUser();
						//禁用推送服务
						PushSDKManager.getInstance().getCurrentSDK().disable();
					}
				}
			});
		}
	}

	private void clearLocalData() {
		//告诉服务器
		HttpManager.getInstance().getApi().logout(new AsyncApiResponseHandle() {
			@Override
			public void handleResult(String json) {}
		});
		HttpManager.getInstance().resetApi();
		//清楚数据库
		try {
			// Tables are cleared in order. An SQLException stops at the failing table, leaves the
			// later tables unchanged, and is only printed.
			FrameDBHelper helper = DBManager.getInstance().getFrameHelper();
			TableUtils.clearTable(helper.getConnectionSource(), UserInfoDB.class);
			TableUtils.clearTable(helper.getConnectionSource(), UserSystemDB.class);
			TableUtils.clearTable(helper.getConnectionSource(), PushInfoDB.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void notifyServiceLogout() {
		// This is an explicit intent to ISwustFrameService that carries the user-logout action
		// string.
		Intent i = new Intent("org.norveria.action.USER_LOGOUT");
		i.setClass(getActivity(), ISwustFrameService.class);
		getActivity().startService(i);
	}


	@Override
	public void onResume() {
		super.onResume();
		refreshUserInfo();
	}

	/**
	 * Handles only the account-manager and logout rows. Other ids fall through with no action.
	 */
	class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.account_manager_item:
					showPasswordDialog();
					break;
				case R.id.logout_item:
					showLogoutDialog();
					break;
			}
		}
	}


}
