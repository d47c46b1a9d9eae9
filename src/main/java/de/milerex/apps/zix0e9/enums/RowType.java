/*
 * Row kinds, among them separate rows for chat users and chat moderators.
 */
package de.milerex.apps.zix0e9.enums;

public enum RowType {
	TYPE_HEADER,
	TYPE_ITEM,
	TYPE_SECTION,
	TYPE_CATEGORY,
	TYPE_EMPTY,
	TYPE_CHAT_USER,
	TYPE_CHAT_MODERATOR
}
