// Stand-in for Baidu Frontia's share result listener.
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {
	void onSuccess();

	void onFailure(int errorCode, String errorMessage);

	void onCancel();
}
