// Stand-in for the kd.bos host platform: the base of an operation's validators. The host sets
// the entity key and option, asks for the fields to load, runs validate and reads the messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    protected String entityKey;

    private OperateOption option;

    private final Set<String> preparePropertys = new HashSet<>();

    private final List<OperateErrorInfo> messages = new ArrayList<>();

    public abstract void validate(ExtendedDataEntity[] dataEntities);

    /** Called by the host before validate. */
    public void initialize(String entityKey, OperateOption option) {
        this.entityKey = entityKey;
        this.option = option;
    }

    public OperateOption getOption() {
        return option;
    }

    public Set<String> preparePropertys() {
        return preparePropertys;
    }

    public List<OperateErrorInfo> getMessages() {
        return messages;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Warning);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        messages.add(new OperateErrorInfo(dataEntity.getDataEntity().getPkValue(), level, message));
    }
}
