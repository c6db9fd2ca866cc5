/*
 * Sets WX as the pay method and sends the order, tagged paymentType pingpp, through the same
 * XDPayActivity.startAlipay entry that Alipay uses.
 */
package com.xd.sdklib.helper;

import com.xd.xdsdk.XDPlatform;

import java.util.Map;

import org.json.JSONObject;

/*
 * 微信支付，经 Ping++：下单后取 charge，交给 Pingpp.createPayment
 */
public class WeChat implements IPayChannel {

	@Override
	public void pay(JSONObject orderInfo) {
		XDPayActivity.payMethod = ChannelEnum.WX;
		Map<String, String> params = XDPlatform.jsonToMap(orderInfo);
		params.put("paymentType", "pingpp");
		XDPayActivity.startAlipay(params);
	}
}
