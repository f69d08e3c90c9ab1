// Stands in for MESSIF's messif.operation.AbstractOperation.
package messif.operation;

import messif.record.ModifiableRecord;

/** An operation: an interface instance built by OperationBuilder around its params. */
public interface AbstractOperation {

    ModifiableRecord getParams();
}
