/*
 * Gathers string constants that serve as field-name keys, grouped by topic: user profile, device,
 * sync, plugins and comments, classes and roll calls, paging, proxies, linked system accounts,
 * courses and scores, channels and news, services, messages, tasks and groups, and request
 * metadata. Each is a public static final String, a compile-time constant that the compiler copies
 * into every class that reads it, so a changed value only reaches callers that are recompiled.
 * Almost every value is the field name in lower snake case; for example, userIdCard holds
 * "user_id_card".
 */
package org.norveria.api;

/**
 * 应用程序常量字段
 * 
 */
public class ConstantField {

	/**
	 * User profile keys. Each value is "user_" plus the attribute in snake case, so userQq holds
	 * "user_qq" and userHometown holds "user_hometown".
	 */
	public static final String userClass = "user_class";

	public static final String userBirthday = "user_birthday";

	public static final String userIdCard = "user_id_card";

	public static final String userEmail = "user_email";

	public static final String userHometown = "user_hometown";

	public static final String userQq = "user_qq";

	public static final String userBedroom = "user_bedroom";

	public static final String userCapacity = "user_capacity";

	public static final String userEducation = "user_education";

	/**
	 * A bare "status" with no topic prefix, unlike plugStatus, proxyStatus and serviceStatus
	 * further down, which each carry their own prefix.
	 */
	public static final String status = "status";

	/**
	 * Device description keys, each prefixed "device_".
	 */
	public static final String deviceType = "device_type";

	public static final String deviceModel = "device_model";

	public static final String deviceSystem = "device_system";

	public static final String deviceNetwork = "device_network";

	/**
	 * Push and sync keys; syncData is the general "sync_data" key, apart from the sync_*_list keys
	 * further down.
	 */
	public static final String pushUserId = "push_user_id";

	public static final String syncData = "sync_data";

	public static final String userPhotoLink = "user_photo_link";

	public static final String userInfoVersion = "user_info_version";

	public static final String userNewPassword = "user_new_password";

	public static final String userServiceList = "user_service_list";

	/**
	 * File metadata keys follow the same snake case rule, e.g. fileSize holds "file_size".
	 */
	public static final String fileSize = "file_size";

	public static final String fileType = "file_type";

	public static final String userPhoto = "user_photo";

	public static final String feedbackContent = "feedback_content";

	public static final String emptyString = "";

	public static final String feedbackTime = "feedback_time";

	/**
	 * Breaks the lower snake case rule: the value is "List" with a capital L, and string
	 * comparison is case-sensitive, so "list" would not match it.
	 */
	public static final String listKey = "List";

	/**
	 * Plugin keys mostly use the short "plug_" prefix, but pluginScore, pluginId, pluginVersion,
	 * pluginList and pluginImgsList use "plugin_", so the prefix cannot be inferred from the topic
	 * alone.
	 */
	public static final String plugIconLink = "plug_icon_link";

	public static final String plugName = "plug_name";

	public static final String plugSize = "plug_size";

	public static final String plugIntroduction = "plug_introduction";

	public static final String plugUpdateMessage = "plug_update_message";

	public static final String plugUpdateTime = "plug_update_time";

	public static final String plugVersion = "plug_version";

	public static final String plugEvaluateCount = "plug_evaluate_count";

	public static final String plugTypeName = "plug_type_name";

	public static final String plugLink = "plug_link";

	public static final String pluginScore = "plugin_score";

	public static final String plugStatus = "plug_status";

	/**
	 * Plugin comment keys carry "plug_comment_", a separate set from the plain comment_* keys
	 * below.
	 */
	public static final String plugCommentContent = "plug_comment_content";

	public static final String plugCommentScore = "plug_comment_score";

	public static final String plugCommentDatetime = "plug_comment_datetime";

	public static final String plugCommentAnonymous = "plug_comment_anonymous";

