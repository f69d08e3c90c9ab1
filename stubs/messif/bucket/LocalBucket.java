// Stands in for MESSIF's messif.bucket.LocalBucket.
package messif.bucket;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import messif.data.DataObject;

/** A bucket of objects kept by this process. */
public abstract class LocalBucket implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Adds the objects after those already held. */
    public abstract void addObjects(List<DataObject> objects) throws IOException;

    /** All objects held, in the order they were added. */
    public abstract List<DataObject> getAllObjects() throws IOException;
}
