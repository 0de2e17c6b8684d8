/*
 * Checks ticket-publish bills on submit. A bill with no ticket entry rows gets an error message
 * and is skipped. For the other bills, the real sale amounts of the ticket entries and the paid
 * amounts of the payment rows are each added into a running total.
 */
package kd.occ.ocgcm.opplugin.ticketpublish;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @Descriptoin 赠券信息提交
 */
public class TicketPublishSubmitValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Both totals are declared once, before the bill loop, so they keep adding across every
        // bill in the batch; for example, bills with sale amounts 10 and 5 give 15.
        BigDecimal realAmount = BigDecimal.ZERO;
        BigDecimal payAmount = BigDecimal.ZERO;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject ticketPublishDyn = dataEntity.getDataEntity();
            //礼券信息
            DynamicObjectCollection ticketInfoDynColl = ticketPublishDyn.getDynamicObjectCollection("entryentity");
            // An empty entry list adds one message for that bill only; continue skips its summing,
            // and the other bills are still checked.
            if (ticketInfoDynColl.size() <= 0){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请在礼券信息栏选择本次发售的礼券", "TicketPublishSubmitValidator_0", "occ-ocgcm-opplugin"));
                continue;
            }
            //统计每条礼券实际售价
            for (DynamicObject ticketEntry : ticketInfoDynColl) {
                // A null real sale amount is left out of the total instead of being counted as
                // zero or reported.
                if (ticketEntry.getBigDecimal("realsaleamount") != null){
                    realAmount = realAmount.add(ticketEntry.getBigDecimal("realsaleamount"));
                }
            }
            //统计支付方式实收金额
            DynamicObjectCollection payDynColl = ticketPublishDyn.getDynamicObjectCollection("paymodeentry");
            for (DynamicObject payEntry : payDynColl) {
                // Null pay amounts are skipped the same way; a bill with no payment rows adds
                // nothing.
                if (payEntry.getBigDecimal("payamount") != null){
                    payAmount = payAmount.add(payEntry.getBigDecimal("payamount"));
                }
            }
        }
    }
}
