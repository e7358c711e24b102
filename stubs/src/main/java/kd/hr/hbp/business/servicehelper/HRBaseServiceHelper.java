/*
 * Stand-in for the host platform's entity repository: one in-memory store of records per entity
 * name, shared by every helper. Queries give one row per matching entry of an entry list they
 * touch (the row holds that entry in place of the list); loads give whole records.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();
    private static final AtomicLong ID_SEQUENCE = new AtomicLong(1_000_000L);

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private Map<Long, DynamicObject> records() {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject();
    }

    /**
     * The store keeps the passed object itself, so later changes to it show in every query without
     * another save, unlike the platform, which writes the values to the database.
     */
    public void save(DynamicObject[] dynamicObjects) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            records().put(assignIds(dynamicObject), dynamicObject);
        }
    }

    public void update(DynamicObject[] dynamicObjects) {
        save(dynamicObjects);
    }

    private static long assignIds(DynamicObject dynamicObject) {
        if (dynamicObject.getLong("id") == 0L) {
            dynamicObject.set("id", ID_SEQUENCE.incrementAndGet());
        }
        dynamicObject.getValues().values().stream()
                .filter(DynamicObjectCollection.class::isInstance)
                .forEach(entries -> ((DynamicObjectCollection) entries).forEach(HRBaseServiceHelper::assignIds));
        return dynamicObject.getLong("id");
    }

    public void deleteByFilter(QFilter[] filters) {
        records().values().removeAll(Arrays.asList(load("", filters)));
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return rows(selectProperties, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pkId) {
        return queryOne("", pkId);
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return queryOne(selectProperties, idFilter(pkId));
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return rows(selectProperties, filters, null).stream().findFirst().orElse(null);
    }

    public DynamicObject queryOriginalOne(String selectProperties, Object pkId) {
        return queryOne(selectProperties, pkId);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return query(selectProperties, filters, orderBy);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(rows(selectProperties, filters, null));
        return collection;
    }

    /**
     * selectProperties is ignored and whole stored records come back, while the platform loads
     * only the named properties.
     */
    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return records().values().stream()
                .filter(record -> !expand(record, "", filters).isEmpty())
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject loadOne(String selectProperties, QFilter[] filters) {
        return Arrays.stream(load(selectProperties, filters)).findFirst().orElse(null);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return loadOne("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return load("", filters);
    }

    public int count(String entityName, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).load("", filters).length;
    }

    public boolean isExists(QFilter[] filters) {
        return load("", filters).length > 0;
    }

    private static QFilter[] idFilter(Object pkId) {
        return new QFilter[]{new QFilter("id", "=", pkId)};
    }

    /**
     * Rows carry every field of their record whatever selectProperties names, while the platform's
     * query returns only the selected properties.
     */
    private List<DynamicObject> rows(String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = records().values().stream()
                .flatMap(record -> expand(record, selectProperties, filters).stream())
                .collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(orderComparator(orderBy));
        }
        return rows;
    }

    /**
     * The record's rows that meet every filter: one per entry of each entry list that the select
     * properties or filters name, or the record itself when they name none.
     */
    private static List<DynamicObject> expand(DynamicObject record, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        rows.add(record);
        Stream.concat(Arrays.stream(selectProperties.split(",")), Arrays.stream(filters).map(QFilter::getProperty))
                .map(String::trim)
                .filter(path -> path.contains("."))
                .map(path -> path.substring(0, path.indexOf('.')))
                .distinct()
                .filter(name -> record.get(name) instanceof DynamicObjectCollection)
                .forEach(name -> {
                    List<DynamicObject> entries = new ArrayList<>((DynamicObjectCollection) record.get(name));
                    if (entries.isEmpty()) {
                        entries.add(null);
                    }
                    List<DynamicObject> expanded = new ArrayList<>();
                    for (DynamicObject row : rows) {
                        for (DynamicObject entry : entries) {
                            DynamicObject copy = new DynamicObject();
                            copy.getValues().putAll(row.getValues());
                            copy.set(name, entry);
                            expanded.add(copy);
                        }
                    }
                    rows.clear();
                    rows.addAll(expanded);
                });
        rows.removeIf(row -> !Arrays.stream(filters).allMatch(filter -> filter.test(row)));
        return rows;
    }

    private static Comparator<DynamicObject> orderComparator(String orderBy) {
        Comparator<DynamicObject> comparator = (first, second) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> byField = (first, second) -> QFilter.compareValues(first.get(words[0]), second.get(words[0]));
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        return comparator;
    }
}
