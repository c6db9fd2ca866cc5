/*
 * Pulls only resultStatus out of a payment result by finding the literal text resultStatus={
 * instead of parsing every pair.
 */
package com.xd.sdklib.helper;

/*
 * 支付宝返回结果：resultStatus={9000};memo={...};result={...}
 */
public class Result {

	// 服务器验签结果，由 XDPayActivity 设置
	public static boolean isSignOk = false;

	private String resultStatus;

	public Result(String alipayResult) {
		resultStatus = getValue(alipayResult, "resultStatus");
	}

	/*
	 * 9000 成功，8000 处理中，其余失败或取消
	 */
	public String getResult() {
		return resultStatus;
	}

	// 取 key={value} 中的 value，没有该项时为 ""
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		// With no closing brace the rest of the string is taken: resultStatus={9000 gives 9000.
		int end = content.indexOf("}", start);
		if (end < 0) {
			return content.substring(start);
		}
		return content.substring(start, end);
	}
}
