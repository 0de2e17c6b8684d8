/*
 * Runs the audit operations of publish, receive and recovery bills, the validity change audit and
 * the recovery submit against saved records, then reloads those records to check stored values.
 * Status checks read the reloaded record. Flow checks compare sorted strings built from the action
 * flows written after a DataStore snapshot, so the order in which flows were saved does not
 * matter. The expected strings come from flow, which formats its inputs the same way flows formats
 * the saved fields.
 */
package kd.occ.ocgcm.opplugin;

import static kd.occ.ocgcm.opplugin.Fixtures.messages;
import static kd.occ.ocgcm.opplugin.Fixtures.reload;
import static kd.occ.ocgcm.opplugin.Fixtures.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Example.ids;
import static standin.Example.row;
import static standin.Example.rows;
import static standin.Example.saved;

import java.sql.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.occ.ocbase.common.enums.OptionDirectEnum;
import kd.occ.ocbase.common.enums.TicketFlowOperTypeEnum;
import kd.occ.ocbase.common.enums.TicketStatusEnum;
import kd.occ.ocgcm.opplugin.ticketpublish.TicketPublishAuditOp;
import kd.occ.ocgcm.opplugin.ticketreceive.TicketReceiveAuditOp;
import kd.occ.ocgcm.opplugin.ticketrecovery.TicketRecoveryAuditOp;
import kd.occ.ocgcm.opplugin.ticketrecovery.TicketRecoverySubmitOp;
import kd.occ.ocgcm.opplugin.validitychallenge.ValidityChallengeAuditOp;
import standin.DataStore;
import standin.OperationRunner;

class TicketAuditTest {

    private static DynamicObject ticket(TicketStatusEnum status) {
        // A null status stores a null ticketstatus, giving a ticket with no status yet.
        return saved("ocdbd_ticketinfo", "ticketstatus", status == null ? null : status.getName());
    }

    private static String status(DynamicObject ticket) {
        return reload(ticket).getString("ticketstatus");
    }

    /** The ticket action flows written since the snapshot, as "ticket,type,direction,form". */
    private static List<String> flows(Object before) {
        // Only records of the action-flow entity count, so status updates written in the same run
        // are ignored here.
        return written(before, "ocdbd_ticketactionflow").stream()
                .map(flow -> flow.get("ticketid") + "," + flow.get("opertype") + "," + flow.get("optiondirect") + "," + flow.get("billformid"))
                .sorted().collect(Collectors.toList());
    }

    private static String flow(DynamicObject ticket, TicketFlowOperTypeEnum type, OptionDirectEnum direction, String form) {
        // A null direction prints as "null", matching how a saved null optiondirect prints in
        // flows.
        return ticket.getPkValue() + "," + type.getValue() + "," + (direction == null ? null : direction.getValue()) + "," + form;
    }

    @Test
    void publishAuditSellsTheTicketsWithOneSendFlowPerTicket() {
        DynamicObject a = ticket(null);
        DynamicObject b = ticket(null);
        // Ticket a appears in three rows across two bills and b in one. Exactly one send flow per
        // ticket, with direction "1", is still expected, so the audit must merge repeats both
        // within and across bills.
        DynamicObject bill1 = saved("ocgcm_ticketspublish", "billno", "FX-A1", "entryentity", rows(row("ticketid", a), row("ticketid", a)));
        DynamicObject bill2 = saved("ocgcm_ticketspublish", "billno", "FX-A2", "entryentity", rows(row("ticketid", a), row("ticketid", b)));
        Object before = DataStore.snapshot();
        assertTrue(OperationRunner.run(new TicketPublishAuditOp(), "ocgcm_ticketspublish", ids(bill1, bill2)).isSuccess());
        assertEquals(TicketStatusEnum.SOLD.getName(), status(a));
        assertEquals(TicketStatusEnum.SOLD.getName(), status(b));
        assertEquals(List.of(flow(a, TicketFlowOperTypeEnum.TICKET_SEND, OptionDirectEnum.OPTIONDIRECT_RIGHT, "ocgcm_ticketspublish"),
                flow(b, TicketFlowOperTypeEnum.TICKET_SEND, OptionDirectEnum.OPTIONDIRECT_RIGHT, "ocgcm_ticketspublish")), flows(before));
    }

    @Test
    void receiveAuditReceivesTheTicketsWithOneCouponFlowPerRow() {
        DynamicObject a = ticket(TicketStatusEnum.SOLD);
        DynamicObject b = ticket(TicketStatusEnum.SOLD);
        DynamicObject bill = saved("ocgcm_ticketsreceive", "billno", "LY-A1",
                "entryentity", rows(row("ticketsid", a), row("ticketsid", b), row("ticketsid", a)));
        Object before = DataStore.snapshot();
        assertTrue(OperationRunner.run(new TicketReceiveAuditOp(), "ocgcm_ticketsreceive", ids(bill)).isSuccess());
        assertEquals(TicketStatusEnum.RECEIVED.getName(), status(a));
        assertEquals(TicketStatusEnum.RECEIVED.getName(), status(b));
        String flowA = flow(a, TicketFlowOperTypeEnum.TICKET_COUPON, null, "ocgcm_ticketsreceive");
        assertEquals(List.of(flowA, flowA, flow(b, TicketFlowOperTypeEnum.TICKET_COUPON, null, "ocgcm_ticketsreceive")), flows(before));

        // A bill without rows must audit successfully and write nothing at all, not even an empty
        // update.
        DynamicObject empty = saved("ocgcm_ticketsreceive", "billno", "LY-A2");
        Object beforeEmpty = DataStore.snapshot();
        assertTrue(OperationRunner.run(new TicketReceiveAuditOp(), "ocgcm_ticketsreceive", ids(empty)).isSuccess());
        assertEquals(List.of(), DataStore.changedSince(beforeEmpty));
    }

