/*
 * The two payment channels; declaration order fixes each ordinal.
 */
package com.xd.sdklib.helper;

/*
 * 支付渠道；ordinal 用作 XDPayActivity 里 pingxxHandler 的消息码，WX 须在首位
 */
public enum ChannelEnum {
	WX, ALIPAY
}
