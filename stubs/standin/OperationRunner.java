// Stand-in for the host platform: its part of running an operation, see README.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;

public final class OperationRunner {
    /**
     * Runs one operation over saved bills: loads the fields the plug-in asks for, runs its
     * validators (a bill with an error goes no further), then ends the operation's transaction on
     * the bills that passed; an exception from the plug-in rolls that transaction back.
     */
    public static OperationResult run(AbstractOperationServicePlugIn plugIn, String entityName, long... billIds) {
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugIn.onPreparePropertys(prepare);
        List<ExtendedDataEntity> bills = new ArrayList<>();
        for (long billId : billIds) {
            bills.add(new ExtendedDataEntity(DataStore.load(entityName, billId, prepare.getFieldKeys())));
        }
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validators);
        OperationResult result = plugIn.getOperationResult();
        for (AbstractValidator validator : validators.getValidators()) {
            validator.validate(bills.toArray(new ExtendedDataEntity[0]), result);
            Set<Object> refused = result.getAllErrorInfo().stream().filter(info -> info.getLevel() == ErrorLevel.Error)
                    .map(ValidationErrorInfo::getPkValue).collect(Collectors.toSet());
            bills.removeIf(bill -> refused.contains(bill.getDataEntity().getPkValue()));
        }
        if (!bills.isEmpty()) {
            DynamicObject[] passed = bills.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
            try (TXHandle tx = TX.required(entityName)) {
                try {
                    plugIn.endOperationTransaction(new EndOperationTransactionArgs(passed));
                } catch (RuntimeException ex) {
                    tx.markRollback();
                    result.addErrorInfo(new ValidationErrorInfo("", null, 0, 0, "", "", String.valueOf(ex.getMessage()), ErrorLevel.Error));
                }
            }
        }
        result.setSuccess(result.getAllErrorInfo().stream().noneMatch(info -> info.getLevel() == ErrorLevel.Error));
        return result;
    }
}
