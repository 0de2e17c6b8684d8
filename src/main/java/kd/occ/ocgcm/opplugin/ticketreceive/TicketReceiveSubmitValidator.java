/*
 * On submit of ticket-receive bills, it reports an error for each bill whose ticket entry list is
 * empty.
 */
package kd.occ.ocgcm.opplugin.ticketreceive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @Descriptoin 赠券领取提交校验
 */
public class TicketReceiveSubmitValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject ticketReceiveDyn = dataEntity.getDataEntity();
            //礼券信息
            DynamicObjectCollection ticketInfoDynColl = ticketReceiveDyn.getDynamicObjectCollection("entryentity");
            // Each empty bill gets its own message and the loop moves on. Bills with at least one
            // entry row pass without further checks.
            if (ticketInfoDynColl.size() <= 0){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请在礼券信息栏选择本次领取的礼券", "TicketReceiveSubmitValidator_0", "occ-ocgcm-opplugin"));
            }
        }
    }
}
