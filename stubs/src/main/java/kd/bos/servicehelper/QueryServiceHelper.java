// Stand-in for the kd.bos host platform: ORM queries on the in-memory store. Rows are flat and
// keyed by the select strings as written; a referenced object is given by its pk.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return query(entity, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        // Each select string is used as written, both as the path read from the store and as the
        // key of the result row, so an alias such as "a as b" is not split here, unlike the
        // platform ORM, which names the column b.
        List<String> fields = Arrays.stream(selectFields.split(",")).map(String::trim).collect(Collectors.toList());
        List<String[]> orders = orderBy == null ? new ArrayList<>() : Arrays.stream(orderBy.split(","))
                .map(o -> o.trim().split("\\s+")).collect(Collectors.toList());
        List<String> paths = new ArrayList<>(fields);
        orders.forEach(o -> paths.add(o[0]));
        List<Store.Row> rows = Store.select(entity, paths, filters);
        rows.sort((a, b) -> {
            for (String[] order : orders) {
                int c = QFilter.compareValues(a.get(order[0]), b.get(order[0]));
                if (c != 0) {
                    return order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? -c : c;
                }
            }
            return 0;
        });
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Store.Row row : top < 0 ? rows : rows.subList(0, Math.min(top, rows.size()))) {
            DynamicObject flat = new DynamicObject(entity);
            for (String field : fields) {
                Object value = row.get(field);
                flat.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(flat);
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.select(entity, new ArrayList<>(), filters).isEmpty();
    }
}
