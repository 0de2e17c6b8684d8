/*
 * Runs after the ticket-receive audit transaction. It collects the audited bill ids and the ticket
 * ids from their entry rows into lists, so duplicates stay. If no ticket ids were found it does
 * nothing. Otherwise, in one ticket-info transaction, it updates ticket info for the receive bills
 * and then records a ticket coupon flow for the ticket ids.
 */
package kd.occ.ocgcm.opplugin.ticketreceive;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.enums.TicketFlowOperTypeEnum;
import kd.occ.ocbase.common.pojo.TicketFlowParamVO;
import kd.occ.ocdbd.business.helper.TicketActionFlowHelper;
import kd.occ.ocdbd.business.helper.ticket.TicketsInfoHelper;

public class TicketReceiveAuditOp  extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // ticketsid is loaded because each entry row's referenced ticket id is read in
        // endOperationTransaction.
        e.getFieldKeys().add("entryentity");
        e.getFieldKeys().add("ticketsid");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[]  bills = e.getDataEntities();
        int size = bills.length;
        // Lists keep every id, so a ticket appearing in two rows is passed twice.
        List<Long> ticketReceiveBillIds = new ArrayList<>(size);
        List<Long> ticketInfoBaseDataIds = new ArrayList<>(size);
        for (DynamicObject bill : bills) {
            ticketReceiveBillIds.add(bill.getLong("id"));
            DynamicObjectCollection ticketInfoEntryDynColl = bill.getDynamicObjectCollection("entryentity");
            // Bills with empty or missing entry collections still add their id to
            // ticketReceiveBillIds.
            if (CollectionUtils.isEmpty(ticketInfoEntryDynColl)){
                continue;
            }
            for (DynamicObject ticketInfoEntryDyn : ticketInfoEntryDynColl) {
                ticketInfoBaseDataIds.add(getBaseDataLongPkId(ticketInfoEntryDyn,"ticketsid"));
            }
        }
        // If no ticket ids were collected across all bills, even the bill-level ticket-info update
        // is skipped.
        if(ticketInfoBaseDataIds.size() == 0)
            return;
        try (TXHandle tx = TX.required("ocdbd_ticketinfo")) {
            try {
                //更新赠券信息
                TicketsInfoHelper.updateTicketsInfo(ticketReceiveBillIds,"ocgcm_ticketsreceive",null);
                TicketFlowParamVO ticketFlowParamVO = new TicketFlowParamVO();
                ticketFlowParamVO.setBillIdList(ticketInfoBaseDataIds);
                // Only the operation type and form id are set here; no option direction is given.
                ticketFlowParamVO.setOperType(TicketFlowOperTypeEnum.TICKET_COUPON);
                ticketFlowParamVO.setBillFormId("ocgcm_ticketsreceive");
                TicketActionFlowHelper.saveTicketActionFLow(ticketFlowParamVO);
            } catch (Exception exec) {
                // Any exception marks the transaction for rollback and is rethrown as a
                // KDBizException carrying only the message.
                tx.markRollback();
                throw new KDBizException(exec.getMessage());
            }
        }
    }

    /**
     * Reads the referenced record's key from the "<fieldKey>_id" property; for "ticketsid" that is
     * ticketsid_id.
     */
    protected long getBaseDataLongPkId(DynamicObject billDynObj, String fieldKey) {
        return billDynObj.getLong(fieldKey + "_id");
    }
}
