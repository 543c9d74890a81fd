/*
 * Base for pay executors: subclasses supply setup plus handling for Wi-Fi and mobile network
 * states. doLogic checks a network response, parses its status and reports failures through
 * BlueManager's execute callback.
 */
package com.lanrevan.interfaceClass;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.log.Logger;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.core.pay.ResponseParser;
import com.lanrevan.data.Billing;
import com.lanrevan.data.ResultCode;
import com.lanrevan.pay.IPayCallback;

abstract public class ClientExecutor {
	IPayCallback payCallback;

	abstract public void InitSDK(Billing bil);

	abstract public void onWifiActive(Billing bil) throws PayException;

	abstract public void onMobileActive(Billing bil) throws PayException;

	/**
	 * 解析和处理SDK请求网络后的返回消息
	 * 
	 * @param res
	 *            SDK请求网络后的返回消息
	 * @param bil
	 *            支付详细信息
	 * @return 返回消息中的 status 值，失败时返回 -1
	 */
	public int doLogic(ResponseData res, Billing bil) throws PayException {
		int ret = -1;
		if (res == null || bil == null) {
			return ret;
		}
		// A non-OK response is reported as REQUEST_ERROR and returns -1 without parsing the
		// content.
		if (res.getCode() != ResultCode.RESPONSE_OK) {
			BlueManager.mExecuteCallback.sendResult(14,
					ResultCode.REQUEST_ERROR,0, bil);
			return ret;
		}
		String content = res.getContent();
		Logger.log(content);
		int lCode = -1;
		try {
			ResponseParser.ParsedResponse pd = ResponseParser.parse(content);
			try {
				// A missing or unreadable status is reported as PARSE_ERROR, with the raw content
				// kept in bil.desc.
				lCode = pd.getInt("status");
			} catch (PayException e) {
				bil.desc = content;
				BlueManager.mExecuteCallback.sendResult(
						14, ResultCode.PARSE_ERROR,0, bil);
				return ret; 
			}
			try{
				// price is optional: when present it updates bil, otherwise the bill keeps its
				// price.
				bil.setPrice(pd.getInt("price"));
			}catch(PayException e){
				// 没有 price 字段时忽略
			}
			// Pending and success statuses return without a callback; any other status is reported
			// with its own code and still returned, so a failure status reaches the caller rather
			// than -1.
			if (lCode != ResultCode.STATUS_PENDING
					&& lCode != ResultCode.STATUS_SUCCESS) {
				BlueManager.mExecuteCallback.sendResult(
						14, lCode,0, bil);
			}
			ret = lCode;

		} catch (PayException e) {
			// A failure to parse the content at all lands here, with the exception message kept in
			// bil.desc.
			bil.desc = e.getMessage();
			BlueManager.mExecuteCallback.sendResult(14,
					ResultCode.PARSE_ERROR,0, bil);
			ret = -1;
		}
		return ret;
	}
}
