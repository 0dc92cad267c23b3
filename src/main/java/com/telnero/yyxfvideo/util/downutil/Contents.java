/*
 * Holds shared string constants: a storage directory name, cache subfolder names and a filter
 * name; only ROOT can be reassigned.
 */
package com.telnero.yyxfvideo.util.downutil;

public class Contents {

	// 本地文件存储的目录
	public static String ROOT = "kkshow";
	// 聊天缓存
	public static final String CACHE = "Chche";
	// 聊天记录
	public static final String CHATINFO = "Chat";
	//聊天图片缓存
	public static final String CHATIMG = "Image";
	//聊天语音缓存
	public static final String CHATVOICE = "Voice";
	//缩略图缓存
	public static final String THUMBIMAGE  = "ThumbImage";

	public static final String CHAT_MESSAGE_RECIVER_FILTER = "chat_message_reciver_filter";

}
