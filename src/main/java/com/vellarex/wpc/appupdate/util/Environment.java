/*
 * Empty subclass that exposes the library class under this package.
 */
package com.vellarex.wpc.appupdate.util;

public class Environment extends com.rallero.library.util.Environment {
}
