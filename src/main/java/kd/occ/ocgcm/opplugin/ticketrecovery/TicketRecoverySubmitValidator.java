/*
 * Checks each submitted recovery bill, adds an error to a failing bill and moves to the next bill
 * after the first error it finds. Two rules are enforced: the recovered-ticket entry list must not
 * be empty, and a positive header amount needs at least one refund entry.
 */
package kd.occ.ocgcm.opplugin.ticketrecovery;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 礼券回收提交校验：需有回收礼券明细，退款金额大于0时需有退款明细
 */
public class TicketRecoverySubmitValidator extends AbstractValidator
{
    @Override
    public void validate()
    {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length <= 0) return;
        BigDecimal returnAmt = BigDecimal.ZERO;
        BigDecimal payAmt = BigDecimal.ZERO;
        for (ExtendedDataEntity dataEntity : dataEntities)
        {
            DynamicObject dyn = dataEntity.getDataEntity();
            DynamicObjectCollection ticketCollection = dyn.getDynamicObjectCollection("entryentity");
            // A null or empty entry list fails the bill here and skips the refund check, so one
            // bill gets at most one message.
            if (null == ticketCollection || ticketCollection.size() < 1)
            {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请在礼券信息栏选择本次回收的礼券", "TicketRecoverySubmitValidator_0", "occ-ocgcm-opplugin", new Object[0]));
                continue;
            }
            for (DynamicObject ticketEntry : ticketCollection)
            {
                if (ticketEntry.getBigDecimal("returnamount") != null) returnAmt = returnAmt.add(ticketEntry.getBigDecimal("returnamount"));
            }
            DynamicObjectCollection returnDynColl = dyn.getDynamicObjectCollection("ticrreturnentry");
            BigDecimal amount = dyn.getBigDecimal("amount");//获取退款金额
            // Only a positive amount demands refund entries: an amount of 0 or null with no
            // entries passes, while an amount of 10 with no entries fails.
            if (returnDynColl.size() <= 0 && amount != null && BigDecimal.ZERO.compareTo(amount) < 0)
            {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请在退款信息栏输入退款信息", "TicketRecoverySubmitValidator_2", "occ-ocgcm-opplugin", new Object[0]));
                continue;
            }
            for (DynamicObject payEntry : returnDynColl)
            {
                if (payEntry.getBigDecimal("retamount") != null) payAmt = payAmt.add(payEntry.getBigDecimal("retamount"));
            }
        }
    }
}
