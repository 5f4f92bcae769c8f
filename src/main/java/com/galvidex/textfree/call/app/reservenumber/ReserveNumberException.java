package com.galvidex.textfree.call.app.reservenumber;

/**
 * Thrown when the server refuses to reserve a number; carries the server error code (arg2 of the
 * reply).
 */
public class ReserveNumberException extends Exception
{
	private final int errorCode;

	public ReserveNumberException(int errorCode)
	{
		super("Reserve number failed with error code " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
