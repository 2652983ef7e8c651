/*
 * Builds a JSON parameter object for each server endpoint and sends it through one shared path
 * that encrypts and signs it. The constructor calls initKeys. That method takes an AES key from
 * AES256Encryption, loads an RSA public key from the norveria.apiKey system property or the
 * built-in string, and stores the AES key RSA-encrypted and Base64-encoded. sendRequest then
 * AES-encrypts the JSON body, adds plain timestamp, expiry and version fields, computes a digest
 * signature and hands the request to the shared AsyncHttpClient. Endpoint methods copy chosen
 * model properties through fastjson filters or put single values, then call postRequest.
 */
package org.norveria.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.interfaces.RSAPublicKey;
import java.sql.Timestamp;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norveria.api.model.CallNameList;
import org.norveria.api.model.ClassInfo;
import org.norveria.api.model.CourseList;
import org.norveria.api.model.ManageChannelRequestList;
import org.norveria.api.model.PlugCommentInfo;
import org.norveria.api.model.PluginList;
import org.norveria.api.model.ProxyList;
import org.norveria.api.model.ScoreList;
import org.norveria.api.model.ServiceUserList;
import org.norveria.api.model.SyncActionData;
import org.norveria.api.model.UserInfo;
import org.norveria.api.model.UserServiceList;
import org.norveria.api.model.UserSystemList;
import org.norveria.api.response.AsyncApiResponseHandle;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.frame.AideApplication;
import org.norveria.push.PushUtils;
import org.norveria.util.NetworkUtils;
import org.norveria.util.Utils;
import org.norveria.util.security.AES256Encryption;
import org.norveria.util.security.RSAEncrypt;

public class Api {

	/**
	 * Tag for the Log.e call that rejects a null URL or null parameters in sendRequest.
	 */
	public static final String logTag = Api.class.getSimpleName();
	/**
	 * Controls stack-trace printing in initKeys, sendRequest, login and changePassword; the other
	 * endpoint methods print their caught exceptions without checking it.
	 */
	public static final boolean verboseLogging = true;
	public static final boolean testMode = true;
	private RSAPublicKey rsaPublicKey = null;
	/**
	 * Text form of the AES key, built with the platform default charset. It is handed to each
	 * response handler and appended to every signature text. It is null when initKeys failed.
	 */
	public String aesKey = null;
	/**
	 * The AES key encrypted with the RSA public key and then Base64-encoded. It is sent as
	 * aes_secret_key with every request and is null when initKeys failed.
	 */
	private String encryptedSecretKey = null;

	/**
	 * Every endpoint URL below is this prefix concatenated at class initialisation, so changing it
	 * moves all endpoints at once.
	 */
	public static final String baseUrl = "http://api-server.example/";
	/**
	 * Supplied by the caller; every request in this class is dispatched through this one client.
	 */
	private AsyncHttpClient httpClient = null;
	/**
	 * Used by login for the push user id, the network type and the package version name.
	 */
	private Context context = null;
	public static final String encoding = "UTF-8";
	/**
	 * Sent as api_version and also included in the signature text, so the two values always match.
	 */
	public static final String apiVersion = "1.1";
	/**
	 * Kept as a string because it is both sent verbatim as expires and concatenated into the
	 * signature text. The server's check only works if both copies are the same characters.
	 */
	public static final String expiresTime = "900000";
	/**
	 * sendRequest compares its method argument to these two strings with equals. Any other value
	 * means nothing is sent and null is returned.
	 */
	public static final String methodPost = "POST";
	public static final String methodGet = "GET";
	/**
	 * Sent as device_type by login. The byte is stored in the JSON object as a number.
	 */
	public static final byte deviceType = 3;
	/**
	 * Base64 body of the RSA public key, split into lines by carriage returns. initKeys uses it
	 * only when the norveria.apiKey system property is not set.
	 */
	public static final String publicKeyString = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvpDFLr2Irrn/al9rfvEJjBe9S\rQHylY0e61DJ+lBxjuXlTKvDv0IHIOaDPY5PzWlgh7cvRv/LsMTaxTEUT8KUG2CjY\rI7aJ5qkJ6PCdIVS90leGZNblRpRRJL0VDpOgGwjStFFSBiLmo63HCLySBDpGuXFY\rGIYHFH6mjFeMt5DzZQIDAQAB\r";

