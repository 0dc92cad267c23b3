/*
 * Declares an empty class that holds no fields or methods.
 */
package com.telnero.yyxfvideo;

public class BeibeiMessageHandler {
}
