/*
 * Wraps a list of UserServiceInfo entries so the whole list can be passed around or printed as one
 * object.
 */
package org.norveria.api.model;

import java.util.List;

public class UserServiceList {
    List<UserServiceInfo>  user_service_list;

    /**
     * Leaves the list null, so getuser_service_list returns null until a list is supplied; the
     * other constructor and the setter store the caller's list reference itself.
     */
    public UserServiceList() {
    }
    public UserServiceList(List<UserServiceInfo> user_service_list) {
        super();
        this.user_service_list = user_service_list;
    }

    public List<UserServiceInfo> getuser_service_list() {
        return user_service_list;
    }
    public void setuser_service_list(
            List<UserServiceInfo> user_service_list) {
        this.user_service_list = user_service_list;
    }

    @Override
    public String toString() {
        return "UserServiceList [user_service_list="
                + user_service_list + "]";
    }
}
