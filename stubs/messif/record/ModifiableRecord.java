// Stands in for MESSIF's messif.record.ModifiableRecord.
package messif.record;

/** A record whose map may be changed. */
public interface ModifiableRecord extends Record {
}
