/*
 * bizCode values of finance-pay answers; the query loop keeps polling while the answer's bizCode
 * equals PROCESSING.
 */
package kd.occ.ocbase.common.pay.finpay.util;

/**
 * @Descriptoin 金融支付应答码(bizCode)
 */
public enum ResponseEnum {
    TRADE_SUCCESS("SUCCESS"),//交易成功
    TRADE_PROCESSING("PROCESSING");//处理中

    private final String code;

    ResponseEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
