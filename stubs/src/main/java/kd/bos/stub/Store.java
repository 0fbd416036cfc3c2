// Stand-in for the kd.bos host platform: the in-memory store of bills by entity name, which the
// ORM and service helpers read and write, filled from a JSON data file or by tests. BOTP links
// are bills of the entity LINK_ENTITY (sourceentity, sourceid, targetentity, targetid).
package kd.bos.stub;

import java.io.Reader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class Store {

    public static final String LINK_ENTITY = "bos_botplink";

    private static final Map<String, Map<Long, DynamicObject>> BILLS = new LinkedHashMap<>();

    private static long lastId = 100000L;

    public static void clear() {
        BILLS.clear();
    }

    /** The stored bills of an entity by id, in the order they came. */
    private static Map<Long, DynamicObject> byId(String entity) {
        return BILLS.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** The stored bills of an entity, in the order they came. */
    public static Collection<DynamicObject> bills(String entity) {
        return byId(entity).values();
    }

    /** The stored bill itself, or null. */
    public static DynamicObject get(String entity, Object pk) {
        return pk == null ? null : byId(entity).get(Long.valueOf(pk.toString()));
    }

    /** Writes the properties the bill holds into the stored bill with its id; inserts a new one. */
    public static void save(DynamicObject bill) {
        if (bill.getPkValue() == null || bill.getLong("id") == 0L) {
            bill.set("id", ++lastId);
        }
        String entity = bill.getDataEntityType().getName();
        DynamicObject stored = get(entity, bill.getPkValue());
        if (stored == null) {
            stored = new DynamicObject(entity);
            byId(entity).put(bill.getLong("id"), stored);
        }
        for (Map.Entry<String, Object> value : bill.getValues().entrySet()) {
            stored.set(value.getKey(), copyValue(value.getValue()));
        }
    }

    /** Removes the bill and the links to and from it. */
    public static void remove(String entity, Object pk) {
        long id = Long.parseLong(pk.toString());
        byId(entity).remove(id);
        bills(LINK_ENTITY).removeIf(link -> entity.equals(link.getString("targetentity")) && link.getLong("targetid") == id
                || entity.equals(link.getString("sourceentity")) && link.getLong("sourceid") == id);
    }

    /** A copy of the bill holding its id and the named properties (all when props is null). */
    public static DynamicObject copy(DynamicObject bill, Collection<String> props) {
        DynamicObject copy = new DynamicObject(bill.getDataEntityType().getName());
        for (Map.Entry<String, Object> value : bill.getValues().entrySet()) {
            if (props == null || "id".equals(value.getKey()) || props.stream().anyMatch(p -> p.equals(value.getKey()) || p.startsWith(value.getKey() + "."))) {
                copy.set(value.getKey(), copyValue(value.getValue()));
            }
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value, null);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row, null)));
            return rows;
        }
        return value;
    }

    /** A bill, and the entry row a row of the query stands for (null for one row per bill). */
    public static class Row {
        public final DynamicObject bill;
        private final String entry;
        private final DynamicObject entryRow;

        Row(DynamicObject bill, String entry, DynamicObject entryRow) {
            this.bill = bill;
            this.entry = entry;
            this.entryRow = entryRow;
        }

        public Object get(String path) {
            if (entry != null && path.startsWith(entry + ".")) {
                return entryRow == null ? null : entryRow.get(path.substring(entry.length() + 1));
            }
            return bill.get(path);
        }
    }

    /**
     * The rows of the stored bills of an entity that pass every filter: one row per entry row when
     * a path or filter names a field of an entry ("entry.x"), else one row per bill.
     */
    public static List<Row> select(String entity, Collection<String> paths, QFilter[] filters) {
        List<String> all = new ArrayList<>(paths);
        if (filters != null) {
            for (QFilter filter : filters) {
                all.addAll(filter.getProperties());
            }
        }
        List<Row> rows = new ArrayList<>();
        for (DynamicObject bill : bills(entity)) {
            String entry = all.stream().filter(p -> p.contains(".")).map(p -> p.substring(0, p.indexOf('.')))
                    .filter(p -> bill.get(p) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<Row> billRows = new ArrayList<>();
            if (entry == null || bill.getDynamicObjectCollection(entry).isEmpty()) {
                billRows.add(new Row(bill, entry, null));
            } else {
                bill.getDynamicObjectCollection(entry).forEach(r -> billRows.add(new Row(bill, entry, r)));
            }
            for (Row row : billRows) {
                Function<String, Object> resolver = row::get;
                boolean match = true;
                for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                    match = match && filter.test(resolver);
                }
                if (match) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Fills the store from a JSON data file: {"entity": [ {bill}, ... ], ...}. */
    public static void load(Reader json) {
        for (Map.Entry<String, JsonElement> entity : JsonParser.parseReader(json).getAsJsonObject().entrySet()) {
            for (JsonElement bill : entity.getValue().getAsJsonArray()) {
                save((DynamicObject) fromJson(entity.getKey(), bill));
            }
        }
    }

    private static Object fromJson(String name, JsonElement json) {
        if (json.isJsonObject()) {
            DynamicObject object = new DynamicObject(name);
            json.getAsJsonObject().entrySet().forEach(e -> object.set(e.getKey(), fromJson(e.getKey(), e.getValue())));
            return object;
        }
        if (json.isJsonArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            json.getAsJsonArray().forEach(e -> rows.add((DynamicObject) fromJson(name, e)));
            return rows;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isNumber()) {
            BigDecimal number = value.getAsBigDecimal();
            return value.getAsString().matches("-?\\d+") ? (Object) number.longValueExact() : number;
        }
        String text = value.getAsString();
        if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(text, e);
            }
        }
        return text;
    }

    /** The bill as JSON text, dates as yyyy-MM-dd (with the time when it is not midnight). */
    public static String toJson(DynamicObject bill) {
        return toJsonElement(bill).toString();
    }

    private static JsonElement toJsonElement(Object value) {
        if (value instanceof DynamicObject) {
            JsonObject json = new JsonObject();
            ((DynamicObject) value).getValues().forEach((k, v) -> json.add(k, toJsonElement(v)));
            return json;
        }
        if (value instanceof DynamicObjectCollection) {
            JsonArray json = new JsonArray();
            ((DynamicObjectCollection) value).forEach(row -> json.add(toJsonElement(row)));
            return json;
        }
        if (value instanceof Date) {
            String time = new SimpleDateFormat("HH:mm:ss.SSS").format((Date) value);
            return new JsonPrimitive(new SimpleDateFormat("00:00:00.000".equals(time) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss.SSS").format((Date) value));
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString());
    }

    /** Every stored bill as JSON text, keyed "entity id". */
    public static Map<String, String> snapshot() {
        Map<String, String> snapshot = new LinkedHashMap<>();
        BILLS.forEach((entity, bills) -> bills.forEach((id, bill) -> snapshot.put(entity + " " + id, toJson(bill))));
        return snapshot;
    }
}
