// Stand-in for the kd.bos host platform: runs an operation on bills. The plug-ins of each
// "entity.opKey" are read from the project's metadata (operations.properties); validators drop
// the bills they report errors on, then the plug-ins' begin event, the operation's standard
// effect and the end event run on the rest, and an exception there raises the rollback event.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.stub.Store;

public class OperationServiceHelper {

    private static final Log LOG = LogFactory.getLog(OperationServiceHelper.class);

    /** The project's operation metadata, read once. */
    private static final Properties METADATA = loadMetadata();

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] dataEntities, OperateOption option) {
        return execute(opKey, entity, dataEntities, null, option);
    }

    public static OperationResult executeOperate(String opKey, String entity, Object[] pks, OperateOption option) {
        return execute(opKey, entity, null, pks, option);
    }

    private static OperationResult execute(String opKey, String entity, DynamicObject[] given, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        List<AbstractValidator> validators = new ArrayList<>();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (Object plugIn : createPlugIns(entity + "." + opKey)) {
            if (plugIn instanceof AbstractValidator) {
                validators.add((AbstractValidator) plugIn);
            } else {
                plugIns.add((AbstractOperationServicePlugIn) plugIn);
            }
        }
        DynamicObject[] bills = given != null ? given : load(entity, pks, validators, plugIns, result);
        if (bills != null) {
            run(opKey, bills, option, validators, plugIns, result, entity);
        }
        LOG.info(opKey + " " + entity + " " + Arrays.toString(pks != null ? pks : Arrays.stream(given).map(DynamicObject::getPkValue).toArray())
                + ": " + (result.isSuccess() ? "success" : "failed") + ", passed " + result.getSuccessPkIds()
                + (result.getMessage() == null ? "" : ", " + result.getMessage()));
        return result;
    }

    private static List<Object> createPlugIns(String operation) {
        List<Object> plugIns = new ArrayList<>();
        try {
            for (String name : METADATA.getProperty(operation, "").split(",")) {
                if (!name.trim().isEmpty()) {
                    plugIns.add(Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("operation metadata of " + operation, e);
        }
        return plugIns;
    }

    private static Properties loadMetadata() {
        Properties metadata = new Properties();
        try (InputStream in = OperationServiceHelper.class.getResourceAsStream("/operations.properties")) {
            metadata.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("operation metadata", e);
        }
        return metadata;
    }

    /** The stored bills with the fields that the validators and plug-ins ask for; null when one is missing. */
    private static DynamicObject[] load(String entity, Object[] pks, List<AbstractValidator> validators,
                                        List<AbstractOperationServicePlugIn> plugIns, OperationResult result) {
        Set<String> fields = new HashSet<>();
        validators.forEach(v -> fields.addAll(v.preparePropertys()));
        List<String> plugInFields = new ArrayList<>();
        plugIns.forEach(p -> p.onPreparePropertys(plugInFields));
        fields.addAll(plugInFields);
        List<DynamicObject> bills = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject bill = Store.get(entity, pk);
            if (bill == null) {
                result.fail("no stored bill " + entity + " " + pk);
                return null;
            }
            bills.add(Store.copy(bill, fields));
        }
        return bills.toArray(new DynamicObject[0]);
    }

    private static void run(String opKey, DynamicObject[] bills, OperateOption option, List<AbstractValidator> validators,
                            List<AbstractOperationServicePlugIn> plugIns, OperationResult result, String entity) {
        ExtendedDataEntity[] extended = Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        Set<Object> failed = new HashSet<>();
        for (AbstractValidator validator : validators) {
            validator.initialize(entity, option);
            try {
                validator.validate(extended);
            } catch (KDBizException e) {
                result.fail(e.getMessage());
                return;
            } finally {
                result.getAllErrorInfo().addAll(validator.getMessages());
            }
            validator.getMessages().stream().filter(m -> m.getLevel() == ErrorLevel.Error).forEach(m -> failed.add(m.getPkValue()));
        }
        if (!failed.isEmpty()) {
            result.fail(failed.size() + " of " + bills.length + " bills failed validation");
        }
        DynamicObject[] passed = Arrays.stream(bills).filter(b -> !failed.contains(b.getPkValue())).toArray(DynamicObject[]::new);
        if (passed.length == 0) {
            return;
        }
        try {
            plugIns.forEach(p -> p.beginOperationTransaction(passed));
            standardEffect(opKey, entity, passed);
            plugIns.forEach(p -> p.endOperationTransaction(passed));
            result.getSuccessPkIds().addAll(Arrays.stream(passed).map(DynamicObject::getPkValue).collect(Collectors.toList()));
        } catch (RuntimeException e) {
            // This stub has no transaction, so nothing undoes what standardEffect stored before
            // the exception. The platform rolls back the operation's transaction instead.
            plugIns.forEach(p -> p.rollbackOperation(passed));
            result.fail(e.getMessage());
        }
    }

    private static void standardEffect(String opKey, String entity, DynamicObject[] bills) {
        String status = "submit".equals(opKey) ? "B" : "audit".equals(opKey) ? "C"
                : "unsubmit".equals(opKey) || "unaudit".equals(opKey) ? "A" : null;
        for (DynamicObject bill : bills) {
            if ("delete".equals(opKey)) {
                Store.remove(entity, bill.getPkValue());
            } else if (status != null || "save".equals(opKey)) {
                if (status != null) {
                    bill.set("billstatus", status);
                }
                Store.save(bill);
            }
        }
    }
}
