// Stands in for MESSIF's messif.operation.params.ApproximateSearch.
package messif.operation.params;

/** The params of an approximate search. */
public interface ApproximateSearch {

    /** ABS_OBJ_COUNT: "approx_param" is the most objects examined. */
    enum Type {
        ABS_OBJ_COUNT
    }
}
