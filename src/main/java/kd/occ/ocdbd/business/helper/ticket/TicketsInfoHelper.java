/*
 * Sets the status of every ticket referenced by the entry rows of the given bills. The bill's form
 * id chooses both the status and the row field that holds the ticket. All bills are loaded first
 * and their tickets gathered by primary key, then everything is written in a single update call.
 */
package kd.occ.ocdbd.business.helper.ticket;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.enums.TicketStatusEnum;

/**
 * @Descriptoin 礼券资料状态更新
 */
public class TicketsInfoHelper {

    /**
     * 按单据修改其分录礼券资料(ocdbd_ticketinfo)的状态：发行单为已发售，领取单为已领取，回收单为已回收
     */
    public static void updateTicketsInfo(List<Long> billIds, String billFormId, Object extParam) {
        TicketStatusEnum status;
        String ticketField = "ticketid";
        // A null form id throws NullPointerException in the switch; an unknown one returns before
        // anything is loaded.
        switch (billFormId) {
        case "ocgcm_ticketspublish":
            status = TicketStatusEnum.SOLD;
            break;
        case "ocgcm_ticketsreceive":
            status = TicketStatusEnum.RECEIVED;
            ticketField = "ticketsid";
            break;
        case "ocgcm_ticketsreturn":
            status = TicketStatusEnum.RECOVERED;
            break;
        default:
            return;
        }
        // 同一礼券只保存一次
        Map<Object, DynamicObject> tickets = new LinkedHashMap<>();
        // Example: rows [a, a] and [a, b] across two bills leave two entries, a and b; the later
        // loaded copy of a replaces the earlier one, and both carry the same status.
        for (Long billId : billIds) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, billFormId);
            for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
                DynamicObject ticket = row.getDynamicObject(ticketField);
                if (ticket != null) {
                    ticket.set("ticketstatus", status.getName());
                    tickets.put(ticket.getPkValue(), ticket);
                }
            }
        }
        if (!tickets.isEmpty()) {
            SaveServiceHelper.update(tickets.values().toArray(new DynamicObject[0]));
        }
    }
}
