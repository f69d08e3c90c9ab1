// Stands in for MESSIF's messif.bucket.impl.DiskBlockBucket: a plain stand-in that only keeps its
// settings, since nothing stores objects in it.
package messif.bucket.impl;

import java.io.File;

import messif.bucket.LocalBucket;

/** A bucket meant to keep its objects in blocks of a file. */
public class DiskBlockBucket extends LocalBucket {

    private final long capacity;
    private final long softCapacity;
    private final long lowOccupation;
    private final File file;

    public DiskBlockBucket(long capacity, long softCapacity, long lowOccupation, File file) {
        this.capacity = capacity;
        this.softCapacity = softCapacity;
        this.lowOccupation = lowOccupation;
        this.file = file;
    }
}
