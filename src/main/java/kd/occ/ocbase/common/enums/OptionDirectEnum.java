/*
 * Flow direction, stored as its string value in ticket action flows; only the forward value "1"
 * exists.
 */
package kd.occ.ocbase.common.enums;

/**
 * @Descriptoin 礼券流转方向
 */
public enum OptionDirectEnum {
    OPTIONDIRECT_RIGHT("1");//正向

    private final String value;

    OptionDirectEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
