// Stands in for MESSIF's messif.operation.crud.InsertOperation.
package messif.operation.crud;

import messif.operation.AbstractOperation;

/** Inserts the DataObject[] of its "records" param. */
public interface InsertOperation extends AbstractOperation {
}
