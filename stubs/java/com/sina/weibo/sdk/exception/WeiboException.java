/*
 * Stand-in for the Sina Weibo SDK's WeiboException.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
