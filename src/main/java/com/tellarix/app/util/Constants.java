/*
 * A namespace for constant holders; the nested Config and LoginTargetManager classes declare no
 * members.
 */
package com.tellarix.app.util;

public interface Constants {

    public class Config {
    }

    public final class LoginTargetManager {
    }

}
