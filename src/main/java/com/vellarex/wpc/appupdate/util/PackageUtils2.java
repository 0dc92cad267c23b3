/*
 * Empty subclass that exposes the library class under this package.
 */
package com.vellarex.wpc.appupdate.util;

public class PackageUtils2 extends com.rallero.library.util.common.PackageUtils2 {
}
