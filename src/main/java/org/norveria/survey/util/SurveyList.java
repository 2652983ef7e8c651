/*
 * Holds the survey list that the adapter sorts and edits in place. getSize treats a null list as
 * empty, and addSurveyInfo drops the item without notice once setSurveyInfos(null) has cleared the
 * list.
 */
package org.norveria.survey.util;

import java.util.ArrayList;
import java.util.List;

import org.norveria.api.model.SurveyInfo;

public class SurveyList {
	List<SurveyInfo> surveyInfos = new ArrayList<SurveyInfo>();
	int count;

	public List<SurveyInfo> getSurveyInfos() {
		return surveyInfos;
	}

	public void setSurveyInfos(List<SurveyInfo> surveyInfos) {
		this.surveyInfos = surveyInfos;
	}
	
	public void addSurveyInfo(SurveyInfo surveyInfo){
		if (this.surveyInfos != null) {
			surveyInfos.add(surveyInfo);
		}
	}
	
	public int getSize(){
		if (surveyInfos == null || surveyInfos.size() <= 0) {
			return 0;
		}
		return surveyInfos.size();
	}
	
}
