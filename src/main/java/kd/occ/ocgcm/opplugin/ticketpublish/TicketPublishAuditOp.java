/*
 * Runs after the ticket-publish audit transaction. It gathers the audited bill ids and the ticket
 * ids from their entry rows into sets, so duplicates collapse. In one ticket-info transaction it
 * first updates ticket info for the audited publish bills, then records a ticket send flow for the
 * collected ticket ids. An OperationException from either step marks that transaction for rollback
 * and is rethrown.
 */
package kd.occ.ocgcm.opplugin.ticketpublish;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.OperationException;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.occ.ocbase.common.enums.OptionDirectEnum;
import kd.occ.ocbase.common.enums.TicketFlowOperTypeEnum;
import kd.occ.ocbase.common.pojo.TicketFlowParamVO;
import kd.occ.ocdbd.business.helper.TicketActionFlowHelper;
import kd.occ.ocdbd.business.helper.ticket.TicketsInfoHelper;

/**
 * @Descriptoin 赠券信息审核
 */
public class TicketPublishAuditOp extends AbstractOperationServicePlugIn {

    /**
     * 属性填充事件
     * @param e
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These fields are loaded so the bill data is present when the audit runs;
        // endOperationTransaction reads the entry rows and their ticketid_id.
        e.getFieldKeys().add("entryentity");
        e.getFieldKeys().add("paymodeentry");
        e.getFieldKeys().add("realsaleamount");
        e.getFieldKeys().add("realamount");
        e.getFieldKeys().add("payamount");
        e.getFieldKeys().add("ticketid");
        e.getFieldKeys().add("amount");//金额
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] bills = e.getDataEntities();
        int size = bills.length;
        // Bill ids and ticket ids are kept in sets, so a ticket listed twice, or in two bills, is
        // passed on only once.
        Set<Long> billIds = new HashSet<>(size);
        //礼券 id
        Set<Long> billTicketsIds = new HashSet<>(16);
        for (DynamicObject bill : bills) {
            billIds.add((Long) bill.getPkValue());
            DynamicObjectCollection dynColl = bill.getDynamicObjectCollection("entryentity");
            // A bill without entry rows still adds its id to billIds, but contributes no ticket
            // ids.
            if (dynColl == null || dynColl.size() < 1){
                continue;
            }
            for (DynamicObject ticket : dynColl) {
                // ticketid_id is the primary key of the ticket referenced by the entry row, read
                // as a long.
                billTicketsIds.add(ticket.getLong("ticketid_id"));
            }
        }
        // TX.required joins a running transaction or starts one, so the update and the flow record
        // commit or roll back together.
        try (TXHandle tx = TX.required("ocdbd_ticketinfo")) {
            try {
                //修改赠券信息的状态
                TicketsInfoHelper.updateTicketsInfo(new ArrayList<>(billIds),"ocgcm_ticketspublish",null);
                TicketFlowParamVO ticketFlowParamVO = new TicketFlowParamVO();
                ticketFlowParamVO.setBillIdList(new ArrayList<>(billTicketsIds));
                // The flow is recorded in the right direction with the send operation type, tagged
                // with the publish form id.
                ticketFlowParamVO.setOption(OptionDirectEnum.OPTIONDIRECT_RIGHT);
                ticketFlowParamVO.setOperType(TicketFlowOperTypeEnum.TICKET_SEND);
                ticketFlowParamVO.setBillFormId("ocgcm_ticketspublish");
                TicketActionFlowHelper.saveTicketActionFLow(ticketFlowParamVO);
            }catch (OperationException exec){
                // Marking rollback before rethrowing undoes the ticket-info update if saving the
                // flow fails.
                tx.markRollback();
                throw exec;
            }
        }
    }

}
