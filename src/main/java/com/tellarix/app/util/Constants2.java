package com.tellarix.app.util;

public interface Constants2 {

	public final class LoginTargetManager {
	}
}
