package org.norveria.survey.util;

/**
 * 问卷调查的工具类
 *
 */
public class SurveyUtils {
	// 问卷调查服务器的基地址
	public static final String SURVEY_BASE_URL = "http://poll-host.example/";
	public static final String SURVEY_URL = SURVEY_BASE_URL + "";
	
	// 用于保存问卷的key
	public static final String SURVEY_INFO_KEY = "survey_info";

    // The url prefix of a survey page
    private final String indexUrl = SURVEY_URL + "index.php?r=survey/index/sid/";

	/**
	 * 问卷调查地址
	 * 
	 * @param surveyId
	 *            : 问卷 id token : 问卷的 token
	 */
	public String buildSurveyUrl(int surveyId, String token) {
		// Example: surveyId 12 and token "abc" give indexUrl + "12/token/abc". The token is
		// appended as given.
		return indexUrl + surveyId + "/token/" + token;
	}
	
}