	/**
	 * General comment keys; anonymity is the plain counterpart of plugCommentAnonymous.
	 */
	public static final String commentContents = "comment_contents";

	public static final String commentTime = "comment_time";

	public static final String commentScore = "comment_score";

	public static final String anonymity = "anonymity";

	/**
	 * Class and roll-call keys; classTerm and callNameTime follow the same pattern, e.g.
	 * "class_term".
	 */
	public static final String classNumber = "class_number";

	public static final String userList = "user_list";

	public static final String classTerm = "class_term";

	public static final String callNameType = "call_name_type";

	public static final String callNameNote = "call_name_note";

	public static final String callNameTime = "call_name_time";

	public static final String pluginId = "plugin_id";

	/**
	 * Paging keys for the current page, total pages and total item count.
	 */
	public static final String currPage = "curr_page";

	public static final String totalPage = "total_page";

	public static final String totalCount = "total_count";

	/**
	 * Sync keys, one per synced list or record kind.
	 */
	public static final String syncPlugList = "sync_plug_list";

	public static final String syncProxyList = "sync_proxy_list";

	public static final String syncSystemCount = "sync_system_count";

	public static final String syncUserInfo = "sync_user_info";

	public static final String syncUserService = "sync_user_service";

	public static final String pluginVersion = "plugin_version";

	/**
	 * Proxy keys, each prefixed "proxy_"; proxyPassword and similar constants hold only the field
	 * name, not a credential.
	 */
	public static final String proxyId = "proxy_id";

	public static final String proxyVersion = "proxy_version";

	public static final String systemId = "system_id";

	public static final String systemVersion = "system_version";

	public static final String serviceNumber = "service_number";

	public static final String serviceVersion = "service_version";

	public static final String serviceUserVersion = "service_user_version";

	public static final String proxyDomain = "proxy_domain";

	public static final String proxyPort = "proxy_port";

	public static final String proxyUsername = "proxy_username";

	public static final String proxyPassword = "proxy_password";

	public static final String proxyMark = "proxy_mark";

	public static final String proxyStatus = "proxy_status";

	/**
	 * Keys for accounts on linked systems, each prefixed "user_system_".
	 */
	public static final String userSystemAccount = "user_system_account";

	public static final String userSystemPassword = "user_system_password";

	public static final String userSystemMark = "user_system_mark";

	public static final String className = "class_name";

	/**
	 * Course keys, each prefixed "course_".
	 */
	public static final String courseAcademicSemester = "course_academic_semester";

	public static final String courseName = "course_name";

	public static final String courseSection = "course_section";

	public static final String courseWeek = "course_week";

	public static final String courseTeacher = "course_teacher";

	/**
	 * Holds the same text as courseTeacher, so the two compare equal with equals; as identical
	 * literals they are also the same interned String instance.
	 */
	public static final String courseTeacherAlt = "course_teacher";

	public static final String courseWeekday = "course_weekday";

	public static final String courseAction = "course_action";

	/**
	 * Channel and news keys, prefixed "channel_" or "news_".
	 */
	public static final String channelAction = "channel_action";

	public static final String channelName = "channel_name";

	public static final String channelInfo = "channel_info";

	public static final String channelIconUrl = "channel_icon_url";

	public static final String channelCreateTime = "channel_create_time";

	public static final String channelList = "channel_list";

	public static final String newsNumber = "news_number";

	public static final String channelId = "channel_id";

	public static final String userAction = "user_action";

	public static final String newsTimestamp = "news_timestamp";

	public static final String newsId = "news_id";

	/**
	 * Score and term keys; courseTerm holds "course_term", distinct from classTerm's "class_term".
	 */
	public static final String scoreList = "score_list";

	public static final String schoolYear = "school_year";

	public static final String courseTerm = "course_term";

	public static final String courseNumber = "course_number";

	public static final String courseNature = "course_nature";

	public static final String courseCredit = "course_credit";

