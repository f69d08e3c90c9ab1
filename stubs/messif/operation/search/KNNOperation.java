// Stands in for MESSIF's messif.operation.search.KNNOperation.
package messif.operation.search;

import messif.operation.AbstractOperation;

/** Asks for the "k" objects nearest to its "query_record", measured by its optional "distance_function". */
public interface KNNOperation extends AbstractOperation {
}
