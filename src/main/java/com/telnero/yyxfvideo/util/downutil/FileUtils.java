/*
 * Empty subclass that exposes the parent class under this package.
 */
package com.telnero.yyxfvideo.util.downutil;

public class FileUtils extends com.vellarex.wpc.appupdate.download.FileUtils {
}
