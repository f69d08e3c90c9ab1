// Stands in for MESSIF's messif.bucket.LocalBucket: a plain stand-in, no storage behind it.
package messif.bucket;

/** A bucket of objects kept by this process. */
public abstract class LocalBucket {
}
