// Stands in for MESSIF's messif.distance.impl.L2DistanceFloats.
package messif.distance.impl;

import messif.distance.DistanceFunc;

/** The Euclidean distance of two float vectors. */
public class L2DistanceFloats implements DistanceFunc<float[]> {

    private static final long serialVersionUID = 1L;

    @Override
    public float getDistance(float[] o1, float[] o2) {
        double sum = 0;
        for (int i = 0; i < o1.length; i++) {
            sum += (o1[i] - o2[i]) * (o1[i] - o2[i]);
        }
        return (float) Math.sqrt(sum);
    }
}
