package kd.tmc;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.stub.Store;

/**
 * Runs operations as the host does: data from a JSON file under src/test/resources, the bills
 * handed whole to OperationServiceHelper.executeOperate as a form hands them.
 */
public abstract class OperationTestSupport {

    @BeforeEach
    void clearStore() {
        Store.clear();
    }

    protected static void load(String resource) {
        Store.load(new InputStreamReader(OperationTestSupport.class.getResourceAsStream("/" + resource), StandardCharsets.UTF_8));
    }

    /** Runs the operation on the stored bills; variables as "name=value". */
    protected static OperationResult run(String entity, String opKey, long[] ids, String... variables) {
        OperateOption option = OperateOption.create();
        for (String variable : variables) {
            option.setVariableValue(variable.substring(0, variable.indexOf('=')), variable.substring(variable.indexOf('=') + 1));
        }
        DynamicObject[] bills = new DynamicObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            bills[i] = Store.copy(Store.get(entity, ids[i]), null);
        }
        return OperationServiceHelper.executeOperate(opKey, entity, bills, option);
    }

    protected static OperationResult run(String entity, String opKey, long... ids) {
        return run(entity, opKey, ids, new String[0]);
    }

    /** Runs the operation on pks, as a list does: the host loads the bills with the fields the plug-ins ask for. */
    protected static OperationResult runByPk(String entity, String opKey, Object... pks) {
        return OperationServiceHelper.executeOperate(opKey, entity, pks, OperateOption.create());
    }

    /** The messages of one bill at one level. */
    protected static List<String> messages(OperationResult result, long id, ErrorLevel level) {
        return result.getAllErrorInfo().stream()
                .filter(i -> Long.valueOf(id).equals(i.getPkValue()) && i.getLevel() == level)
                .map(i -> i.getMessage()).collect(Collectors.toList());
    }

    protected static List<String> errors(OperationResult result, long id) {
        return messages(result, id, ErrorLevel.Error);
    }

    protected static DynamicObject stored(String entity, long id) {
        return Store.get(entity, id);
    }
}
