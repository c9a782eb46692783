/*
 * Checked exception with no fields of its own, built with or without a message.
 */
package com.galdeza.ichat.cim.client.android;

public class CIMSessionDisableException extends Exception {

	private static final long serialVersionUID = 1L;

	public CIMSessionDisableException()
    {
    }
    public CIMSessionDisableException(String msg)
    {
        super(msg);
    }
}
