// Stands in for the host platform's validator base: holds an operation's entities and collects its messages.
package kd.bos.entity.validate;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private OperateOption option;
    private final List<Map.Entry<ExtendedDataEntity, String>> messages = new ArrayList<>();

    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey, OperateOption option) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
        this.option = option;
    }

    /** Each message with its entity, as "FatalError text" or "Error text", in the order reported. */
    public List<Map.Entry<ExtendedDataEntity, String>> getMessages() {
        return messages;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(new AbstractMap.SimpleEntry<>(dataEntity, "FatalError " + message));
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(new AbstractMap.SimpleEntry<>(dataEntity, "Error " + message));
    }

    public abstract void validate();
}
