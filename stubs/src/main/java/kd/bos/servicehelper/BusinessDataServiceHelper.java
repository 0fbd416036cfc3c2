// Stand-in for the kd.bos host platform: loads copies of stored bills holding their id and the
// named properties (a named entry or reference comes whole).
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        List<String> props = Arrays.stream(selectProperties.split(",")).map(String::trim).collect(Collectors.toList());
        return Store.select(entity, Collections.emptyList(), filters).stream().map(row -> row.bill).distinct()
                .map(bill -> Store.copy(bill, props)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] bills = load(entity, selectProperties, filters);
        return bills.length == 0 ? null : bills[0];
    }

    /** The whole bill. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject bill = Store.get(entity, pk);
        return bill == null ? null : Store.copy(bill, null);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) {
        return loadSingle(entity, selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
    }
}
