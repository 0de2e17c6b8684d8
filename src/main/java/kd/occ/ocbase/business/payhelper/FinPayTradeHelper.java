/*
 * Sends refund and result-query requests to the finance-pay gateway, reading the gateway's base
 * address from a system property on every call. Both public methods build a JSON body and pass it
 * to PayTradeHelper.post with "/refund" or "/query" appended to that address. Both turn any
 * exception into a returned value instead of throwing. The query method repeats the same request
 * while the answer's bizCode reports processing.
 */
package kd.occ.ocbase.business.payhelper;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSONObject;

import kd.occ.ocbase.common.pay.config.RefundInfo;
import kd.occ.ocbase.common.pay.config.RefundResult;
import kd.occ.ocbase.common.pay.config.TradeStatus;
import kd.occ.ocbase.common.pay.finpay.util.ResponseEnum;

/**
 * @Descriptoin 金蝶金融支付：退款与结果查询
 */
public class FinPayTradeHelper {
    /** 金融支付网关地址的配置项 */
    public static final String FINPAY_URL_SETTING = "ocbase.pay.finpay.url";
    /**
     * Counted from 1, so the fifth answer is returned even if it still reports processing; with
     * four pauses of 300 ms, a query spends 1.2 s sleeping in the worst case.
     */
    private static final int QUERY_TIMES = 5;//最多查询次数
    private static final long QUERY_PAUSE_MILLIS = 300L;//两次查询的间隔

    /**
     * 申请退还订单 outTradeNo 的 amount；网关有应答即为 SUCCESS，应答的 bizCode 说明受理结果
     */
    public static RefundResult kingDeeRefund(RefundInfo refundInfo, BigDecimal amount) {
        JSONObject request = new JSONObject();
        request.put("outNo", refundInfo.getBillNo());
        request.put("oriOutNo", refundInfo.getOutTradeNo());
        request.put("amount", amount);
        request.put("storeId", refundInfo.getStoreId());
        // Any answer, whatever its bizCode, is wrapped as SUCCESS; an exception from building,
        // sending or parsing yields FAIL with the exception text and no response.
        try {
            return new RefundResult(TradeStatus.SUCCESS, null, PayTradeHelper.post(url() + "/refund", request));
        } catch (Exception ex) {
            return new RefundResult(TradeStatus.FAIL, ex.toString(), null);
        }
    }

    /**
     * 查询请求 bizNo 的结果，处理中时稍后再查，最多 QUERY_TIMES 次，返回最后一次应答
     */
    public static JSONObject loopQueryResult(String bizNo, String bizType, long storeId) {
        JSONObject request = new JSONObject();
        request.put("bizNo", bizNo);
        request.put("bizType", bizType);
        request.put("storeId", storeId);
        try {
            for (int i = 1; ; i++) {
                JSONObject answer = PayTradeHelper.post(url() + "/query", request);
                // Stops at the first answer whose bizCode is not PROCESSING, including an answer
                // with no bizCode at all.
                if (i == QUERY_TIMES || !ResponseEnum.TRADE_PROCESSING.getCode().equals(answer.getString("bizCode"))) {
                    return answer;
                }
                Thread.sleep(QUERY_PAUSE_MILLIS);
            }
        } catch (Exception ex) {
            // A failure, including an interrupted sleep, returns an object holding only bizMsg, so
            // callers see no bizCode.
            JSONObject answer = new JSONObject();
            answer.put("bizMsg", ex.toString());
            return answer;
        }
    }

    private static String url() {
        return System.getProperty(FINPAY_URL_SETTING);
    }
}
