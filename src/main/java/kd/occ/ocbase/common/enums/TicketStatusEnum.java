package kd.occ.ocbase.common.enums;

/**
 * @Descriptoin 礼券状态，name 为礼券资料 ticketstatus 中存放的值
 */
public enum TicketStatusEnum {
    SOLD("B"),//已发售
    RECEIVED("C"),//已领取
    CHECKED("D"),//已核销
    RECOVERED("E");//已回收

    private final String name;

    TicketStatusEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
