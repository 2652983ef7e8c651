package org.norveria.api.model;

/**
 * 各种状态封装
 * SUCCESS 成功
 * SERVER_UNAVAILABLE　服务器不可用
 * PARAMETER_ERROR 错误参数（java逻辑）
 * ENCODING_WRONG 编码类型错误(java逻辑，一般不会到达)
 * FAIL 失败（java逻辑）
 * NOT_LOGIN 未登录
 * USER_NAME_EXIST　用户名已经存在
 * USER_NAME_NOT_EXIST 用户名不存在
 * USER_PASSWD_WRONG　用户密码错误
 * SIGNATURE_WRONG 签名错误
 * LACK_NECESSARY_PARAMETER 缺少必要参数
 * ACCESS_DENIED 访问被拒绝
 * REQUEST_TIMEOUT 请求超时时
 * REQUEST_FREQUENT 请求太频繁
 * FILE_SIZE_LIMITED 文件大小限制
 * FILE_FORMAT_WRONG 文件格式不正确
 * NO_DATA_ON_SERVER 服务器没有数据
 */
public enum Status{
	/**
	 * Declaration order fixes ordinal(); if ordinals are stored or sent, inserting a constant
	 * shifts every later one, so new values belong just before the closing semicolon.
	 */
	SUCCESS,
	FAIL,
	NOT_LOGIN,
	USER_NAME_EXIST,
	USER_PASSWD_WRONG,
	SIGNATURE_WRONG,
	LACK_NECESSARY_PARAMETER,
	ACCESS_DENIED,
	REQUEST_TIMEOUT,
	REQUEST_FREQUENT,
	FILE_SIZE_LIMITED,
	FILE_FORMAT_WRONG,
	ENCODING_WRONG,
	SERVER_UNAVAILABLE,
	PARAMETER_ERROR,
	NULL_COMMENT,
	// 课程存在
	COURSE_EXITS,
	//用户头像文件为空
	NULL_USER_PHOTO,
	//课程不存在
	COURSE_NOT_EXITS,
	USER_NAME_NOT_EXIST,
	NO_DATA_ON_SERVER,
	NO_SUCH_SURVEY,
	
	TASK_CAN_NOT_DO,
	;
}
