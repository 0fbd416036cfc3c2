// Stand-in for the kd.bos host platform: starts an operation as a user would on a form.
// Usage: <data.json> <entity> <opKey> <id>... [name=value ...]
// Fills the store from the data file, hands the named bills whole to the operation with the
// variables given, and prints the outcome, each message, the operation log and every stored bill
// that the operation added, changed or removed.
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class Runner {

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: <data.json> <entity> <opKey> <id>... [name=value ...]");
            System.exit(2);
        }
        try (Reader json = new InputStreamReader(Files.newInputStream(Paths.get(args[0])), StandardCharsets.UTF_8)) {
            Store.load(json);
        }
        String entity = args[1];
        String opKey = args[2];
        OperateOption option = OperateOption.create();
        List<DynamicObject> bills = new ArrayList<>();
        for (int i = 3; i < args.length; i++) {
            if (args[i].contains("=")) {
                option.setVariableValue(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
                continue;
            }
            DynamicObject stored = Store.get(entity, Long.valueOf(args[i]));
            if (stored == null) {
                System.err.println("no bill " + entity + " " + args[i] + " in " + args[0]);
                System.exit(2);
            }
            bills.add(Store.copy(stored, null));
        }
        Map<String, String> before = Store.snapshot();
        System.out.println("== " + entity + " " + opKey + " " + option.getVariables());
        OperationResult result = OperationServiceHelper.executeOperate(opKey, entity, bills.toArray(new DynamicObject[0]), option);
        System.out.println("== outcome: " + (result.isSuccess() ? "success" : "failed")
                + (result.getMessage() == null ? "" : " (" + result.getMessage() + ")"));
        for (DynamicObject bill : bills) {
            System.out.println("bill " + bill.getPkValue() + " " + bill.getString("billno") + ": "
                    + (result.getSuccessPkIds().contains(bill.getPkValue()) ? "went through" : "stopped"));
        }
        for (OperateErrorInfo info : result.getAllErrorInfo()) {
            System.out.println("  " + info);
        }
        System.out.println("== stored bills added, changed or removed:");
        Map<String, String> after = Store.snapshot();
        after.forEach((key, json) -> {
            if (!json.equals(before.get(key))) {
                System.out.println((before.containsKey(key) ? "changed " : "added ") + key + " " + json);
            }
        });
        before.keySet().stream().filter(key -> !after.containsKey(key)).forEach(key -> System.out.println("removed " + key));
    }
}
