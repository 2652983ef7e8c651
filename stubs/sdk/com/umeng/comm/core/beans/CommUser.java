// Stand-in for the Umeng community SDK's user: holds its fields.
package com.umeng.comm.core.beans;

public class CommUser {
	public String id;
	public Source source;
	public String name;
	public String iconUrl;
	public Gender gender;

	public enum Gender {
		FEMALE, MALE
	}

	public CommUser() {
	}

	public CommUser(String id) {
		this.id = id;
	}
}
