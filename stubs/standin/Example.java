// The start: plays the host platform's part for every operation over a few saved records, with
// the stand-in store, runner and payment gateway, see README.
package standin;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocgcm.opplugin.ticketinfo.TicketInfoActivateOp;
import kd.occ.ocgcm.opplugin.ticketpublish.TicketPublishAuditOp;
import kd.occ.ocgcm.opplugin.ticketpublish.TicketPublishSubmitOp;
import kd.occ.ocgcm.opplugin.ticketreceive.TicketReceiveAuditOp;
import kd.occ.ocgcm.opplugin.ticketreceive.TicketReceiveSubmitOp;
import kd.occ.ocgcm.opplugin.ticketrecovery.TicketRecoveryAuditOp;
import kd.occ.ocgcm.opplugin.ticketrecovery.TicketRecoveryRefundOp;
import kd.occ.ocgcm.opplugin.ticketrecovery.TicketRecoverySubmitOp;
import kd.occ.ocgcm.opplugin.validitychallenge.ValidityChallengeAuditOp;

public final class Example {

    public static void main(String[] args) throws Exception {
        DynamicObject ticketType = saved("ocdbd_tickettype", "name", "50元礼券",
                "startdate", Date.valueOf("2026-01-01"), "enddate", Date.valueOf("2026-12-31"));
        DynamicObject[] tickets = new DynamicObject[4];
        for (int i = 0; i < tickets.length; i++) {
            tickets[i] = saved("ocdbd_ticketinfo", "number", "LQ-00" + (i + 1), "tickettype", ticketType);
        }
        DynamicObject weChatStore = saved("ocdbd_store", "name", "一号店",
                "paymodeentry", rows(row("paymode", "wechatpayment", "isonlinepay", true)));
        DynamicObject finPayStore = saved("ocdbd_store", "name", "二号店",
                "paymodeentry", rows(row("paymode", "kingdeefinancepay", "isonlinepay", true)));
        DynamicObject publish1 = saved("ocgcm_ticketspublish", "billno", "FX-001", "amount", 100,
                "entryentity", rows(row("ticketid", tickets[0], "realsaleamount", 50), row("ticketid", tickets[1], "realsaleamount", 50)),
                "paymodeentry", rows(row("payamount", 100)));
        DynamicObject publish2 = saved("ocgcm_ticketspublish", "billno", "FX-002", "amount", 100,
                "entryentity", rows(row("ticketid", tickets[2], "realsaleamount", 50), row("ticketid", tickets[3], "realsaleamount", 50)),
                "paymodeentry", rows(row("payamount", 100)));
        DynamicObject emptyPublish = saved("ocgcm_ticketspublish", "billno", "FX-003");
        DynamicObject receive = saved("ocgcm_ticketsreceive", "billno", "LY-001", "entryentity", rows(row("ticketsid", tickets[2])));
        DynamicObject weChatRecovery = saved("ocgcm_ticketsreturn", "billno", "HS-001", "publishbillno", "FX-001",
                "branchid", weChatStore, "amount", 50, "entryentity", rows(row("ticketid", tickets[0], "returnamount", 50)),
                "ticrreturnentry", rows(row("outorderno", "ORD-001", "retamount", 50)));
        DynamicObject finPayRecovery = saved("ocgcm_ticketsreturn", "billno", "HS-002", "publishbillno", "FX-002",
                "branchid", finPayStore, "amount", 50, "entryentity", rows(row("ticketid", tickets[3], "returnamount", 50)),
                "ticrreturnentry", rows(row("outorderno", "ORD-002", "retamount", 50)));
        DynamicObject typeChange = saved("ocgcm_validitychange", "billno", "YX-001", "adjustmenttype", "0",
                "entryentity", rows(row("ticketstype", ticketType, "newstartdate", Date.valueOf("2027-01-01"), "newenddate", Date.valueOf("2027-12-31"))));
        DynamicObject ticketChange = saved("ocgcm_validitychange", "billno", "YX-002", "adjustmenttype", "1",
                "entryentity", rows(row("ticket", tickets[1], "newstartdate", Date.valueOf("2027-02-01"), "newenddate", Date.valueOf("2027-06-30"))));

        try (PaymentGateway gateway = new PaymentGateway(Map.of("ORD-001", new BigDecimal("100"), "ORD-002", new BigDecimal("100")))) {
            run("赠券信息激活", new TicketInfoActivateOp(), "ocdbd_ticketinfo", tickets[0]);
            run("发行单提交", new TicketPublishSubmitOp(), "ocgcm_ticketspublish", publish1, publish2, emptyPublish);
            run("发行单审核", new TicketPublishAuditOp(), "ocgcm_ticketspublish", publish1, publish2);
            run("领取单提交", new TicketReceiveSubmitOp(), "ocgcm_ticketsreceive", receive);
            run("领取单审核", new TicketReceiveAuditOp(), "ocgcm_ticketsreceive", receive);
            run("回收单提交", new TicketRecoverySubmitOp(), "ocgcm_ticketsreturn", weChatRecovery, finPayRecovery);
            run("回收单审核", new TicketRecoveryAuditOp(), "ocgcm_ticketsreturn", weChatRecovery, finPayRecovery);
            run("回收单退款", new TicketRecoveryRefundOp(), "ocgcm_ticketsreturn", weChatRecovery, finPayRecovery);
            run("有效期变更单审核", new ValidityChallengeAuditOp(), "ocgcm_validitychange", typeChange, ticketChange);
        }
    }

    /** Runs one operation and prints its messages and the records that it changed. */
    private static void run(String title, AbstractOperationServicePlugIn plugIn, String entityName, DynamicObject... bills) {
        Object before = DataStore.snapshot();
        OperationResult result = OperationRunner.run(plugIn, entityName, ids(bills));
        System.out.println("== " + title + ": " + (result.isSuccess() ? "成功" : "失败"));
        result.getAllErrorInfo().forEach(info -> System.out.println("   " + info));
        DataStore.changedSince(before).forEach(record -> System.out.println("   changed " + record));
    }

    public static long[] ids(DynamicObject... records) {
        return Arrays.stream(records).mapToLong(record -> (Long) record.getPkValue()).toArray();
    }

    /** Saves a new record of the entity with the given names and values. */
    public static DynamicObject saved(String entityName, Object... namesAndValues) {
        return SaveServiceHelper.save(record(entityName, namesAndValues))[0];
    }

    /** An entry row with the given names and values. */
    public static DynamicObject row(Object... namesAndValues) {
        return record("row", namesAndValues);
    }

    public static DynamicObject[] rows(DynamicObject... rows) {
        return rows;
    }

    private static DynamicObject record(String entityName, Object... namesAndValues) {
        DynamicObject record = new DynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = (String) namesAndValues[i];
            if (namesAndValues[i + 1] instanceof DynamicObject[]) {
                record.getDynamicObjectCollection(name).addAll(Arrays.asList((DynamicObject[]) namesAndValues[i + 1]));
            } else {
                record.set(name, namesAndValues[i + 1]);
            }
        }
        return record;
    }
}
