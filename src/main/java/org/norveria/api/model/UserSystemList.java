/*
 * Holds the list of systems a user has added; because the no-arg constructor starts with an empty
 * ArrayList, the getter returns null only after null is passed to the other constructor or the
 * setter.
 */
package org.norveria.api.model;

import java.util.ArrayList;
import java.util.List;

public class UserSystemList {

    List<UserSystemInfo>  user_system_list;

    public UserSystemList(List<UserSystemInfo> user_system_list) {
        this.user_system_list = user_system_list;
    }

    public UserSystemList() {
        user_system_list = new ArrayList<UserSystemInfo>();
    }

    public List<UserSystemInfo> getUser_system_list() {
        return user_system_list;
    }
    public void setUser_system_list(
            List<UserSystemInfo> user_system_list) {
        this.user_system_list = user_system_list;
    }
}
