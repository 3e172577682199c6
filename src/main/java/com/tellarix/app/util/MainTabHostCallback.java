/*
 * Empty interface that declares no methods.
 */
package com.tellarix.app.util;

public interface MainTabHostCallback {
}
