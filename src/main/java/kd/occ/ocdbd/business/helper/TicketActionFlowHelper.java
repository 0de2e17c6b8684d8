/*
 * Saves ticket action flows, one record per ticket id and one save call per record, stamping each
 * with the current server time.
 */
package kd.occ.ocdbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.pojo.TicketFlowParamVO;

/**
 * @Descriptoin 礼券流转记录
 */
public class TicketActionFlowHelper {

    /**
     * 为 billIdList 中每张礼券保存一条流转记录(ocdbd_ticketactionflow)
     */
    public static void saveTicketActionFLow(TicketFlowParamVO ticketFlowParamVO) {
        // Duplicate ids are not merged, so a ticket listed twice gets two flows.
        for (Long ticketId : ticketFlowParamVO.getBillIdList()) {
            DynamicObject flow = BusinessDataServiceHelper.newDynamicObject("ocdbd_ticketactionflow");
            flow.set("ticketid", ticketId);//礼券
            // Throws NullPointerException if the operation type was never set.
            flow.set("opertype", ticketFlowParamVO.getOperType().getValue());//操作类型
            // 未设方向时为空
            flow.set("optiondirect", ticketFlowParamVO.getOption() == null ? null : ticketFlowParamVO.getOption().getValue());
            flow.set("billformid", ticketFlowParamVO.getBillFormId());//来源单据
            flow.set("opertime", TimeServiceHelper.now());//操作时间
            SaveServiceHelper.save(flow);
        }
    }
}
