/*
 * Submit plugin for ticket-receive bills. It loads the entry collection and registers
 * TicketReceiveSubmitValidator.
 */
package kd.occ.ocgcm.opplugin.ticketreceive;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class TicketReceiveSubmitOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("entryentity");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The base validators are kept, and the receive check is added.
        e.addValidator(new TicketReceiveSubmitValidator());
    }
}
