/*
 * Callbacks from RequestTaskWithStream: the response on success, codeError(0) on failure.
 */
package com.Gardebex.requests;

public interface RequestTaskWithStreamDelegate {

	public void backgroundActivityResponse(String sResponse);

	public void timeOut();

	public void codeError(int code);

}
