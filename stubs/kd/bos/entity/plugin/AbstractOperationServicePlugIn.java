// Stand-in for the host platform: the base of an operation plug-in, see README.
package kd.bos.entity.plugin;

import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    private final OperationResult operationResult = new OperationResult();

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
