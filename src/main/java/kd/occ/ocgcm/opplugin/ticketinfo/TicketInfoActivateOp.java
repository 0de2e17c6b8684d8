/*
 * Operation plugin for activating ticket info. It only asks the framework to load the entry
 * collection and keeps the base class validators.
 */
package kd.occ.ocgcm.opplugin.ticketinfo;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @Descriptoin 赠券信息激活
 */
public class TicketInfoActivateOp  extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("entryentity");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // No extra validator is added, so only the inherited checks run.
        super.onAddValidators(e);
    }
}
