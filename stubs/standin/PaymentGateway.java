// Stand-in for the payment gateways (a WeChat-style one and a finance-pay-style one), serving on
// 127.0.0.1 for the example and the tests, see README.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.occ.ocbase.business.payhelper.FinPayTradeHelper;
import kd.occ.ocbase.business.payhelper.PayTradeHelper;

/**
 * Knows the orders that were paid and refunds them: a refund of a known order within what is left
 * unrefunded is accepted, anything else is refused with a reason. The WeChat-style refund answers
 * at once, with the order's transaction id ("WX-" and the order number); the finance-pay-style
 * one answers processing with a request number, whose query then answers success.
 */
public class PaymentGateway implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, BigDecimal> unrefunded = new HashMap<>();
    private final Map<String, String> thirdNoByBizNo = new HashMap<>();
    private int lastNo;

    /** Starts at a free port with the paid orders (number and amount) and points the settings at it. */
    public PaymentGateway(Map<String, BigDecimal> paidOrders) throws IOException {
        unrefunded.putAll(paidOrders);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wechat/refund", exchange -> answer(exchange, this::weChatRefund));
        server.createContext("/finpay/refund", exchange -> answer(exchange, this::finPayRefund));
        server.createContext("/finpay/query", exchange -> answer(exchange, this::finPayQuery));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PayTradeHelper.WECHAT_URL_SETTING, base + "/wechat");
        System.setProperty(FinPayTradeHelper.FINPAY_URL_SETTING, base + "/finpay");
    }

    private synchronized JSONObject weChatRefund(JSONObject request) {
        String order = request.getString("out_trade_no");
        String refusal = take(order, request.getBigDecimal("refund_fee"));
        JSONObject answer = new JSONObject();
        answer.put("return_code", refusal == null ? "SUCCESS" : "FAIL");
        answer.put("return_msg", refusal);
        answer.put("transaction_id", refusal == null ? "WX-" + order : null);
        return answer;
    }

    private synchronized JSONObject finPayRefund(JSONObject request) {
        String refusal = take(request.getString("oriOutNo"), request.getBigDecimal("amount"));
        JSONObject answer = new JSONObject();
        answer.put("outNo", request.getString("outNo"));
        if (refusal == null) {
            String bizNo = "BIZ" + ++lastNo;
            thirdNoByBizNo.put(bizNo, "RF" + ++lastNo);
            answer.put("bizCode", "PROCESSING");
            answer.put("bizNo", bizNo);
        } else {
            answer.put("bizCode", "FAIL");
            answer.put("bizMsg", refusal);
        }
        return answer;
    }

    private synchronized JSONObject finPayQuery(JSONObject request) {
        String thirdNo = thirdNoByBizNo.get(request.getString("bizNo"));
        JSONObject answer = new JSONObject();
        answer.put("bizCode", thirdNo == null ? "FAIL" : "SUCCESS");
        answer.put("bizMsg", thirdNo == null ? "no such request" : null);
        answer.put("thirdNo", thirdNo);
        return answer;
    }

    /** Takes the amount off what is left of the order; gives the reason of a refusal, or null. */
    private String take(String order, BigDecimal amount) {
        BigDecimal left = unrefunded.get(order);
        if (left == null) {
            return "unknown order " + order;
        }
        if (amount.compareTo(left) > 0) {
            return "refund " + amount + " exceeds the " + left + " left of order " + order;
        }
        unrefunded.put(order, left.subtract(amount));
        return null;
    }

    private static void answer(HttpExchange exchange, UnaryOperator<JSONObject> handler) throws IOException {
        JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body = handler.apply(request).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
