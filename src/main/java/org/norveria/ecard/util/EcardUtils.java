/*
 * Holds the card preference file name and a loss-status key.
 */
package org.norveria.ecard.util;

/**
 * 一卡通相关的常量
 */
public class EcardUtils {

	public static final String CONFIG_NAME = "ecard_config";// SharedPreferences的配置文件
	public static final String LOSS_CARD = "loss_card";// 存储挂失状态
}
