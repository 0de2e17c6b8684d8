/*
 * Immutable outcome of one refund call. After an exception, the response is null and the message
 * holds the exception text; a gateway answer is kept whether the status is SUCCESS or FAIL.
 */
package kd.occ.ocbase.common.pay.config;

import com.alibaba.fastjson.JSONObject;

/**
 * @Descriptoin 退款结果
 */
public class RefundResult {
    private final TradeStatus tradeStatus;
    private final String errorMessage;
    private final JSONObject refundResponse;//支付网关的应答

    public RefundResult(TradeStatus tradeStatus, String errorMessage, JSONObject refundResponse) {
        this.tradeStatus = tradeStatus;
        this.errorMessage = errorMessage;
        this.refundResponse = refundResponse;
    }

    public TradeStatus getTradeStatus() {
        return tradeStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject getRefundResponse() {
        return refundResponse;
    }
}
