/*
 * Document callbacks delivering a complete URL or raw drawing data as strings.
 */
package com.bokecc.sskt.base.callback;

public interface OnDocViewListener {
	void onImageView(String completeUrl);
	void onWebView(String completeUrl);
	void onDrawData(String data);
}
