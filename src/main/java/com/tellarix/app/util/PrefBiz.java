/*
 * Empty class with no members.
 */
package com.tellarix.app.util;

public class PrefBiz {

}
