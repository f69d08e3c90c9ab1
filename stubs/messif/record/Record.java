// Stands in for MESSIF's messif.record.Record.
package messif.record;

import java.util.Map;

/** Named fields of a record. */
public interface Record {

    Map<String, Object> getMap();

    Object getField(String name);

    /** The field as the given class; numbers and number arrays are converted where needed. */
    <T> T getField(String name, Class<T> type);
}
