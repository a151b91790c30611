/*
 * Callbacks through which RequestTaskWithMultiPart hands its response string back.
 */
package com.Gardebex.requests;

public interface RequestTaskWithMultiPartDelegate {

	public void backgroundMultiPartActivityResponse(String sResponse);

	public void timeOut();

	public void codeError(int code);

}
