/*
 * Two-valued outcome recorded in RefundResult for every refund attempt.
 */
package kd.occ.ocbase.common.pay.config;

/**
 * @Descriptoin 交易状态
 */
public enum TradeStatus {
    SUCCESS, FAIL
}
