/*
 * Holds one member's profile together with that member's settings in a service. The profile part
 * covers number, names, college, major, class, sex, type, birthday, capacity and education. The
 * service part is a type code and a status code. Two separate int version counters accompany the
 * profile and the membership. An object is built either empty and filled by setters, or all at
 * once through the fifteen-argument constructor, and toString renders every field for logging.
 */
package org.norveria.api.model;

import java.sql.Timestamp;

/**
 * 服务会员的信息表
 * 
 * 
 *
 */
public class ServiceUserInfo {

	String user_number;
	String user_name;
	String nick_name;
	String user_college;
	String user_professional;
	String user_class;
	/**
	 * user_sex and user_type are raw byte codes. No range is checked, so any value from -128 to
	 * 127 is stored as given.
	 */
	byte user_sex;
	byte user_type;
	/**
	 * The birthday is a mutable java.sql.Timestamp shared by reference with whoever passed it in
	 * or reads it back.
	 */
	Timestamp user_birthday;
	String user_capacity;
	String user_education;
	byte service_user_type;
	byte service_user_status;
	/**
	 * The two counters are independent. user_info_version goes with the personal fields, and
	 * service_user_version goes with service_user_type and service_user_status. Setting one does
	 * not touch the other.
	 */
	int user_info_version;
	int service_user_version;

	public ServiceUserInfo() {
		super();
	}

	/**
	 * Fifteen positional parameters, with runs of adjacent Strings and adjacent bytes. Swapping
	 * user_sex and user_type, or two of the String fields, compiles and assigns the wrong fields.
	 * Keep the argument order in step with this list when adding a field.
	 */
	public ServiceUserInfo(String user_number, String user_name, String nick_name,
			String user_college, String user_professional,
			String user_class, byte user_sex, byte user_type,
			Timestamp user_birthday, String user_capacity,
			String user_education, byte service_user_type,
			byte service_user_status, int user_info_version,
			int service_user_version) {
		super();
		this.user_number = user_number;
		this.user_name = user_name;
		this.nick_name = nick_name;
		this.user_college = user_college;
		this.user_professional = user_professional;
		this.user_class = user_class;
		this.user_sex = user_sex;
		this.user_type = user_type;
		this.user_birthday = user_birthday;
		this.user_capacity = user_capacity;
		this.user_education = user_education;
		this.service_user_type = service_user_type;
		this.service_user_status = service_user_status;
		this.user_info_version = user_info_version;
		this.service_user_version = service_user_version;
	}

	public String getUser_number() {
		return user_number;
	}

	public void setUser_number(String user_number) {
		this.user_number = user_number;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getUser_college() {
		return user_college;
	}

	public void setUser_college(String user_college) {
		this.user_college = user_college;
	}

	public String getUser_professional() {
		return user_professional;
	}

	public void setUser_professional(String user_professional) {
		this.user_professional = user_professional;
	}

	public String getUser_class() {
		return user_class;
	}

	public void setUser_class(String user_class) {
		this.user_class = user_class;
	}

	public byte getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(byte user_sex) {
		this.user_sex = user_sex;
	}

	public byte getUser_type() {
		return user_type;
	}

	public void setUser_type(byte user_type) {
		this.user_type = user_type;
	}

	public Timestamp getUser_birthday() {
		return user_birthday;
	}

	public void setUser_birthday(Timestamp user_birthday) {
		this.user_birthday = user_birthday;
	}

	public String getUser_capacity() {
		return user_capacity;
	}

	public void setUser_capacity(String user_capacity) {
		this.user_capacity = user_capacity;
	}

	public String getUser_education() {
		return user_education;
	}

	public void setUser_education(String user_education) {
		this.user_education = user_education;
	}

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

	public int getUser_info_version() {
		return user_info_version;
	}

	public void setUser_info_version(int user_info_version) {
		this.user_info_version = user_info_version;
	}

	public int getService_user_version() {
		return service_user_version;
	}

	public void setService_user_version(int service_user_version) {
		this.service_user_version = service_user_version;
	}

	/**
	 * Concatenates every field in declaration order. Null references print as "null", bytes and
	 * ints print as decimal numbers, and the birthday prints through Timestamp.toString.
	 */
	@Override
	public String toString() {
		return "ServiceUserInfo [user_number=" + user_number + ", user_name="
				+ user_name + ", nick_name=" + nick_name + ", user_college="
				+ user_college + ", user_professional=" + user_professional
				+ ", user_class=" + user_class + ", user_sex=" + user_sex
				+ ", user_type=" + user_type + ", user_birthday="
				+ user_birthday + ", user_capacity=" + user_capacity
				+ ", user_education=" + user_education + ", service_user_type="
				+ service_user_type + ", service_user_status="
				+ service_user_status + ", user_info_version="
				+ user_info_version + ", service_user_version="
				+ service_user_version + "]";
	}
}
