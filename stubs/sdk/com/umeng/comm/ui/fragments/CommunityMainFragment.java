// Stand-in for the Umeng community SDK's main screen: no community service here. A plain Fragment
// that logs the user in through the app's Loginable when there is none, and shows the user's name.
package com.umeng.comm.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.login.Loginable;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;

public class CommunityMainFragment extends Fragment {
	/** This plain screen has no back button. */
	public void setBackButtonVisibility(int visibility) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		Loginable login = LoginSDKManager.getInstance().getCurrentSDK();
		if (CommConfig.getConfig().loginedUser.id == null && login != null) {
			login.login(getActivity(), new LoginListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(int status, CommUser user) {
					if (status == 200 && user != null) {
						CommConfig.getConfig().loginedUser = user;
					}
				}
			});
		}
		view.setText(CommConfig.getConfig().loginedUser.name);
		return view;
	}
}
