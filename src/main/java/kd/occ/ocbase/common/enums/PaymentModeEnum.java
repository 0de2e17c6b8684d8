/*
 * Maps a payment mode's code to the numeric key that payment flows store as payway.
 */
package kd.occ.ocbase.common.enums;

/**
 * @Descriptoin 支付方式：编码与其主键
 */
public enum PaymentModeEnum {
    WECHATPAYMENT("wechatpayment", 1001L),//微信支付
    KINGDEEFINANCEPAY("kingdeefinancepay", 1002L);//金蝶金融支付

    private final String number;
    private final long key;

    PaymentModeEnum(String number, long key) {
        this.number = number;
        this.key = key;
    }

    /**
     * 按编码取主键，未知编码为 0
     */
    public static long getKey(String number) {
        // Linear search over the two constants; a null or unknown code falls through to 0 without
        // throwing.
        for (PaymentModeEnum mode : values()) {
            if (mode.number.equals(number)) {
                return mode.key;
            }
        }
        return 0L;
    }
}
