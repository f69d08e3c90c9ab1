// Stands in for MESSIF's messif.data.DataObject.
package messif.data;

import java.io.IOException;
import java.util.Map;

import messif.record.RecordImpl;
import messif.utility.json.JSONWriter;

/** A top-level object of an objects file. */
public class DataObject extends RecordImpl {

    private static final long serialVersionUID = 1L;

    public DataObject(Map<String, Object> map) {
        super(map);
    }

    public void writeJSON(JSONWriter writer) throws IOException {
        writer.write(getMap());
    }
}
