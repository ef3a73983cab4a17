/*
 * Callbacks a request reports to: failure message, success, image path.
 */
package com.dalbeto.app.http;

public interface InterfaceHttpRequest {
	public abstract void requestFailure(String errMsg);

	public abstract void requestSuccess();

	public abstract void setImage(String imagePath);
}
