/*
 * One call per channel to start paying for a server order.
 */
package com.xd.sdklib.helper;

import org.json.JSONObject;

/*
 * 支付渠道：XDPayActivity.submit 用它发起支付
 */
public interface IPayChannel {

	void pay(JSONObject orderInfo);
}
