/*
 * Holds one user's profile as a plain mutable record: identity and login data, school placement,
 * contact details, free-text self description, a photo link and a version counter. Values go in
 * either all at once through the full constructor or one by one through the setters after the
 * empty constructor, and come out through the matching getters or the one-line toString text.
 * Nothing is validated, normalised or derived, so whatever a caller stores is exactly what every
 * later reader sees.
 */
package org.norveria.api.model;

import java.sql.Timestamp;

// 此为用户信息模型
public class UserInfo {
	/**
	 * Fields are package-private, so other classes in org.norveria.api.model can read and write
	 * them directly without going through the accessors below.
	 */
	String user_number; // 学号
    String user_password; // 密码
	/**
	 * user_type and user_sex are raw bytes; the class defines no named values for them, so their
	 * meaning is set entirely by whoever fills them in.
	 */
	byte user_type; // 用户类型 
	String nick_name; // 用户昵称
	String user_name; // 姓名
	byte user_sex; // 性别
	String user_college; // 学院
	String user_professional; // 专业
	String user_class; // 班级
	String user_email; // 邮箱
	/**
	 * java.sql.Timestamp keeps the birthday as a full date-and-time value rather than a date
	 * alone.
	 */
	Timestamp user_birthday; // 生日
	String user_id_card; // 身份证
	String user_hometown; // 家乡
	String user_tel; // 电话
	String user_qq; // qq
	String user_bedroom; // 宿舍
	String user_capacity; // 能力
	String user_education; // 理想教育
	String user_signature; // 个性签名
	/**
	 * Stored as text only; the class neither fetches nor checks the link.
	 */
	String user_photo_link;
	/**
	 * Plain int with no increment logic here; it changes only when the constructor or
	 * setUser_info_version supplies a new value.
	 */
	int user_info_version;

	/**
	 * Takes all 21 fields in declaration order and copies each parameter into the same-named
	 * field; because many neighbouring parameters are Strings, swapping two arguments, such as
	 * user_name and nick_name, still compiles and puts each value in the other's field.
	 */
	public UserInfo(String user_number,
            String user_password,
        	byte user_type, 
        	String nick_name,
        	String user_name,
        	byte  user_sex, 
        	String user_college,
        	String user_professional,
        	String user_class,
        	String user_email, 
        	Timestamp user_birthday,
        	String user_id_card,
        	String user_hometown,
        	String user_tel,
        	String user_qq,
        	String user_bedroom,
        	String user_capacity,
        	String user_education,
        	String user_signature, 
        	String user_photo_link,
        	int user_info_version) {
		super();
		this.user_number = user_number;
		this.user_password = user_password;
		this.user_type = user_type;
		this.nick_name = nick_name;
		this.user_name = user_name;
		this.user_sex = user_sex;
		this.user_college = user_college;
		this.user_professional = user_professional;
		this.user_class = user_class;
		this.user_email = user_email;
		this.user_birthday = user_birthday;
		this.user_id_card = user_id_card;
		this.user_hometown = user_hometown;
		this.user_tel = user_tel;
		this.user_qq = user_qq;
		this.user_bedroom = user_bedroom;
		this.user_capacity = user_capacity;
		this.user_education = user_education;
		this.user_signature = user_signature;
		this.user_photo_link = user_photo_link;
		this.user_info_version = user_info_version;
	}

	/**
	 * Leaves every String and the Timestamp null and user_type, user_sex and user_info_version at
	 * 0 until the setters are called.
	 */
	public UserInfo() {
		super();
	}

	/**
	 * Each getter returns its field as stored and each setter overwrites it with the argument as
	 * given, with no null checks or range limits.
	 */
	public String getUser_password() {
		return user_password;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public String getUser_id_card() {
		return user_id_card;
	}

	public void setUser_id_card(String user_id_card) {
		this.user_id_card = user_id_card;
	}

	public String getUser_number() {
		return user_number;
	}

	public void setUser_number(String user_number) {
		this.user_number = user_number;
	}

	public byte getUser_type() {
		return user_type;
	}

	public void setUser_type(byte user_type) {
		this.user_type = user_type;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public byte getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(byte user_sex) {
		this.user_sex = user_sex;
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

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public Timestamp getUser_birthday() {
		return user_birthday;
	}

	public void setUser_birthday(Timestamp user_birthday) {
		this.user_birthday = user_birthday;
	}

	public String getUser_hometown() {
		return user_hometown;
	}

	public void setUser_hometown(String user_hometown) {
		this.user_hometown = user_hometown;
	}

	public String getUser_tel() {
		return user_tel;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

	public String getUser_qq() {
		return user_qq;
	}

	public void setUser_qq(String user_qq) {
		this.user_qq = user_qq;
	}

	public String getUser_bedroom() {
		return user_bedroom;
	}

	public void setUser_bedroom(String user_bedroom) {
		this.user_bedroom = user_bedroom;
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

	public String getUser_signature() {
		return user_signature;
	}

	public void setUser_signature(String user_signature) {
		this.user_signature = user_signature;
	}

	public String getUser_photo_link() {
		return user_photo_link;
	}

	public void setUser_photo_link(String user_photo_link) {
		this.user_photo_link = user_photo_link;
	}

	public int getUser_info_version() {
		return user_info_version;
	}

	public void setUser_info_version(int user_info_version) {
		this.user_info_version = user_info_version;
	}

	/**
	 * Builds one line listing all 21 fields in declaration order as name=value pairs; null fields
	 * print as the text "null" and the two byte fields as signed decimal numbers.
	 */
	@Override
	public String toString() {
		return "UserInfo [user_number=" + user_number + ", user_password="
				+ user_password + ", user_type=" + user_type + ", nick_name="
				+ nick_name + ", user_name=" + user_name + ", user_sex="
				+ user_sex + ", user_college=" + user_college
				+ ", user_professional=" + user_professional + ", user_class="
				+ user_class + ", user_email=" + user_email
				+ ", user_birthday=" + user_birthday + ", user_id_card="
				+ user_id_card + ", user_hometown=" + user_hometown
				+ ", user_tel=" + user_tel + ", user_qq=" + user_qq
				+ ", user_bedroom=" + user_bedroom + ", user_capacity="
				+ user_capacity + ", user_education=" + user_education
				+ ", user_signature=" + user_signature + ", user_photo_link="
				+ user_photo_link + ", user_info_version=" + user_info_version
				+ "]";
	}

}
