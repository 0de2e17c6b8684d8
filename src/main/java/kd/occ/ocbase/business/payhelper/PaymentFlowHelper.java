/*
 * Writes one payment flow record per call, taking the trade time from the server clock at save
 * time. Nothing checks for an existing flow for the same bill, so each call adds a new record.
 */
package kd.occ.ocbase.business.payhelper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Descriptoin 支付流水
 */
public class PaymentFlowHelper {

    /**
     * 保存一条支付流水(ocbase_paymentflow)
     */
    public static void afterPayTicketSuccess(long billId, BigDecimal amount, String outOrderNo, String tradeReferenceNo, long storeId, long payWay) {
        DynamicObject flow = BusinessDataServiceHelper.newDynamicObject("ocbase_paymentflow");
        flow.set("billid", billId);//单据
        flow.set("amount", amount);//金额
        flow.set("outorderno", outOrderNo);//外部订单号
        flow.set("tradereference", tradeReferenceNo);//交易单号
        flow.set("storeid", storeId);//门店
        flow.set("payway", payWay);//支付方式
        // Taken here rather than passed in, so it records when the flow was saved.
        flow.set("paytime", TimeServiceHelper.now());//交易时间
        SaveServiceHelper.save(flow);
    }
}
