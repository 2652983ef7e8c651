/*
 * A serializable data holder for one survey: its id, title, link, completion status and end time,
 * each with a getter and setter.
 */
package org.norveria.api.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class SurveyInfo implements Serializable {
	int survey_id;
	String survey_title;
	String survey_url;
	/**
	 * 2 = 已完成
	 */
	int survey_status;
	/**
	 * Timestamp is itself Serializable, so this field keeps the class serializable along with its
	 * int and String fields.
	 */
	Timestamp end_time;

	public int getSurvey_id() {
		return survey_id;
	}

	public void setSurvey_id(int survey_id) {
		this.survey_id = survey_id;
	}

	public String getSurvey_title() {
		return survey_title;
	}

	public void setSurvey_title(String survey_title) {
		this.survey_title = survey_title;
	}

	public String getSurvey_url() {
		return survey_url;
	}

	public void setSurvey_url(String survey_url) {
		this.survey_url = survey_url;
	}

	public int getSurvey_status() {
		return survey_status;
	}

	public void setSurvey_status(int survey_status) {
		this.survey_status = survey_status;
	}

	public Timestamp getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Timestamp end_time) {
		this.end_time = end_time;
	}
}
