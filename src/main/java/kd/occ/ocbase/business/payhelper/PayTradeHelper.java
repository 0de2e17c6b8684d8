/*
 * Looks up which online payment mode a store has enabled and sends WeChat refund requests, through
 * one shared HTTP client that the finance-pay helper also uses via post. The store lookup turns
 * the first checked payment row into the numeric key that PaymentModeEnum assigns to its code.
 * post is the only method here that talks HTTP: it sends a JSON body and parses the JSON body of
 * the answer, leaving each caller to decide success.
 */
package kd.occ.ocbase.business.payhelper;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.enums.PaymentModeEnum;
import kd.occ.ocbase.common.pay.config.RefundInfo;
import kd.occ.ocbase.common.pay.config.RefundResult;
import kd.occ.ocbase.common.pay.config.TradeStatus;

/**
 * @Descriptoin 线上支付：门店支付方式与微信退款
 */
public class PayTradeHelper {
    /** 微信支付网关地址的配置项 */
    public static final String WECHAT_URL_SETTING = "ocbase.pay.wechat.url";
    /**
     * Created once and reused by every post call from both helpers.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();

    /**
     * 门店(ocdbd_store)勾选了'适用线上支付'的支付方式主键，没有时为 0
     */
    public static long getOlStorePayWay(long storeId) {
        DynamicObject store = BusinessDataServiceHelper.loadSingle(storeId, "ocdbd_store");
        if (store != null) {
            // Rows are checked in order and the first one flagged online decides the result; for
            // example, a first flagged row with an unknown code returns 0 even if a later flagged
            // row is WeChat.
            for (DynamicObject payMode : store.getDynamicObjectCollection("paymodeentry")) {
                // Boolean.TRUE.equals treats a missing or null flag as not checked.
                if (Boolean.TRUE.equals(payMode.get("isonlinepay"))) {
                    return PaymentModeEnum.getKey(payMode.getString("paymode"));
                }
            }
        }
        return 0L;
    }

    /**
     * 向微信支付网关申请退还订单 outOrderNo 的 amount，退款单号为单据编号
     */
    public static RefundResult getRefundData(RefundInfo refundInfo, long payWay, String tradeReferenceNo, String outOrderNo, BigDecimal amount) {
        JSONObject request = new JSONObject();
        request.put("out_trade_no", outOrderNo);
        request.put("transaction_id", tradeReferenceNo);
        request.put("out_refund_no", refundInfo.getBillNo());
        request.put("refund_fee", amount);
        try {
            JSONObject response = post(System.getProperty(WECHAT_URL_SETTING) + "/refund", request);
            // Only return_code decides success; the whole answer is kept in both cases, so callers
            // can read its other fields.
            if ("SUCCESS".equals(response.getString("return_code"))) {
                return new RefundResult(TradeStatus.SUCCESS, null, response);
            }
            return new RefundResult(TradeStatus.FAIL, response.getString("return_msg"), response);
        } catch (Exception ex) {
            return new RefundResult(TradeStatus.FAIL, ex.toString(), null);
        }
    }

    /**
     * 以 JSON 向支付网关发送请求，返回其 JSON 应答
     */
    static JSONObject post(String url, JSONObject request) throws Exception {
        // A request that gets no answer within 10 seconds makes send throw a timeout exception,
        // which callers catch.
        HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(request.toJSONString())).build();
        // The HTTP status code is not inspected; a body that is not JSON makes parseObject throw,
        // and callers catch that too.
        HttpResponse<String> response = HTTP_CLIENT.send(httpRequest, HttpResponse.BodyHandlers.ofString());
        return JSON.parseObject(response.body());
    }
}
