// Stands in for MESSIF's messif.distance.impl.HammingDistanceLongs.
package messif.distance.impl;

import messif.distance.DistanceFunc;

/** The count of differing bits of two sketches. */
public class HammingDistanceLongs implements DistanceFunc<long[]> {

    private static final long serialVersionUID = 1L;

    @Override
    public float getDistance(long[] o1, long[] o2) {
        int bits = 0;
        for (int i = 0; i < o1.length; i++) {
            bits += Long.bitCount(o1[i] ^ o2[i]);
        }
        return bits;
    }
}
