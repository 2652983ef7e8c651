// Stand-in for the Umeng feedback SDK's user profile: the contact ways the user gives.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
	private Map<String, String> contact;

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
