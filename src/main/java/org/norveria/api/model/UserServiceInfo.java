/*
 * Describes one service as seen by one member: the service's own data, when it was created and
 * ends, how the member is notified, and the member's type, status and version within it. Every
 * inherited accessor for create_time, deadline_time and the ten service_ fields is overridden to
 * use fields declared here, so a caller holding the object as a ServiceInfo still reads and writes
 * this object's copies. notify_type and the three service_user_ fields have accessors that carry
 * no @Override.
 */
package org.norveria.api.model;

import java.sql.Timestamp;

public class UserServiceInfo extends ServiceInfo {
    /**
     * By Java's rules a subclass field hides, rather than replaces, a same-named parent field;
     * code in ServiceInfo that touches such a field directly sees its own copy, and only the
     * overridden accessors route to the values here.
     */
    Timestamp create_time;  // 服务创建时间
    Timestamp deadline_time; // 服务截止时间
    byte notify_type; //服务通知类型

    // 以下字段覆盖父类中的同名数据
    String service_founders;
    String service_icon;
    String service_mark;
    int service_max_size;
    String service_name;
    String service_notice;
    int service_number;
    byte service_status;
    byte service_type;
    int service_version;

    public byte getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(byte notify_type) {
        this.notify_type = notify_type;
    }

    /**
     * Each override only reads or writes this class's field and never calls super, so nothing set
     * through these methods reaches any parent state.
     */
    @Override
    public Timestamp getCreate_time() {
        return create_time;
    }
    @Override
    public void setCreate_time(Timestamp create_time) {
        this.create_time = create_time;
    }
    @Override
    public Timestamp getDeadline_time() {
        return deadline_time;
    }
    @Override
    public void setDeadline_time(Timestamp deadline_time) {
        this.deadline_time = deadline_time;
    }


	/**
	 * Values about this user's place in the service rather than the service itself; like the other
	 * numeric fields they stay 0 until set.
	 */
	byte service_user_type; // 加入组织类型
	byte service_user_status;  //状态
	int service_user_version;

	public byte getService_user_type() {
		return service_user_type;
	}
	public void setService_user_type(byte service_user_type) {
		this.service_user_type = service_user_type;
	}
	public byte getService_user_status() {
		return service_user_status;
	}
	public void setService_user_status(byte service_user_status) {
		this.service_user_status = service_user_status;
	}
	public int getService_user_version() {
		return service_user_version;
	}
	public void setService_user_version(int service_user_version) {
		this.service_user_version = service_user_version;
	}

	@Override
    public int getService_number() {
        return service_number;
    }
    @Override
    public void setService_number(int service_number) {
        this.service_number = service_number;
    }
    @Override
    public String getService_name() {
        return service_name;
    }
    @Override
    public void setService_name(String service_name) {
        this.service_name = service_name;
    }
    @Override
    public int getService_max_size() {
        return service_max_size;
    }
    @Override
    public void setService_max_size(int service_max_size) {
        this.service_max_size = service_max_size;
    }
    @Override
    public byte getService_type() {
        return service_type;
    }
    @Override
    public void setService_type(byte service_type) {
        this.service_type = service_type;
    }
    @Override
    public String getService_mark() {
        return service_mark;
    }
    @Override
    public void setService_mark(String service_mark) {
        this.service_mark = service_mark;
    }
    @Override
    public String getService_notice() {
        return service_notice;
    }
    @Override
    public void setService_notice(String service_notice) {
        this.service_notice = service_notice;
    }
    @Override
    public byte getService_status() {
        return service_status;
    }
    @Override
    public void setService_status(byte service_status) {
        this.service_status = service_status;
    }
    @Override
    public String getService_founders() {
        return service_founders;
    }
    @Override
    public void setService_founders(String service_founders) {
        this.service_founders = service_founders;
    }
    @Override
    public String getService_icon() {
        return service_icon;
    }
    @Override
    public void setService_icon(String service_icon) {
        this.service_icon = service_icon;
    }
    @Override
    public int getService_version() {
        return service_version;
    }
    @Override
    public void setService_version(int service_version) {
        this.service_version = service_version;
    }

}
