/*
 * Checked exception that signals a write to a session already closed; it can carry an optional
 * detail message.
 */
package com.galdeza.ichat.cim.client.android;

public class WriteToClosedSessionException extends Exception {

	private static final long serialVersionUID = 1L;

	public WriteToClosedSessionException() {
		super();
	}

	public WriteToClosedSessionException(String detailMessage) {
		super(detailMessage);
	}

}
