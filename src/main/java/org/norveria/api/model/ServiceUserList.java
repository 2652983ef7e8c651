/*
 * Wraps a list of ServiceUserInfo entries; the list stays null until setService_user_list is
 * called.
 */
package org.norveria.api.model;

import java.util.List;

public class ServiceUserList {
	List<ServiceUserInfo> service_user_list;

	public List<ServiceUserInfo> getService_user_list() {
		return service_user_list;
	}

	public void setService_user_list(List<ServiceUserInfo> service_user_list) {
		this.service_user_list = service_user_list;
	}
}
