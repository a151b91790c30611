/*
 * Callbacks through which RequestTask hands its response string back.
 */
package com.Gardebex.requests;

public interface RequestTaskDelegate {

	public void backgroundActivityComp(String sResponse);

	public void timeOut();

	public void codeError(int code);
}
