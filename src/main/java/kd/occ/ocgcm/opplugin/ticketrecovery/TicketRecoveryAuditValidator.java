/*
 * Rejects the audit of any recovery bill whose entry rows reference a ticket with the written-off
 * (CHECKED) status name. The error is added against that bill, so the audit does not go ahead for
 * it.
 */
package kd.occ.ocgcm.opplugin.ticketrecovery;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.occ.ocbase.common.enums.TicketStatusEnum;

/**
 * 礼券回收审核校验：回收礼券已核销时不允许审核
 */
public class TicketRecoveryAuditValidator extends AbstractValidator
{
    @Override
    public void validate() 
    { 
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length <= 0) return;
        for (int i = 0; i < dataEntities.length; i++) 
        {
            DynamicObject dyn = dataEntities[i].getDataEntity();
            DynamicObjectCollection ticketCollection = dyn.getDynamicObjectCollection("entryentity");
            DynamicObject ticketInfo;
            String ticketStatus;
            for (DynamicObject ticket : ticketCollection) 
            {
                ticketInfo = ticket.getDynamicObject("ticketid");
                ticketStatus = ticketInfo.getString("ticketstatus");
                // The loop breaks after the first written-off ticket, so each bill gets at most
                // one message; the number put into the message is i + 1, the bill's position in
                // the batch, e.g. 2 for the second bill.
                if(TicketStatusEnum.CHECKED.getName().equals(ticketStatus))
                {
                    String format = ResManager.loadKDString("第%1$s行礼券资料已核销,不允许审核。", "TicketRecoveryAuditValidator_0", "occ-ocgcm-opplugin", new Object[0]);
                    this.addErrorMessage(dataEntities[i], String.format(format, i + 1));
                    break;
                }
            }

        }
    }
    
}
