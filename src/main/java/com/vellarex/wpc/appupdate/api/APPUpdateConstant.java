/*
 * Holds the update server's base URL, which AppUpdateAPI extends.
 */
package com.vellarex.wpc.appupdate.api;

public class APPUpdateConstant {

	public static final String HOST = "http://203.0.113.10:8080/nv/api/client/";

}
