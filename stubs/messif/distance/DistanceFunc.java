// Stands in for MESSIF's messif.distance.DistanceFunc.
package messif.distance;

import java.io.Serializable;

/** A distance between two objects of type T. */
public interface DistanceFunc<T> extends Serializable {

    float getDistance(T o1, T o2);

    /**
     * The distance, or Float.POSITIVE_INFINITY where it can tell, without computing it, that the
     * object is not wanted within the given threshold.
     */
    default float getDistance(T o1, T o2, float threshold) {
        return getDistance(o1, o2);
    }
}
