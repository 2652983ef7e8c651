/*
 * Records one educational-administration system a user has added: which system it is, the user's
 * account, password and note there, and a version number. Each field is package-private and
 * reached through a plain getter/setter pair with no checks; with no constructor declared, the
 * implicit no-arg one leaves the strings null and the version 0.
 */
package org.norveria.api.model;

// 用户添加的教务系统
public class UserSystemInfo {
    String system_id;   //教务系统识别ID
    String  system_name;   //教务系统名称
    String  user_system_account;     //用户教务系统账号
    String  user_system_password;    //用户教务系统密码
    String  user_system_mark;        //备注
    int user_system_version;         // 系统版本


    public String getSystem_id() {
        return system_id;
    }

    public void setSystem_id(String system_id) {
        this.system_id = system_id;
    }

    public String getSystem_name() {
        return system_name;
    }

    public void setSystem_name(String system_name) {
        this.system_name = system_name;
    }

    public String getUser_system_account() {
        return user_system_account;
    }

    public void setUser_system_account(String user_system_account) {
        this.user_system_account = user_system_account;
    }


    public String getUser_system_password() {
        return user_system_password;
    }

    public void setUser_system_password(String user_system_password) {
        this.user_system_password = user_system_password;
    }

    public String getUser_system_mark() {
        return user_system_mark;
    }

    public void setUser_system_mark(String user_system_mark) {
        this.user_system_mark = user_system_mark;
    }

    public int getUser_system_version() {
        return user_system_version;
    }

    public void setUser_system_version(int user_system_version) {
        this.user_system_version = user_system_version;
    }


}