	/*
	 * 下面是API URL 定义
	 */
	public static final String registActionUrl = baseUrl + "RegistAction.action";
	public static final String syncDeanUserInfoUrl = baseUrl + "SyncDeanUserInfo.action";
	public static final String loginUrl = baseUrl + "LoginAction.action";
	public static final String syncUserInfoUrl = baseUrl + "SyncUserInfo.action";
	public static final String changePasswdUrl = baseUrl + "ChangePasswdAction.action";
	public static final String retrievePasswdUrl = baseUrl + "RetrievePaswdAction.action";
	public static final String uploadUserPhotoUrl = baseUrl + "UploadUserPhoto.action";
	public static final String feedbackUrl = baseUrl + "FeedbackAction.action";
	public static final String logoutUrl = baseUrl + "LogoutAction.action";
	public static final String getUserInfoUrl = baseUrl + "GetUserInfo.action";
	public static final String syncActionUrl = baseUrl + "SyncAction.action";
	public static final String syncProxyUrl = baseUrl + "SyncProxy.action";
	public static final String syncSystemAccountUrl = baseUrl + "SyncSystemAccount.action";
	public static final String getPlugListUrl = baseUrl + "GetPlugList.action";
	public static final String getPlugInfoUrl = baseUrl + "GetPlugInfo.action";
	public static final String updatePlugUrl = baseUrl + "UpdatePlug.action";
	public static final String feedbackPlugUrl = baseUrl + "FeedbackPlug.action";
	public static final String browseCommentUrl = baseUrl + "BrowseComment.action";
	public static final String postClassUserUrl = baseUrl + "PostClassUser.action";
	public static final String sendMessageUrl = baseUrl + "SendMessage.action";
	public static final String postClassInfoUrl = baseUrl + "PostClassInfo.action";
	public static final String syncCallNameUrl = baseUrl + "SyncCallName.action";
	public static final String getServiceListUrl = baseUrl + "GetServiceList.action";
	public static final String syncUserServiceListUrl = baseUrl + "SyncUserServiceList.action";
	public static final String getServiceUserListUrl = baseUrl + "GetServiceUserList.action";
	public static final String syncServiceUserListUrl = baseUrl + "SyncServiceUserList.action";
	public static final String serviceActionUrl = baseUrl + "ServiceAction.action";
	public static final String syncCourseActionUrl = baseUrl + "SyncCourseAction.action";
	public static final String getChannelListActionUrl = baseUrl + "GetChannelListAction.action";
	public static final String manageNewsUrl = baseUrl + "ManageNewsAction.action";
	public static final String obtainNewsListUrl = baseUrl + "ObtainNewsList.action";
	public static final String syncScoreUrl = baseUrl + "SyncScoreAction.action";
	/**
	 * Same path as getChannelListActionUrl; getChannelList sends to this constant.
	 */
	public static final String getChannelListUrl = baseUrl + "GetChannelListAction.action";
	public static final String obtainNewsDetailUrl = baseUrl + "ObtainNewsDetail.action";
	public static final String sendChatMessageUrl = baseUrl + "SendChatMessage.action";
	public static final String getSurveyListUrl = baseUrl + "getSurveyList.action";
	public static final String notifyToEndUrl = baseUrl + "notifyToEnd.action";
	public static final String getTaskListUrl = baseUrl + "GetTaskList.action";
	public static final String sendTaskActionUrl = baseUrl + "SendTaskAction.action";
	public static final String getTaskRankingListUrl = baseUrl + "GetTaskRankingList.action";
	public static final String searchClassInfoUrl = baseUrl + "SearchClassInfo.action";
	public static final String teacherManageUserUrl = baseUrl + "TeacherManageUser.action";
	public static final String synchronizeUserGroupUrl = baseUrl + "SynchronizeUserGroup.action";
	public static final String joinExitGroupUrl = baseUrl + "JoinExitGroup.action";
	public static final String getRongYunTokenUrl = baseUrl + "GetRongYunTokenAction.action";
	public static final String getWelcomePicUrl = baseUrl + "GetWelcomePic.action";

