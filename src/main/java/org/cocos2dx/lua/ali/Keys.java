/*
 * Groups constant strings for a partner id, a seller account and a merchant private key.
 */
package org.cocos2dx.lua.ali;

public final class Keys {
	
	//合作身份者id
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	
	//收款支付宝账号
	public static final String DEFAULT_SELLER = "YOUR_SELLER_ID";
	
	//商户私钥
	public static final String PRIVATE = "YOUR_PRIVATE_KEY";
}
