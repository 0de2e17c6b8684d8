/*
 * On audit of a gift-ticket recovery bill, a validator is registered that stops bills holding
 * already written-off tickets. After the operation transaction ends, the audited bill ids and the
 * ids of every recovered ticket are collected. The bill ids drive TicketsInfoHelper to refresh
 * ticket data for the recovery form. The ticket ids go into one ticket action-flow record marked
 * as a recovery. endOperationTransaction reads the entry rows and their ticket reference straight
 * from the entities, so the fields loaded in onPreparePropertys must include them.
 */
package kd.occ.ocgcm.opplugin.ticketrecovery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.OperationException;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.occ.ocbase.common.enums.OptionDirectEnum;
import kd.occ.ocbase.common.enums.TicketFlowOperTypeEnum;
import kd.occ.ocbase.common.pojo.TicketFlowParamVO;
import kd.occ.ocdbd.business.helper.TicketActionFlowHelper;
import kd.occ.ocdbd.business.helper.ticket.TicketsInfoHelper;

/**
 * @description 礼券资料回收 审核 插件
 */
public class TicketRecoveryAuditOp extends AbstractOperationServicePlugIn {

    /**
     * 预加载属性
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Fields listed here are loaded onto the bill entities before the validator and
        // endOperationTransaction read them; dropping entryentity or ticketid would leave those
        // reads without data.
        e.getFieldKeys().add("entryentity");//回收礼券明细
        e.getFieldKeys().add("returnamount");//回收金额
        e.getFieldKeys().add("ticrreturnentry");//退款明细
        e.getFieldKeys().add("retamount");//退款金额
        e.getFieldKeys().add("realretamount");//实际退款金额
        e.getFieldKeys().add("retdeductionamt");//退款抵扣金额
        e.getFieldKeys().add("returnqty");//回收礼券数量
        e.getFieldKeys().add("amount");//退款金额
        e.getFieldKeys().add("ticketid");//礼券编号
    }

    /**
     * 添加操作校验器
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new TicketRecoveryAuditValidator());
    }
    
    /**
     * 业务操作事务结束时执行<br>
     * 更新礼券信息<br>
     * 保存礼券使用流程记录
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] bills = e.getDataEntities();// 表单实体列表
        Set<Long> billIds = new HashSet<>(bills.length);// 礼券回收单id
        // Sets drop duplicate ids, so a ticket that appears on two audited bills in one batch
        // yields a single id in the flow record.
        Set<Long> billTicketsIds = new HashSet<>(16);// 礼券id
        for (DynamicObject bill : bills) {
            long billId = (Long) bill.getPkValue();// 表单id
            billIds.add(billId);
            DynamicObjectCollection dynColl = bill.getDynamicObjectCollection("entryentity");// 回收礼券明细
            // A bill with no recovery entries still adds its id to billIds; it just adds no ticket
            // ids.
            if (null == dynColl || dynColl.size() < 1) continue;
            for (DynamicObject ticket : dynColl) {
                billTicketsIds.add(ticket.getLong("ticketid_id"));
            }
        }
        try {
            // Ticket info is updated before the flow record is saved, and an OperationException
            // from either call is rethrown unchanged.
            TicketsInfoHelper.updateTicketsInfo(new ArrayList<>(billIds),"ocgcm_ticketsreturn",null);
            TicketFlowParamVO ticketFlowParamVO = new TicketFlowParamVO();
            ticketFlowParamVO.setBillIdList(new ArrayList<>(billTicketsIds));
            ticketFlowParamVO.setOperType(TicketFlowOperTypeEnum.TICKET_RECOVERY);
            ticketFlowParamVO.setOption(OptionDirectEnum.OPTIONDIRECT_RIGHT);
            ticketFlowParamVO.setBillFormId("ocgcm_ticketsreturn");
            TicketActionFlowHelper.saveTicketActionFLow(ticketFlowParamVO);
        } catch (OperationException exec) {
            throw exec;
        }
    }
}