	public static final String coursePoint = "course_point";

	public static final String callNameList = "call_name_list";

	/**
	 * Service keys, mostly prefixed "service_".
	 */
	public static final String serviceId = "service_id";

	public static final String pushMessage = "push_message";

	public static final String serviceName = "service_name";

	public static final String serviceMaxSize = "service_max_size";

	public static final String serviceType = "service_type";

	public static final String serviceMark = "service_mark";

	public static final String serviceNotice = "service_notice";

	public static final String serviceStatus = "service_status";

	public static final String serviceFounders = "service_founders";

	/**
	 * createTime and deadlineTime carry no topic prefix and can be read alongside any topic's
	 * fields.
	 */
	public static final String createTime = "create_time";

	public static final String deadlineTime = "deadline_time";

	public static final String serviceIcon = "service_icon";

	public static final String serviceUserStatus = "service_user_status";

	public static final String serviceUserType = "service_user_type";

	public static final String serviceUserList = "service_user_list";

	public static final String notifyType = "notify_type";

	public static final String serviceAction = "service_action";

	public static final String actionData = "action_data";

	/**
	 * Same value as paramsKey further down; both names resolve to the same interned "params"
	 * string.
	 */
	public static final String params = "params";

	public static final String clientVersion = "client_version";

	public static final String proxyList = "proxy_list";

	public static final String userSystemList = "user_system_list";

	public static final String userInfo = "user_info";

	public static final String pluginImgsList = "plugin_imgs_list";

	public static final String pluginList = "plugin_list";

	public static final String classCampus = "class_campus";

	public static final String courseScore = "course_score";

	public static final String makeupScore = "makeup_score";

	public static final String scoreAction = "score_action";

	public static final String courseList = "course_list";

	/**
	 * Message keys for sender, receiver, type, content and picture, plus the picture's format.
	 */
	public static final String messageSender = "message_sender";

	public static final String messageReceiver = "message_receiver";

	public static final String messageType = "message_type";

	public static final String messageContent = "message_content";

	public static final String messagePicture = "message_picture";

	public static final String pictureFormat = "picture_format";

	public static final String surveyId = "survey_id";

	/**
	 * Task, target user and operation keys.
	 */
	public static final String taskId = "task_id";

	public static final String taskAction = "task_action";

	public static final String targetUserId = "target_user_id";

	public static final String operatingId = "operating_id";

	public static final String minute = "minute";

	/**
	 * Group keys, prefixed "group_".
	 */
	public static final String groupId = "group_id";

	public static final String groupName = "group_name";

	public static final String classPlace = "class_place";

	public static final String classCredit = "class_credit";

	public static final String classWeek = "class_week";

	public static final String classTime = "class_time";

	/**
	 * Request metadata keys: user id, timestamp, API version, two secret-key field names, expiry
	 * and signature. The values are field names only, such as "aes_secret_key", and hold no key
	 * material.
	 */
	public static final String userId = "user_id";

	public static final String timestamp = "timestamp";

	public static final String apiVersion = "api_version";

	public static final String aesSecretKey = "aes_secret_key";

	public static final String rsaSecretKey = "rsa_secret_key";

	public static final String expires = "expires";

	public static final String sign = "sign";

	/**
	 * Duplicates params above; either constant gives "params".
	 */
	public static final String paramsKey = "params";

	public static final String userSignature = "user_signature";

	public static final String userTel = "user_tel";

	public static final String userSystemInfo = "user_system_info";

	public static final String userNumber = "user_number";

	public static final String userType = "user_type";

	/**
	 * Another field-name key; like the other password constants, it names a field and does not
	 * hold a password.
	 */
	public static final String userPassword = "user_password";

	public static final String nickName = "nick_name";

	public static final String userName = "user_name";

	public static final String userSex = "user_sex";

	public static final String userCollege = "user_college";

	public static final String userProfessional = "user_professional";

}
