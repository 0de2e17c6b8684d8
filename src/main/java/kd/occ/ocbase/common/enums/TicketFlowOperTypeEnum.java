/*
 * Operation type of a ticket action flow, saved as its string value: "1" for sale, "2" for
 * receipt, "3" for recovery.
 */
package kd.occ.ocbase.common.enums;

/**
 * @Descriptoin 礼券流转操作类型
 */
public enum TicketFlowOperTypeEnum {
    TICKET_SEND("1"),//发售
    TICKET_COUPON("2"),//领取
    TICKET_RECOVERY("3");//回收

    private final String value;

    TicketFlowOperTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
