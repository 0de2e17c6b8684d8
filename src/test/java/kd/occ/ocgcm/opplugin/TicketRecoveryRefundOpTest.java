/*
 * Runs the recovery refund operation against a local payment gateway, started once for the class.
 * It checks the stored effects both of a successful refund and of refusals. assertRefunds holds
 * the success checks shared by the WeChat and finance-pay cases: the bill, its refund row, the
 * publish bill found by number, and the single payment flow written after the snapshot. The last
 * test refunds six bills in one run and expects each failure to be reported without stopping the
 * rest.
 */
package kd.occ.ocgcm.opplugin;

import static kd.occ.ocgcm.opplugin.Fixtures.messages;
import static kd.occ.ocgcm.opplugin.Fixtures.reload;
import static kd.occ.ocgcm.opplugin.Fixtures.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Example.ids;
import static standin.Example.row;
import static standin.Example.rows;
import static standin.Example.saved;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.business.payhelper.FinPayTradeHelper;
import kd.occ.ocbase.common.enums.PaymentModeEnum;
import kd.occ.ocgcm.opplugin.ticketrecovery.TicketRecoveryRefundOp;
import standin.DataStore;
import standin.OperationRunner;
import standin.PaymentGateway;

class TicketRecoveryRefundOpTest {
    /**
     * Used as both the bill amount and the refund row amount, so every refunded amount field is
     * expected to equal 30.
     */
    private static final BigDecimal AMOUNT = new BigDecimal("30");
    private static PaymentGateway gateway;

    @BeforeAll
    static void startGateway() throws IOException {
        // The gateway is given only these three orders, each of 100; ORD-X, used below, is not
        // among them.
        gateway = new PaymentGateway(Map.of("ORD-W", new BigDecimal("100"), "ORD-F", new BigDecimal("100"), "ORD-G", new BigDecimal("100")));
    }

    @AfterAll
    static void stopGateway() {
        gateway.close();
    }

    private static DynamicObject store(String payMode, boolean online) {
        // A store with one payment mode row whose online flag is set as given.
        return saved("ocdbd_store", "paymodeentry", rows(row("paymode", payMode, "isonlinepay", online)));
    }

    private static DynamicObject recovery(String billNo, String publishBillNo, DynamicObject store, String outOrderNo) {
        // publishbillno links the bill to its publish bill by number, and branchid links it to the
        // store whose flagged payment mode decides which gateway is used.
        return saved("ocgcm_ticketsreturn", "billno", billNo, "publishbillno", publishBillNo, "branchid", store, "amount", AMOUNT,
                "ticrreturnentry", rows(row("outorderno", outOrderNo, "retamount", AMOUNT)));
    }

    /** Refunds the bill alone and checks it, its publish bill and the one payment flow. */
    private static void assertRefunds(DynamicObject bill, DynamicObject publish, String tradeReference, String payMode) {
        Object before = DataStore.snapshot();
        OperationResult result = OperationRunner.run(new TicketRecoveryRefundOp(), "ocgcm_ticketsreturn", ids(bill));
        assertEquals(List.of(), messages(result));
        DynamicObject refunded = reload(bill);
        // The expected state after a refund is sale status "S", a refund time and the current user
        // as refundor.
        assertEquals("S", refunded.getString("salestatus"));
        assertNotNull(refunded.get("refundtime"));
        assertEquals(UserServiceHelper.getCurrentUserId(), refunded.getLong("refundor_id"));
        assertEquals(AMOUNT, refunded.getBigDecimal("realretamount"));
        DynamicObject refundRow = refunded.getDynamicObjectCollection("ticrreturnentry").get(0);
        assertEquals(tradeReference, refundRow.getString("tradereference"));
        assertNotNull(refundRow.get("paytime"));
        assertEquals(List.of(AMOUNT, AMOUNT), List.of(refundRow.getBigDecimal("retamount"), refundRow.getBigDecimal("localcrypayamount")));
        // The publish bill's isrefund flag becomes "1", so the refund reaches back to the bill
        // named by publishbillno.
        assertEquals("1", reload(publish).getString("isrefund"));
        List<DynamicObject> flows = written(before, "ocbase_paymentflow");
        assertEquals(1, flows.size());
        // payway is the numeric key of the store's mode: 1001 for wechatpayment and 1002 for
        // kingdeefinancepay.
        assertEquals(List.of(bill.getPkValue(), tradeReference, PaymentModeEnum.getKey(payMode)),
                List.of(flows.get(0).get("billid"), flows.get(0).get("tradereference"), flows.get(0).get("payway")));
    }

