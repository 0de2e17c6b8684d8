/*
 * Runs the ticket activate operation and the publish and receive submit operations on saved
 * records through OperationRunner. The tests check what reaches the plug-in and which bills are
 * refused. Each submit test places a bill with rows between two empty bills. This checks that
 * every failing bill gets its own message, keyed by its primary key, while the bill with rows gets
 * none.
 */
package kd.occ.ocgcm.opplugin;

import static kd.occ.ocgcm.opplugin.Fixtures.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Example.ids;
import static standin.Example.row;
import static standin.Example.rows;
import static standin.Example.saved;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.occ.ocgcm.opplugin.ticketinfo.TicketInfoActivateOp;
import kd.occ.ocgcm.opplugin.ticketpublish.TicketPublishSubmitOp;
import kd.occ.ocgcm.opplugin.ticketreceive.TicketReceiveSubmitOp;
import standin.OperationRunner;

class SubmitAndActivateTest {

    @Test
    void activateHandsTheTicketWithItsEntryRowsToThePlugIn() {
        DynamicObject ticket = saved("ocdbd_ticketinfo", "number", "LQ-A1", "entryentity", rows(row("remark", "a"), row("remark", "b")));
        List<DynamicObject> reached = new ArrayList<>();
        // An anonymous subclass overrides endOperationTransaction to capture the entities handed
        // to it, which shows the ticket arrives with both entry rows loaded.
        OperationResult result = OperationRunner.run(new TicketInfoActivateOp() {
            @Override
            public void endOperationTransaction(EndOperationTransactionArgs e) {
                reached.addAll(Arrays.asList(e.getDataEntities()));
            }
        }, "ocdbd_ticketinfo", ids(ticket));
        assertTrue(result.isSuccess());
        assertEquals(1, reached.size());
        assertEquals(2, reached.get(0).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void publishSubmitRefusesEveryBillWithoutTicketRows() {
        DynamicObject empty1 = saved("ocgcm_ticketspublish", "billno", "FX-S1");
        DynamicObject withRows = saved("ocgcm_ticketspublish", "billno", "FX-S2",
                "entryentity", rows(row("realsaleamount", 50)), "paymodeentry", rows(row("payamount", 50)));
        DynamicObject empty2 = saved("ocgcm_ticketspublish", "billno", "FX-S3");
        OperationResult result = OperationRunner.run(new TicketPublishSubmitOp(), "ocgcm_ticketspublish", ids(empty1, withRows, empty2));
        assertFalse(result.isSuccess());
        assertEquals(List.of(empty1.getPkValue() + " 请在礼券信息栏选择本次发售的礼券",
                empty2.getPkValue() + " 请在礼券信息栏选择本次发售的礼券"), messages(result));
    }

    @Test
    void receiveSubmitGivesEveryEmptyBillItsOwnMessage() {
        DynamicObject empty1 = saved("ocgcm_ticketsreceive", "billno", "LY-S1");
        DynamicObject withRows = saved("ocgcm_ticketsreceive", "billno", "LY-S2", "entryentity", rows(row("remark", "a")));
        DynamicObject empty2 = saved("ocgcm_ticketsreceive", "billno", "LY-S3");
        OperationResult result = OperationRunner.run(new TicketReceiveSubmitOp(), "ocgcm_ticketsreceive", ids(empty1, withRows, empty2));
        // Unlike the publish test, this one checks only the messages, not whether the result as a
        // whole fails.
        assertEquals(List.of(empty1.getPkValue() + " 请在礼券信息栏选择本次领取的礼券",
                empty2.getPkValue() + " 请在礼券信息栏选择本次领取的礼券"), messages(result));
    }
}
