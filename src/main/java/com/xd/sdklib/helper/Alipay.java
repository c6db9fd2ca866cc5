/*
 * Sets ALIPAY as the pay method, copies the order to a map, adds paymentType alipay and passes the
 * map to XDPayActivity.startAlipay.
 */
package com.xd.sdklib.helper;

import com.xd.xdsdk.XDPlatform;

import java.util.Map;

import org.json.JSONObject;

/*
 * 支付宝支付：下单后装了支付宝就签名调起，否则打开网页支付
 */
public class Alipay implements IPayChannel {

	@Override
	public void pay(JSONObject orderInfo) {
		XDPayActivity.payMethod = ChannelEnum.ALIPAY;
		Map<String, String> params = XDPlatform.jsonToMap(orderInfo);
		params.put("paymentType", "alipay");
		XDPayActivity.startAlipay(params);
	}
}
