/*
 * Carries what the refund helpers read: the bill number becomes the refund number sent to either
 * gateway. The finance-pay refund also sends the store and the original order number.
 */
package kd.occ.ocbase.common.pay.config;

import java.util.Date;

/**
 * @Descriptoin 退款请求信息
 */
public class RefundInfo {
    private String billNo;//退款单号
    private Date operaTime;//操作时间
    private long storeId;//门店
    private String outTradeNo;//原支付外部订单号

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setOperaTime(Date operaTime) {
        this.operaTime = operaTime;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
