// Stands in for MESSIF's messif.bucket.impl.DiskBlockBucket: it keeps its objects in its file as one
// serialized list, and the capacities are not used.
package messif.bucket.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import messif.bucket.LocalBucket;
import messif.data.DataObject;

/** A bucket that keeps its objects in a file; an empty file is an empty bucket. */
public class DiskBlockBucket extends LocalBucket {

    private static final long serialVersionUID = 1L;
    private final File file;

    public DiskBlockBucket(long capacity, long softCapacity, long lowOccupation, File file) {
        this.file = file;
    }

    @Override
    public void addObjects(List<DataObject> objects) throws IOException {
        List<DataObject> all = getAllObjects();
        all.addAll(objects);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(all);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<DataObject> getAllObjects() throws IOException {
        if (file.length() == 0) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<DataObject>) in.readObject();
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
    }
}