	/**
	 * 处理请求及其数据
	 * 
	 * @param context
	 * @param client
	 */
	public Api(Context context, AsyncHttpClient client) {
		super();
		this.httpClient = client;
		this.context = context;
		// Must run before any request, because sendRequest reads encryptedSecretKey and aesKey.
		initKeys();
	}

	/**
	 * Prepares the key material for all later requests. It is public, so calling it again rebuilds
	 * aesKey and encryptedSecretKey from whatever AES256Encryption.getKey returns at that time.
	 */
	public void initKeys() {
		try {
			aesKey = new String(AES256Encryption.getKey());
			// Runs before the encryption on the next line, which reads the static
			// RSAEncrypt.publicKey; swapping the two calls would encrypt with a different or
			// missing key.
			RSAEncrypt.loadPublicKey(System.getProperty("norveria.apiKey", publicKeyString));
			// getKey is called separately here, in the line above and again in sendRequest. The
			// sent key, the signed key and the key used for encryption match only as long as
			// getKey returns the same bytes on each call.
			encryptedSecretKey = Base64.encodeToString(RSAEncrypt.encrypt(RSAEncrypt.publicKey,
					AES256Encryption.getKey()), Base64.DEFAULT);
		} catch (Exception e) {
			// Both values are reset together on any failure, so aesKey and encryptedSecretKey
			// never describe two different keys.
			aesKey = null;
			encryptedSecretKey = null;
			if (verboseLogging) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shared send path for every endpoint. It returns null when the URL or parameters are null, or
	 * when the method is neither POST nor GET. Endpoint methods whose JSON building threw before
	 * params was assigned end up here with null and send nothing.
	 */
	protected RequestHandle sendRequest(String method, String sendUrl, JSONObject params,
			AsyncApiResponseHandle responseHandler) {
		if (sendUrl == null || params == null) {
			Log.e(logTag, "request url or jsonParams can't be null!");
			return null;
		}
		// The JSON is serialised once; that exact text is what gets encrypted.
		String jsonParams = params.toString();
		// Captured once so the timestamp field and the signature text carry the same value.
		long timestamp = System.currentTimeMillis();
		RequestParams sendParams = new RequestParams();
		// These four fields travel in plain form next to the encrypted payload; timestamp, expires
		// and api_version are also part of the signature.
		sendParams.put("timestamp", String.valueOf(timestamp));
		sendParams.put("aes_secret_key", encryptedSecretKey);
		sendParams.put("expires", expiresTime);
		sendParams.put("api_version", apiVersion);
		try {
			// The JSON text is turned into bytes with the platform default charset and encrypted
			// with AES. Base64.DEFAULT output can contain line breaks, but the same string is both
			// sent and signed.
			String encryptedParams = Base64.encodeToString(AES256Encryption.encrypt(
					jsonParams.getBytes(),
					AES256Encryption.toKey(AES256Encryption.getKey())), Base64.DEFAULT);
			// The handler is given the AES key before the request is dispatched.
			responseHandler.setEncryptionKey(aesKey);
			// 签名原文：方法 + URL + 加密参数 + 时间戳 + 有效期 + 版本 + AES密钥
			String sign = method + sendUrl + encryptedParams
					+ timestamp + expiresTime + apiVersion + aesKey;
			sendParams.put("params", encryptedParams);
			// The signature text joins the parts with no separators and is URL-encoded as UTF-8
			// before Utils.digest. For example, POST, a URL, payload "abc=", timestamp 123,
			// "900000", "1.1" and the key give "POST" + URL + "abc=123900000" + "1.1" + key. The
			// encoding then turns ':' and '/' in the URL into %3A and %2F.
			sendParams.put("sign", Utils.digest(URLEncoder.encode(sign, encoding)));
		} catch (UnsupportedEncodingException e) {
			if (verboseLogging) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (verboseLogging) {
				e.printStackTrace();
			}
		}
		
		// Stays null when the method string matches neither constant.
		RequestHandle handle = null;
		if (methodPost.equals(method)) {
			handle = httpClient.post(sendUrl, sendParams,
					responseHandler);
		} else if (methodGet.equals(method)) {
			handle = httpClient.get(sendUrl, sendParams,
					responseHandler);
		}
		
		// The loopj RequestHandle lets the caller cancel or inspect the request; callers must
		// handle null.
		return handle;
	}

	/**
	 * 请求数据并处理响应
	 * 
	 * @param sendUrl
	 * @param params
	 * @param responseHandler
	 */
	public RequestHandle postRequest(String sendUrl, JSONObject params,
			AsyncApiResponseHandle responseHandler) {
		// Every endpoint method in this class goes through this POST wrapper.
		return sendRequest(methodPost, sendUrl, params, responseHandler);
	}

	public RequestHandle getRequest(String sendUrl, JSONObject params,
			AsyncApiResponseHandle responseHandler) {
		// loopj's get puts the parameters, including the encrypted payload, into the query string
		// instead of the body.
		return sendRequest(methodGet, sendUrl, params, responseHandler);
	}

	/**
	 * Keeps only the listed property names. With no names given, fastjson's
	 * SimplePropertyPreFilter keeps every property, as syncCourseAction and syncScore rely on.
	 */
	public JSONObject toJsonObject(Object object, String... properties)
			throws JSONException {
		SimplePropertyPreFilter filter = new SimplePropertyPreFilter(properties);
		// The names are matched against fastjson's serialised keys, so they must be the model's
		// JSON key names. The fastjson text is re-parsed into an org.json object, which can throw
		// JSONException.
		return new JSONObject(JSON.toJSONString(object, filter));
	}

	/**
	 * Produces JSON text rather than an object; postClassUser uses it to send user_list as a
	 * string value.
	 */
	public String toJsonString(Object object, String... properties) {
		SimplePropertyPreFilter filter = new SimplePropertyPreFilter(properties);
		return JSON.toJSONString(object, filter);
	}

	/**
	 * Sends the registration fields of the user. If serialisation throws, params stays null and
	 * sendRequest logs the error and sends nothing.
	 */
	public RequestHandle register(UserInfo user,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(
					user,
					new String[] { "user_number", "user_type", "user_password",
							"nick_name", "user_name", "user_sex",
							"user_college", "user_professional", "user_class",
							"user_birthday", "user_id_card", "user_email",
							"user_hometown", "user_qq", "user_bedroom",
							"user_capacity", "user_education" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postRequest(registActionUrl, params, responseHandle);
	}

	/**
	 * Uses the same property list as register but posts to the dean sync endpoint.
	 */
	public RequestHandle syncDeanUserInfo(UserInfo user,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(
					user,
					new String[] { "user_number", "user_type", "user_password",
							"nick_name", "user_name", "user_sex",
							"user_college", "user_professional", "user_class",
							"user_birthday", "user_id_card", "user_email",
							"user_hometown", "user_qq", "user_bedroom",
							"user_capacity", "user_education" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postRequest(syncDeanUserInfoUrl, params, responseHandle);
	}

	/**
	 * Sends the credentials together with device and client details taken from the stored context.
	 */
	public RequestHandle login(String userNumber, String userPassword,
			int userInfoVersion, AsyncApiResponseHandle responseHandle) {
		String pushUserId = PushUtils.getUserId(context);
		JSONObject params = new JSONObject();
		try {
			params.put("user_number", userNumber);
			params.put("user_password", userPassword);
			params.put("push_user_id", pushUserId);
			params.put("user_info_version", userInfoVersion);
			params.put("device_type", deviceType);
			params.put("device_model", android.os.Build.MODEL);
			params.put("device_system", android.os.Build.VERSION.RELEASE);
			params.put("device_network", NetworkUtils.getNetworkType(context));
			// Falls back to the literal "UNKNOWN" when the package cannot be found, so
			// client_version is always present.
			String versionName = null;
			try {
				versionName = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				if (verboseLogging) {
					e.printStackTrace();
				}
				versionName = "UNKNOWN";
			}
			params.put("client_version", versionName);
		} catch (JSONException e) {
			if (verboseLogging) {
				e.printStackTrace();
			}
		}
		// A JSONException partway through still sends whatever keys were already put.
		return postRequest(loginUrl, params, responseHandle);
	}

	/**
	 * Sends only the profile fields listed here; other UserInfo properties are left out by the
	 * filter.
	 */
	public RequestHandle syncUserInfo(UserInfo user,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(
					user,
					new String[] { "user_signature", "nick_name", "user_qq",
							"user_email", "user_tel", "user_bedroom",
							"user_hometown" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postRequest(syncUserInfoUrl, params, responseHandle);
	}

	/**
	 * Sends the old password as user_password and the new one as user_new_password.
	 */
	public RequestHandle changePassword(String oldPassword, String newPassword,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("user_password", oldPassword);
			params.put("user_new_password", newPassword);

		} catch (JSONException e) {
			if (verboseLogging) {
				e.printStackTrace();
			}
		}

		return postRequest(changePasswdUrl, params, responseHandle);
	}

	public RequestHandle retrievePassword(String userName, String idCard,
			Timestamp birthday, String userNumber,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("user_name", userName);
			params.put("user_id_card", idCard);
			// org.json writes a Timestamp through its toString form, for example "2000-01-02
			// 00:00:00.0", not as a number.
			params.put("user_birthday", birthday);
			params.put("user_number", userNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(retrievePasswdUrl, params, responseHandle);
	}

	/**
	 * Takes the JSON handler subtype, which postRequest accepts as an AsyncApiResponseHandle. The
	 * file size is sent as a string.
	 */
	public RequestHandle uploadUserPhoto(String userPhoto, String fileType,
			String fileSize, AsyncJsonApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("file_size", fileSize);
			params.put("user_photo", userPhoto);
			params.put("file_type", fileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(uploadUserPhotoUrl, params, responseHandle);
	}

	/**
	 * Sends plugin_id and feedback_content to the feedback endpoint.
	 */
	public RequestHandle feedback(int pluginId, String feedbackContent,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("plugin_id", pluginId);
			params.put("feedback_content", feedbackContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(feedbackUrl, params, responseHandle);
	}

	/**
	 * Reads the push id through the application-wide context instead of the context given to the
	 * constructor.
	 */
	public RequestHandle logout(AsyncApiResponseHandle responseHandle) {
		String pushUserId = PushUtils.getUserId(AideApplication.getInstance().getApplicationContext());
		JSONObject params = new JSONObject();
		try {
			params.put("push_user_id", pushUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(logoutUrl, params, responseHandle);
	}

	/**
	 * Sends the search filter fields plus curr_page. If toJsonObject throws, the curr_page put is
	 * skipped and params stays null, so nothing is sent.
	 */
	public RequestHandle getUserInfo(UserInfo user, int currPage,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(
					user,
					new String[] { "user_number", "user_name", "nick_name",
							"user_college", "user_professional", "user_class",
							"user_sex" });
			params.put("curr_page", currPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(getUserInfoUrl, params, responseHandle);
	}

	/**
	 * Sends the sync flags and local version numbers in one request, filtered from SyncActionData.
	 */
	public RequestHandle sync(SyncActionData syncData,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(syncData, "sync_plug_list",
					"sync_proxy_list", "sync_system_count", "sync_user_info",
					"sync_user_service", "plugin_id", "plugin_version",
					"proxy_id", "proxy_version", "system_id",
					"system_version", "user_info_version", "service_number",
					"service_version", "service_user_version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(syncActionUrl, params, responseHandle);
	}

	/**
	 * Sends the local proxy id, version and list.
	 */
	public RequestHandle syncProxy(ProxyList proxyList,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(proxyList, "proxy_version", "proxy_id",
					"proxy_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(syncProxyUrl, params, responseHandle);
	}

	/**
	 * Sends the stored system accounts, including their passwords, inside the encrypted payload.
	 */
	public RequestHandle syncSystemAccount(UserSystemList userSystemList,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(userSystemList, "user_system_list",
					"system_id", "user_system_account",
					"user_system_password", "user_system_mark");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(syncSystemAccountUrl, params, responseHandle);
	}

	public RequestHandle getPlugList(int currPage,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("curr_page", currPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(getPlugListUrl, params, responseHandle);
	}

	public RequestHandle getPlugInfo(int pluginId,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("plugin_id", pluginId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(getPlugInfoUrl, params, responseHandle);
	}

	/**
	 * Sends the local plugin ids, versions and list to the plugin update endpoint.
	 */
	public RequestHandle updatePlug(PluginList localPluginList,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(localPluginList, "plugin_id",
					"plugin_version", "plugin_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(updatePlugUrl, params, responseHandle);
	}

	/**
	 * Sends the comment fields of a plugin rating.
	 */
	public RequestHandle feedbackPlug(PlugCommentInfo comment,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(comment, "plugin_id",
					"plug_comment_content", "plug_comment_score",
					"plug_comment_anonymous", "plug_comment_datetime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(feedbackPlugUrl, params, responseHandle);
	}

	/**
	 * Pages through comments for one plugin.
	 */
	public RequestHandle browseComment(int pluginId, int currPage,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("plugin_id", pluginId);
			params.put("curr_page", currPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(browseCommentUrl, params, responseHandle);
	}

	public RequestHandle postClassUser(String classNumber, String classTerm,
			List<String> userList, AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("class_number", classNumber);
			// user_list is sent as a JSON text string here, whereas sendMessage sends a real JSON
			// array under the same key.
			params.put("user_list", toJsonString(userList));
			params.put("class_term", classTerm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(postClassUserUrl, params, responseHandle);
	}

	/**
	 * Pushes a message to the listed users.
	 */
	public RequestHandle sendMessage(String pushMessage, List<String> userList,
			int serviceNumber, AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray(userList);
			params.put("user_list", jsonArray);
			// Any negative service number leaves the key out; for example, -1 sends only user_list
			// and push_message.
			if (serviceNumber > -1) {
				params.put("service_number", serviceNumber);
			}
			params.put("push_message", pushMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(sendMessageUrl, params, responseHandle);
	}

	public RequestHandle postClassInfo(ClassInfo classInfo,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(classInfo, "class_number", "class_term",
					"class_week", "class_name", "class_credit",
					"class_campus", "class_time", "class_place");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(postClassInfoUrl, params, responseHandle);
	}

	public RequestHandle syncCallName(CallNameList callList,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(callList, "class_number", "class_term",
					"user_number", "call_name_time", "call_name_type",
					"call_name_note", "call_name_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(syncCallNameUrl, params, responseHandle);
	}

	public RequestHandle syncUserServiceList(UserServiceList userServiceList,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(userServiceList, "user_service_list",
					"service_number", "service_version",
					"service_user_version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(syncUserServiceListUrl, params, responseHandle);
	}

	/**
	 * Negative numbers and a null name act as "not set". For example, passing serviceNumber -1,
	 * serviceName null and serviceType 2 sends curr_page and service_type only.
	 */
	public RequestHandle getServiceList(int currPage, int serviceNumber,
			String serviceName, byte serviceType,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("curr_page", currPage);
			if (serviceNumber > -1) {
				params.put("service_number", serviceNumber);
			}
			if (serviceName != null) {
				params.put("service_name", serviceName);
			}
			if (serviceType > -1) {
				params.put("service_type", serviceType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(getServiceListUrl, params, responseHandle);
	}

	public RequestHandle serviceAction(int serviceNumber, byte serviceAction,
			List<String> userNumbers, byte[] actionData,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("service_number", serviceNumber);
			params.put("service_action", serviceAction);
			if (userNumbers != null){
				// The user list is fastjson-serialised into a string value, not a nested array.
				params.put("user_number", JSON.toJSONString(userNumbers));
			}
			// Binary data is Base64-encoded; a null or empty array omits the key.
			if (actionData != null && actionData.length > 0){
				params.put("action_data", Base64.encodeToString(actionData, Base64.DEFAULT));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(serviceActionUrl, params, responseHandle);
	}

	/**
	 * Pages through the users of one service.
	 */
	public RequestHandle getServiceUserList(int currPage, int serviceNumber,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("curr_page", currPage);
			params.put("service_number", serviceNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(getServiceUserListUrl, params, responseHandle);
	}

	public RequestHandle syncServiceUserList(int serviceNumber,
			ServiceUserList serviceUserList,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(serviceUserList, "service_user_list",
					"user_number", "user_info_version", "service_user_version");
			// service_number is added after filtering because it comes from the argument, not from
			// ServiceUserList.
			params.put("service_number", serviceNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(syncServiceUserListUrl, params, responseHandle);
	}

	public RequestHandle syncCourseAction(CourseList courseList,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			// No property names are given, so every serialisable property of CourseList is sent.
			params = toJsonObject(courseList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(syncCourseActionUrl, params, responseHandle);
	}

	/**
	 * Sends channel ids, the action and the channel list.
	 */
	public RequestHandle manageNews(ManageChannelRequestList channelRequestList,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = null;
		try {
			params = toJsonObject(channelRequestList, "channel_id", "channel_action",
					"channel_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(manageNewsUrl, params, responseHandle);
	}

	/**
	 * Requests news for a channel. A null newsTimestamp leaves news_timestamp out, because
	 * org.json put with a null value removes the key.
	 */
	public RequestHandle obtainNewsList(int newsNumber, int channelId,
			byte userAction, String newsTimestamp,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("news_number", newsNumber);
			params.put("channel_id", channelId);
			params.put("user_action", userAction);
			params.put("news_timestamp", newsTimestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(obtainNewsListUrl, params, responseHandle);
	}

	public RequestHandle syncScore(ScoreList scoreList,
			AsyncApiResponseHandle responseHandle) {
		// Starts as an empty object, so if toJsonObject throws, an encrypted "{}" is still sent;
		// syncCourseAction sends nothing in the same case.
		JSONObject params = new JSONObject();
		try {
			params = toJsonObject(scoreList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(syncScoreUrl, params, responseHandle);
	}

	/**
	 * Sends only user_number to the channel list endpoint.
	 */
	public RequestHandle getChannelList(String userNumber,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("user_number", userNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(getChannelListUrl, params, responseHandle);
	}

	/**
	 * Requests one news item by id.
	 */
	public RequestHandle obtainNewsDetail(String newsId,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("news_id", newsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(obtainNewsDetailUrl, params, responseHandle);
	}

	public RequestHandle getSurveyList(AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			// is_all is sent as the string "1", not a number.
			params.put("is_all", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(getSurveyListUrl, params, responseHandle);
	}

	/**
	 * Sends the survey id to the notifyToEnd endpoint.
	 */
	public RequestHandle notifyToEnd(int surveyId,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("survey_id", surveyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(notifyToEndUrl, params, responseHandle);
	}

	/**
	 * An empty object still goes through sendRequest, so the encrypted "{}" is signed and sent
	 * like any other payload.
	 */
	public RequestHandle getTaskList(AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();

		return postRequest(getTaskListUrl, params, responseHandle);
	}

	/**
	 * Sends a task id and an action code.
	 */
	public RequestHandle sendTaskAction(int taskId, int taskAction,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("task_id", taskId);
			params.put("task_action", taskAction);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(sendTaskActionUrl, params, responseHandle);
	}

	/**
	 * Requests the ranking for one task.
	 */
	public RequestHandle getTaskRankingList(int taskId,
			AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("task_id", taskId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(getTaskRankingListUrl, params, responseHandle);
	}

	/**
	 * Sends the target user, an operation code and a minute count.
	 */
	public RequestHandle teacherManageUser(String targetUserId,
			int operatingId, int minute, AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("target_user_id", targetUserId);
			params.put("operating_id", operatingId);
			params.put("minute", minute);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(teacherManageUserUrl, params, responseHandle);
	}

	/**
	 * Sends an empty, still encrypted and signed payload.
	 */
	public RequestHandle synchronizeUserGroup(AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();

		return postRequest(synchronizeUserGroupUrl, params, responseHandle);
	}

	/**
	 * Sends the group id and name with an operation code.
	 */
	public RequestHandle joinExitGroup(int operatingId, String groupId,
			String groupName, AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			params.put("group_id", groupId);
			params.put("operating_id", operatingId);
			params.put("group_name", groupName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(joinExitGroupUrl, params, responseHandle);
	}

	/**
	 * Sends an empty payload; the token request carries only the plain fields.
	 */
	public RequestHandle getRongYunToken(AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();

		return postRequest(getRongYunTokenUrl, params, responseHandle);
	}

	public RequestHandle searchClassInfo(String classNumber,
			int searchTermId, int pageNum, int pageSize, AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();
		try {
			// The class number is sent under the key message, with search_type holding
			// searchTermId.
			params.put("message", classNumber);
			params.put("search_type", searchTermId);
			params.put("page_num", pageNum);
			params.put("page_size", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postRequest(searchClassInfoUrl, params, responseHandle);
	}

	/**
	 * Sends an empty payload to the welcome picture endpoint.
	 */
	public RequestHandle getWelcomePic(AsyncApiResponseHandle responseHandle) {
		JSONObject params = new JSONObject();

		return postRequest(getWelcomePicUrl, params, responseHandle);
	}
}
