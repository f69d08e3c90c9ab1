// Stands in for MESSIF's messif.record.RecordImpl.
package messif.record;

import java.io.Serializable;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

/** A record backed by a map, written to JSON as that map. */
public class RecordImpl implements ModifiableRecord, Serializable {

    private static final long serialVersionUID = 1L;
    private final Map<String, Object> map;

    public RecordImpl(Map<String, Object> map) {
        this.map = map;
    }

    @JsonValue
    @Override
    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public Object getField(String name) {
        return map.get(name);
    }

    @Override
    public <T> T getField(String name, Class<T> type) {
        Object value = map.get(name);
        if (value instanceof Number && !type.isInstance(value)) {
            Number number = (Number) value;
            value = type == Integer.class ? (Object) number.intValue() : type == Long.class ? (Object) number.longValue()
                    : type == Float.class ? (Object) number.floatValue() : (Object) number.doubleValue();
        } else if (value instanceof long[] && type == float[].class) {
            long[] longs = (long[]) value;
            float[] floats = new float[longs.length];
            for (int i = 0; i < longs.length; i++) {
                floats[i] = longs[i];
            }
            value = floats;
        }
        return type.cast(value);
    }
}
