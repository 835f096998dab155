package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' named custom event (not served).
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {
	private final String name;

	public CustomEvent(String name) {
		this.name = name;
	}

	@Override
	String name() {
		return name;
	}
}
