// Stand-in for the Umeng community SDK's account sources.
package com.umeng.comm.core.beans;

public enum Source {
	SELF_ACCOUNT
}
