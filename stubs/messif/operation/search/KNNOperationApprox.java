// Stands in for MESSIF's messif.operation.search.KNNOperationApprox.
package messif.operation.search;

import messif.operation.params.ApproximateSearch;

/** A k-NN operation bounded by its "approx_type" and "approx_param". */
public interface KNNOperationApprox extends KNNOperation, ApproximateSearch {
}