    @Test
    void recoveryAuditRefusesABillWithARedeemedTicketAndRecoversTheOthers() {
        DynamicObject sold = ticket(TicketStatusEnum.SOLD);
        DynamicObject redeemed = ticket(TicketStatusEnum.CHECKED);
        // The good bill lists the sold ticket twice, yet a single recovery flow is expected for
        // it.
        DynamicObject ok = saved("ocgcm_ticketsreturn", "billno", "HS-A1", "entryentity", rows(row("ticketid", sold), row("ticketid", sold)));
        DynamicObject refused = saved("ocgcm_ticketsreturn", "billno", "HS-A2", "entryentity", rows(row("ticketid", redeemed)));
        Object before = DataStore.snapshot();
        OperationResult result = OperationRunner.run(new TicketRecoveryAuditOp(), "ocgcm_ticketsreturn", ids(ok, refused));
        // The number in the message is the refused bill's position in the batch, 2, not a row
        // number, since that bill has only one row; the first bill still goes through.
        assertEquals(List.of(refused.getPkValue() + " 第2行礼券资料已核销,不允许审核。"), messages(result));
        assertEquals(TicketStatusEnum.RECOVERED.getName(), status(sold));
        assertEquals(TicketStatusEnum.CHECKED.getName(), status(redeemed));
        assertEquals(List.of(flow(sold, TicketFlowOperTypeEnum.TICKET_RECOVERY, OptionDirectEnum.OPTIONDIRECT_RIGHT, "ocgcm_ticketsreturn")),
                flows(before));
    }

    @Test
    void validityChangeAuditCopiesTheNewDatesOntoTicketTypesOrTickets() {
        DynamicObject ticketType = saved("ocdbd_tickettype", "startdate", Date.valueOf("2026-01-01"), "enddate", Date.valueOf("2026-12-31"));
        DynamicObject ticket = ticket(TicketStatusEnum.SOLD);
        Date start = Date.valueOf("2027-01-01");
        Date end = Date.valueOf("2027-06-30");
        // Adjustment type "0" targets ticket types and "1" targets tickets; each bill starts with
        // a row that names no target, which must not stop the audit.
        DynamicObject typeChange = saved("ocgcm_validitychange", "adjustmenttype", "0", "entryentity",
                rows(row("newstartdate", start, "newenddate", end), row("ticketstype", ticketType, "newstartdate", start, "newenddate", end)));
        DynamicObject ticketChange = saved("ocgcm_validitychange", "adjustmenttype", "1", "entryentity",
                rows(row("newstartdate", start, "newenddate", end), row("ticket", ticket, "newstartdate", start, "newenddate", end)));
        assertTrue(OperationRunner.run(new ValidityChallengeAuditOp(), "ocgcm_validitychange", ids(typeChange, ticketChange)).isSuccess());
        assertEquals(List.of(start, end), List.of(reload(ticketType).get("startdate"), reload(ticketType).get("enddate")));
        // Ticket types keep their dates in startdate and enddate, tickets in starttime and
        // endtime.
        assertEquals(List.of(start, end), List.of(reload(ticket).get("starttime"), reload(ticket).get("endtime")));
    }

    @Test
    void recoverySubmitNeedsRecoveryRowsAndRefundRowsWhenThereIsAnAmount() {
        // The three bills are: no rows with zero amount; a nonzero amount with recovery rows but
        // no refund rows; and zero amount with recovery rows only. Only the first two are expected
        // to be refused.
        DynamicObject noRows = saved("ocgcm_ticketsreturn", "billno", "HS-S1", "amount", 0);
        DynamicObject amountWithoutRefund = saved("ocgcm_ticketsreturn", "billno", "HS-S2", "amount", 50,
                "entryentity", rows(row("returnamount", 50)));
        DynamicObject noAmountWithoutRefund = saved("ocgcm_ticketsreturn", "billno", "HS-S3", "amount", 0,
                "entryentity", rows(row("returnamount", 50)));
        OperationResult result = OperationRunner.run(new TicketRecoverySubmitOp(), "ocgcm_ticketsreturn",
                ids(noRows, amountWithoutRefund, noAmountWithoutRefund));
        // So refund rows are required only when the bill's amount is nonzero.
        assertEquals(List.of(noRows.getPkValue() + " 请在礼券信息栏选择本次回收的礼券",
                amountWithoutRefund.getPkValue() + " 请在退款信息栏输入退款信息"), messages(result));
    }
}
