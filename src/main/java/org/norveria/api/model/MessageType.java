/*
 * Four fixed message kinds. Ordinals follow declaration order, so reordering the constants changes
 * their ordinals.
 */
package org.norveria.api.model;

public enum MessageType {
	SYSTEM_NOTIFY, SWUST_NEWS, GROUP, CHAT;
}
