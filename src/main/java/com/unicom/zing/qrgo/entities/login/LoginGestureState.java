/*
 * Lists the gesture-password screen states, each paired with a camelCase string, and parses such a
 * string back into its state.
 */
package com.unicom.zing.qrgo.entities.login;

import org.apache.commons.lang3.StringUtils;

public enum LoginGestureState {
	LOGIN_SET("loginSet"), LOGIN_CONFIRM("loginConfirm"), RE_LOGIN("reLogin"), CONFIRM_ORIGIN("confirmOrigin"),CHANGE("change"),CHANGE_CONFIRM("changeConfirm");

	private String state;

	private LoginGestureState(String state) {
		this.state = state;
	}

	public String getValue() {
		return this.state;
	}

	public static LoginGestureState from(String entry) {
		LoginGestureState retState = null;

		// switch on a null string would throw
		if (entry == null) {
			return retState;
		}

		// The input is lower-cased so matching ignores case, e.g. "LOGINSET" gives LOGIN_SET;
		// unlike AppLockEntryType.from, an unmatched string hits no case and no default, so the
		// method returns null.
		switch (StringUtils.lowerCase(entry)) {
		case "loginset":
			retState = LoginGestureState.LOGIN_SET;
			break;
		case "loginconfirm":
			retState = LoginGestureState.LOGIN_CONFIRM;
			break;
		case "relogin":
			retState = LoginGestureState.RE_LOGIN;
			break;
		case "confirmorigin":
			retState = LoginGestureState.CONFIRM_ORIGIN;
			break;
		case "change":
			retState = LoginGestureState.CHANGE;
			break;
		case "changeconfirm":
			retState = LoginGestureState.CHANGE_CONFIRM;
			break;
			
		}
		return retState;

	}

}
