/*
 * Shared string constants: the HTTPS scheme prefix and a substring that marks overseas URLs.
 */
package com.bokecc.sskt.base.config;

public class Config {
	
	/**
	 * 使用HTTPS协议头
	 */
	public static final String HTTPS = "https://";

	/**
	 * URL海外接口中出现的标志
	 */
	public static final String ABROAD = "csslcloud-as";
}
