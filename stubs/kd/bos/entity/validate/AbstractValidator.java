// Stand-in for the host platform: the base of an operation's validators, see README.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperationResult;

public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities;
    private OperationResult result;

    public abstract void validate();

    /** The platform's call: validates the bills, adding its errors to the result. */
    public void validate(ExtendedDataEntity[] dataEntities, OperationResult result) {
        this.dataEntities = dataEntities;
        this.result = result;
        validate();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        result.addErrorInfo(new ValidationErrorInfo("", dataEntity.getDataEntity().getPkValue(), 0, 0,
                getClass().getSimpleName(), "", message, ErrorLevel.Error));
    }
}
