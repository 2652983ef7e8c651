package org.norveria.api.model;

/**
 * 是所有服务消息类型
 * 
 * ACTION_JOIN 加入通知 0 ACTION_LEAVE 离开通知 1 ACTION_QUIT 主动退出 2 ACTION_ADD_ADMIN
 * 添加管理员 3 ACTION_REMOVE_ADMIN 移除管理员 4 ACTION_FORBID_USER 禁言 5 ACTION_RECOVER_USER
 * 解除禁言 6 ACTION_CONFIG_NOTICE 通告 7 ACTION_CONFIG_MARK 简介 8 ACTION_MSG_RECEIVE_NOTICE
 * 接收并通知消息 9 ACTION_MSG_RECEIVE 接收消息 10 ACTION_MSG_MUTE 屏蔽消息 11 ACTION_SERVICE_SUSPEND
 * 暂停使用 12 ACTION_SERVICE_RECOVER 恢复使用 13 ACTION_SERVICE_ICON 服务图标 14
 * 
 *
 */
public class ServiceAction {

	/**
	 * Codes run 0 to 14 with no gaps; renumbering one changes the meaning of any code already
	 * stored or sent.
	 */
	public static final byte ACTION_JOIN = (byte) 0;
	public static final byte ACTION_LEAVE = (byte) 1;
	public static final byte ACTION_QUIT = (byte) 2;
	public static final byte ACTION_ADD_ADMIN = (byte) 3;
	public static final byte ACTION_REMOVE_ADMIN = (byte) 4;
	public static final byte ACTION_FORBID_USER = (byte) 5;
	public static final byte ACTION_RECOVER_USER = (byte) 6;
	public static final byte ACTION_CONFIG_NOTICE = (byte) 7;
	public static final byte ACTION_CONFIG_MARK = (byte) 8;
	public static final byte ACTION_MSG_RECEIVE_NOTICE = (byte) 9;
	public static final byte ACTION_MSG_RECEIVE = (byte) 10;
	public static final byte ACTION_MSG_MUTE = (byte) 11;
	public static final byte ACTION_SERVICE_SUSPEND = (byte) 12;
	public static final byte ACTION_SERVICE_RECOVER = (byte) 13;
	/**
	 * Highest code in use; a new action takes the next unused value.
	 */
	public static final byte ACTION_SERVICE_ICON = (byte) 14;

}
