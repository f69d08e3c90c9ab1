// Stands in for MESSIF's messif.bucket.CapacityFullException.
package messif.bucket;

/** A bucket has no room left. */
public class CapacityFullException extends Exception {

    private static final long serialVersionUID = 1L;
}
