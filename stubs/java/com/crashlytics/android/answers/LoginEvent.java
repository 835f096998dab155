package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' login event (not served).
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {

	public LoginEvent putMethod(String method) {
		return put("method", method);
	}

	public LoginEvent putSuccess(boolean success) {
		return put("success", success);
	}

	@Override
	String name() {
		return "login";
	}
}
