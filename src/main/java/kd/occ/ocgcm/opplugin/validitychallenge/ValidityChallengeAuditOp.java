/*
 * On approval of validity change bills, copies each entry row's new start and end dates onto the
 * record that row references, then saves those records in batch. The header adjustment type picks
 * the target: "0" updates a ticket type's startdate/enddate, "1" updates a ticket's
 * starttime/endtime. Field loading happens first so the bill entities carry every value the later
 * step reads.
 */
package kd.occ.ocgcm.opplugin.validitychallenge;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 有效期变更单 - 审核操作插件
 * 变更门票有效期/门票时间
 */
public class ValidityChallengeAuditOp extends AbstractOperationServicePlugIn {
	/**
	 * Adds the header type and the entry fields to the load list, so the entities handed to
	 * endOperationTransaction hold these values.
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		e.getFieldKeys().add("adjustmenttype");
		e.getFieldKeys().add("entryentity");
		e.getFieldKeys().add("entryentity.ticket");
		e.getFieldKeys().add("entryentity.ticketstype");
		e.getFieldKeys().add("entryentity.oldstartdate");
		e.getFieldKeys().add("entryentity.oldenddate");
		e.getFieldKeys().add("entryentity.newstartdate");
		e.getFieldKeys().add("entryentity.newenddate");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		DynamicObject[] bills = e.getDataEntities();
		// Changed records from all bills in the batch build up here, so each kind is saved with
		// one update call.
		List<DynamicObject> ticketList = new ArrayList<>(0);
		List<DynamicObject> ticketTypeList = new ArrayList<>(0);
		for (DynamicObject bill : bills) {
			String adjustmentType = bill.getString("adjustmenttype");
			DynamicObjectCollection dyoCollection = bill.getDynamicObjectCollection("entryentity");
			switch (adjustmentType) {
			// 门票有效期
			case "0":
				for (DynamicObject row : dyoCollection) {
					DynamicObject ticketType = row.getDynamicObject("ticketstype");
					// Rows whose ticket type has primary key 0 are skipped, so nothing is set or
					// saved for them.
					if(DynamicObjectUtils.getPkValue(ticketType) == 0) {
						continue ;
					}
					// The entry's new dates overwrite the ticket type's validity range in memory;
					// they are persisted only by the update below.
					ticketType.set("startdate", row.get("newstartdate"));
					ticketType.set("enddate", row.get("newenddate"));
					ticketTypeList.add(ticketType);
				}
				break;
			// 门票时间
			case "1":
				for (DynamicObject row : dyoCollection) {
					DynamicObject ticket = row.getDynamicObject("ticket");
					if(DynamicObjectUtils.getPkValue(ticket) == 0) {
						continue ;
					}
					ticket.set("starttime", row.get("newstartdate"));
					ticket.set("endtime", row.get("newenddate"));
					ticketList.add(ticket);
				}
				break;
			// Any other adjustment type leaves the bill's rows untouched.
			default:
			}
		}

		// An update call is made only when at least one row was collected.
		if (ticketList.size() != 0) {
			SaveServiceHelper.update(ticketList.toArray(new DynamicObject[0]));
		}
		if (ticketTypeList.size() != 0) {
			SaveServiceHelper.update(ticketTypeList.toArray(new DynamicObject[0]));
		}
	}
}
