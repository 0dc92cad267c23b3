/*
 * String constants used as names: a broadcast filter action, a root name, and labels for chat,
 * voice, image, thumbnail and cache items.
 */
package com.vellarex.wpc.appupdate.download;

public class Contents {
	public static final String CHAT_MESSAGE_RECIVER_FILTER = "chat_message_reciver_filter";
	public static String ROOT = "ysad";

	public static final String CHATINFO = "Chat";
	public static final String CHATVOICE = "Voice";
	public static final String CHATIMG = "Image";
	public static final String THUMBIMAGE = "ThumbImage";
	public static final String CACHE = "Chche";

}
