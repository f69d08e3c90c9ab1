// Stands in for MESSIF's messif.operation.OperationBuilder.
package messif.operation;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import messif.record.RecordImpl;
import messif.utility.proxy.annotations.Set;

/** Builds an operation: an instance of its interface holding the params. */
public class OperationBuilder {

    private final String name;
    private final Class<? extends AbstractOperation> type;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean checkFields;

    private OperationBuilder(String name, Class<? extends AbstractOperation> type) {
        this.name = name;
        this.type = type;
    }

    public static OperationBuilder create(Class<? extends AbstractOperation> type) {
        return new OperationBuilder(type.getSimpleName(), type);
    }

    public static OperationBuilder create(String name) {
        return new OperationBuilder(name, AbstractOperation.class);
    }

    public OperationBuilder addParam(String name, Object value) {
        params.put(name, value);
        return this;
    }

    /** With true, build refuses a null param. */
    public OperationBuilder checkFields(boolean checkFields) {
        this.checkFields = checkFields;
        return this;
    }

    public AbstractOperation build() {
        if (checkFields && params.containsValue(null)) {
            throw new IllegalArgumentException("A param of " + name + " is null: " + params);
        }
        RecordImpl record = new RecordImpl(new LinkedHashMap<>(params));
        return (AbstractOperation) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Set set = method.getAnnotation(Set.class);
            if (set != null) {
                record.getMap().put(set.field(), args[0]);
                return null;
            }
            switch (method.getName()) {
                case "getParams":
                    return record;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    return name + " " + record.getMap();
            }
        });
    }

    /** The name and params as a map. */
    public Map<String, Object> buildMap() {
        Map<String, Object> map = new LinkedHashMap<>(params);
        map.put("operation", name);
        return map;
    }
}
