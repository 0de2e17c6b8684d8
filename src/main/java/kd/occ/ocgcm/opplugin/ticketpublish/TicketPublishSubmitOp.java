/*
 * Submit plugin for ticket-publish bills. It loads the entry, payment and amount fields that
 * TicketPublishSubmitValidator reads, and registers that validator.
 */
package kd.occ.ocgcm.opplugin.ticketpublish;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @Descriptoin 赠券信息提交
 */
public class TicketPublishSubmitOp extends AbstractOperationServicePlugIn {

    /**
     * 属性填充事件
     * @param e
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Without these keys the validator's entry and payment collections would not hold the
        // fields it sums.
        e.getFieldKeys().add("entryentity");
        e.getFieldKeys().add("paymodeentry");
        e.getFieldKeys().add("realsaleamount");
        e.getFieldKeys().add("realamount");
        e.getFieldKeys().add("payamount");
        e.getFieldKeys().add("amount");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The inherited validators are kept, then the publish submit check is added.
        e.addValidator(new TicketPublishSubmitValidator());
    }
}
