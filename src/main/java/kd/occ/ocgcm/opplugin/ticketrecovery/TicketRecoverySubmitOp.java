/*
 * On submit of a recovery bill, the header and entry fields that the submit validator reads are
 * loaded and the validator is registered. It stops bills that have no recovered tickets, or a
 * positive amount but no refund entries.
 */
package kd.occ.ocgcm.opplugin.ticketrecovery;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @description 礼券回收提交 op
 */
public class TicketRecoverySubmitOp extends AbstractOperationServicePlugIn
{

    /**
     * 预加载属性
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("entryentity");// 回收礼券明细
        e.getFieldKeys().add("returnamount");// 回收金额
        e.getFieldKeys().add("ticrreturnentry");// 退款明细
        e.getFieldKeys().add("retamount");// 退款金额
        e.getFieldKeys().add("realretamount");// 实际退款金额
        e.getFieldKeys().add("retdeductionamt");//退款抵扣金额
        e.getFieldKeys().add("returnqty");// 回收礼券数量
        e.getFieldKeys().add("amount");//退款金额
    }

    /**
     * 添加操作校验器
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Base registration runs first, then the recovery checks are added.
        e.addValidator(new TicketRecoverySubmitValidator());
    }

}
