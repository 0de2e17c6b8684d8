/*
 * Groups the inputs for writing ticket action flows: one flow per id in the list, each with the
 * same operation type, direction and source form. The list and the operation type must be set
 * before saving, since both are dereferenced. The direction may stay null, and is then saved as
 * null.
 */
package kd.occ.ocbase.common.pojo;

import java.util.List;

import kd.occ.ocbase.common.enums.OptionDirectEnum;
import kd.occ.ocbase.common.enums.TicketFlowOperTypeEnum;

/**
 * @Descriptoin 礼券流转记录参数
 */
public class TicketFlowParamVO {
    private List<Long> billIdList;//礼券 id
    private OptionDirectEnum option;//方向
    private TicketFlowOperTypeEnum operType;//操作类型
    private String billFormId;//来源单据

    public List<Long> getBillIdList() {
        return billIdList;
    }

    public void setBillIdList(List<Long> billIdList) {
        this.billIdList = billIdList;
    }

    public OptionDirectEnum getOption() {
        return option;
    }

    public void setOption(OptionDirectEnum option) {
        this.option = option;
    }

    public TicketFlowOperTypeEnum getOperType() {
        return operType;
    }

    public void setOperType(TicketFlowOperTypeEnum operType) {
        this.operType = operType;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
