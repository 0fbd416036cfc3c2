// Stand-in for the kd.bos host platform: an ORM filter. and/or change this filter and are
// evaluated left to right; "coll.x" names field x of the rows of entry coll, "a.b" field b of the
// referenced object a (the store resolves both).
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every property that this filter and its nested filters read. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        nests.forEach(n -> properties.addAll(((QFilter) n[1]).getProperties()));
        return properties;
    }

    /** Evaluates the filter on the values that the resolver gives for each property. */
    public boolean test(Function<String, Object> resolver) {
        boolean result = matches(resolver.apply(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(resolver);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(Object stored) {
        switch (cp) {
            case "=":
                return stored != null && compareValues(stored, value) == 0;
            case "!=":
            case "<>":
                return stored == null || compareValues(stored, value) != 0;
            case "in":
                return stored != null && elements().stream().anyMatch(v -> compareValues(stored, v) == 0);
            case "not in":
                return stored == null || elements().stream().noneMatch(v -> compareValues(stored, v) == 0);
            case ">":
                return stored != null && value != null && compareValues(stored, value) > 0;
            case ">=":
                return stored != null && value != null && compareValues(stored, value) >= 0;
            case "<":
                return stored != null && value != null && compareValues(stored, value) < 0;
            case "<=":
                return stored != null && value != null && compareValues(stored, value) <= 0;
            default:
                throw new IllegalArgumentException("compare not supported: " + cp);
        }
    }

    private Collection<?> elements() {
        return value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
    }

    /**
     * Numbers by value whatever their class, dates by time, a referenced object by its pk, the
     * rest as text; null sorts first. Also used by the store to order query rows.
     */
    public static int compareValues(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a.toString().compareTo(b.toString());
    }
}
