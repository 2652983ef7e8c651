// Stand-in for the Umeng community SDK's login result listener.
package com.umeng.comm.core.login;

import com.umeng.comm.core.beans.CommUser;

public interface LoginListener {
	void onStart();

	void onComplete(int status, CommUser user);
}
