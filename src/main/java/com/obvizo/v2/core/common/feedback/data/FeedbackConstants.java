package com.obvizo.v2.core.common.feedback.data;

/** The user actions that the app answers with a feedback (a short vibration). */
public class FeedbackConstants {

	public enum FeedbackName { ACTIONTOOLBAR }
}
