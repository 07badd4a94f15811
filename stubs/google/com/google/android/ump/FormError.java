// Stand-in for the Google UMP consent SDK class of the same name (not served here): a consent error carrying a message.
package com.google.android.ump;

public class FormError {

	private final String message;

	public FormError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
