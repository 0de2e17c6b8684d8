// Stand-in for the host platform: the in-memory store behind BusinessDataServiceHelper and
// SaveServiceHelper, see README.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Keeps every record as it was last written, by entity and id. A reference is kept as the entity
 * and id of the record it points to, and reads that record as it is stored at the time of the
 * load. Stored records are never changed in place: a write puts a new one, so that a snapshot is
 * a copy of the tables.
 */
public final class DataStore {
    private static Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();
    private static long lastId = 100000L;

    /** Writes the fields that the record holds over the stored ones; a new record gets its id. */
    public static void write(DynamicObject record) {
        if (record.getPkValue() == null) {
            record.set("id", ++lastId);
        }
        Map<Long, DynamicObject> table = tables.computeIfAbsent(record.getEntityName(), name -> new TreeMap<>());
        Long id = (Long) record.getPkValue();
        table.put(id, merge(table.get(id), record));
    }

    /** Loads a record; with fields, only those (an entry's also as "entry.field") and its id. */
    public static DynamicObject load(String entityName, Object id, Collection<String> fields) {
        DynamicObject stored = tables.getOrDefault(entityName, Map.of()).get(id);
        return stored == null ? null : copy(stored, fields, "");
    }

    /** Loads the first record, in the order of ids, that every filter accepts. */
    public static DynamicObject find(String entityName, QFilter[] filters, Collection<String> fields) {
        for (DynamicObject stored : tables.getOrDefault(entityName, Map.of()).values()) {
            DynamicObject record = copy(stored, null, "");
            if (Arrays.stream(filters).allMatch(filter -> filter.test(record))) {
                return copy(stored, fields, "");
            }
        }
        return null;
    }

    public static Object snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        tables.forEach((name, table) -> copy.put(name, new TreeMap<>(table)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        tables = (Map<String, Map<Long, DynamicObject>>) snapshot;
    }

    /** The records written since the snapshot, as they are stored (references as entity and id). */
    @SuppressWarnings("unchecked")
    public static List<DynamicObject> changedSince(Object snapshot) {
        Map<String, Map<Long, DynamicObject>> before = (Map<String, Map<Long, DynamicObject>>) snapshot;
        List<DynamicObject> changed = new ArrayList<>();
        tables.forEach((name, table) -> table.forEach((id, stored) -> {
            if (before.getOrDefault(name, Map.of()).get(id) != stored) {
                changed.add(stored);
            }
        }));
        return changed;
    }

    private static DynamicObject merge(DynamicObject stored, DynamicObject record) {
        DynamicObject merged = new DynamicObject(record.getEntityName());
        if (stored != null) {
            merged.getValues().putAll(stored.getValues());
        }
        record.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                // Rows are matched by their place in the entry.
                DynamicObjectCollection oldRows = merged.getDynamicObjectCollection(name);
                DynamicObjectCollection newRows = (DynamicObjectCollection) value;
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (int i = 0; i < Math.max(oldRows.size(), newRows.size()); i++) {
                    rows.add(i >= newRows.size() ? oldRows.get(i) : merge(i < oldRows.size() ? oldRows.get(i) : null, newRows.get(i)));
                }
                merged.set(name, rows);
            } else if (value instanceof DynamicObject) {
                DynamicObject reference = new DynamicObject(((DynamicObject) value).getEntityName());
                reference.set("id", ((DynamicObject) value).getPkValue());
                merged.set(name, reference);
            } else {
                merged.set(name, value);
            }
        });
        return merged;
    }

    private static DynamicObject copy(DynamicObject stored, Collection<String> fields, String entryPrefix) {
        DynamicObject record = new DynamicObject(stored.getEntityName());
        stored.getValues().forEach((name, value) -> {
            if (fields != null && !"id".equals(name) && !fields.contains(name) && !fields.contains(entryPrefix + name)) {
                return;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, fields, name + "."));
                }
            } else if (value instanceof DynamicObject) {
                record.set(name, load(((DynamicObject) value).getEntityName(), ((DynamicObject) value).getPkValue(), null));
            } else {
                record.set(name, value);
            }
        });
        return record;
    }
}
