/*
 * Describes one service: its number, name, size limit, type and status codes, text fields,
 * founders, creation and deadline times, icon and a version number. There is no explicit
 * constructor, so every object starts with zero numbers and null references, and setters fill it
 * field by field.
 */
package org.norveria.api.model;

import java.sql.Timestamp;

/**
 * 服务信息
 * 
 *
 */
public class ServiceInfo {

	int service_number;
	String service_name;
	int service_max_size;
	byte service_type;
	String service_mark;
	String service_notice;
	byte service_status;
	String service_founders;
	/**
	 * java.sql.Timestamp is mutable, and the getters and setters pass the same object in and out,
	 * so changing a returned Timestamp changes this record too.
	 */
	Timestamp create_time;
	Timestamp deadline_time;
	String service_icon;
	/**
	 * An int counter with no bounds checks here. Any value is accepted, including negative ones.
	 */
	int service_version;

	public int getService_number() {
		return service_number;
	}

	public void setService_number(int service_number) {
		this.service_number = service_number;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public int getService_max_size() {
		return service_max_size;
	}

	public void setService_max_size(int service_max_size) {
		this.service_max_size = service_max_size;
	}

	public byte getService_type() {
		return service_type;
	}

	public void setService_type(byte service_type) {
		this.service_type = service_type;
	}

	public String getService_mark() {
		return service_mark;
	}

	public void setService_mark(String service_mark) {
		this.service_mark = service_mark;
	}

	public String getService_notice() {
		return service_notice;
	}

	public void setService_notice(String service_notice) {
		this.service_notice = service_notice;
	}

	public byte getService_status() {
		return service_status;
	}

	public void setService_status(byte service_status) {
		this.service_status = service_status;
	}

	public String getService_founders() {
		return service_founders;
	}

	public void setService_founders(String service_founders) {
		this.service_founders = service_founders;
	}

	public Timestamp getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Timestamp create_time) {
		this.create_time = create_time;
	}

	public Timestamp getDeadline_time() {
		return deadline_time;
	}

	public void setDeadline_time(Timestamp deadline_time) {
		this.deadline_time = deadline_time;
	}

	public String getService_icon() {
		return service_icon;
	}

	public void setService_icon(String service_icon) {
		this.service_icon = service_icon;
	}

	public int getService_version() {
		return service_version;
	}

	public void setService_version(int service_version) {
		this.service_version = service_version;
	}
}