    @Test
    void weChatRefundMarksTheBillRefunded() {
        DynamicObject publish = saved("ocgcm_ticketspublish", "billno", "FX-W");
        // The gateway's trade number for ORD-W is expected on the refund row and in the payment
        // flow.
        assertRefunds(recovery("HS-W", "FX-W", store("wechatpayment", true), "ORD-W"), publish, "WX-ORD-W", "wechatpayment");
    }

    @Test
    void financePayRefundMarksTheBillRefundedOnceTheQueryAnswersSuccess() {
        DynamicObject publish = saved("ocgcm_ticketspublish", "billno", "FX-F");
        // The processing answer holds no trade number, so the request's outNo, the bill number, stands for it.
        assertRefunds(recovery("HS-F", "FX-F", store("kingdeefinancepay", true), "ORD-F"), publish, "HS-F", "kingdeefinancepay");
    }

    @Test
    void refundWarnsLeavesTheBillUnchangedAndGoesOnWithTheNext() throws IOException {
        DynamicObject publish = saved("ocgcm_ticketspublish", "billno", "FX-G");
        DynamicObject weChat = store("wechatpayment", true);
        // Six bills run together, one for each failure kind plus a good one last; the failing
        // bills sit at positions 1 to 5, and each message names that position.
        DynamicObject noRefundRows = saved("ocgcm_ticketsreturn", "billno", "HS-G1", "publishbillno", "FX-G", "branchid", weChat, "amount", AMOUNT);
        DynamicObject noOrder = recovery("HS-G2", "FX-G", weChat, "");
        DynamicObject unknownOrder = recovery("HS-G3", "FX-G", weChat, "ORD-X");
        DynamicObject noOnlinePay = recovery("HS-G4", "FX-G", store("wechatpayment", false), "ORD-G");
        DynamicObject financePayDown = recovery("HS-G5", "FX-G", store("kingdeefinancepay", true), "ORD-G");
        DynamicObject good = recovery("HS-G6", "FX-G", weChat, "ORD-G");
        Object before = DataStore.snapshot();
        // The finance-pay gateway is pointed at a port that nothing listens on, so its refund call fails.
        String finPayUrl = System.getProperty(FinPayTradeHelper.FINPAY_URL_SETTING);
        // Binding port 0 picks a free local port, and closing the socket at the end of the try
        // block leaves nothing listening there.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(FinPayTradeHelper.FINPAY_URL_SETTING, "http://127.0.0.1:" + closed.getLocalPort() + "/finpay");
        }
        OperationResult result;
        try {
            result = OperationRunner.run(new TicketRecoveryRefundOp(), "ocgcm_ticketsreturn",
                    ids(noRefundRows, noOrder, unknownOrder, noOnlinePay, financePayDown, good));
        } finally {
            // Restored in finally so later tests reach the gateway again even if the run throws.
            System.setProperty(FinPayTradeHelper.FINPAY_URL_SETTING, finPayUrl);
        }
        // Warnings do not make the operation fail as a whole.
        assertTrue(result.isSuccess());
        List<String> messages = messages(result);
        assertEquals(List.of(noRefundRows.getPkValue() + " 第1行退款失败, 退款明细为空，请检查",
                noOrder.getPkValue() + " 第2行退款失败, 退款明细外部订单号为空，请检查",
                unknownOrder.getPkValue() + " 第3行退款失败, 原因:unknown order ORD-X",
                noOnlinePay.getPkValue() + " 第4行退款失败, 线上支付当前仅支持微信支付或金蝶金融支付，且需勾选'适用线上支付'，请前往后台配置。"), messages.subList(0, 4));
        // The fifth message holds exception text that varies, so only its prefix is checked; the
        // good sixth bill adds no message.
        assertEquals(5, messages.size());
        assertTrue(messages.get(4).startsWith(financePayDown.getPkValue() + " 第5行退款失败, 原因:java.net.ConnectException"), messages.get(4));
        // Failed bills keep a null sale status; only the good bill is marked "S" and gets a
        // payment flow.
        for (DynamicObject unchanged : List.of(noRefundRows, noOrder, unknownOrder, noOnlinePay, financePayDown)) {
            assertNull(reload(unchanged).get("salestatus"));
        }
        assertEquals("S", reload(good).getString("salestatus"));
        assertEquals(List.of(good.getPkValue()), written(before, "ocbase_paymentflow").stream().map(flow -> flow.get("billid")).toList());
        // All six bills point at FX-G, so the good bill alone is enough to set its isrefund flag.
        assertEquals("1", reload(publish).getString("isrefund"));
    }
}
