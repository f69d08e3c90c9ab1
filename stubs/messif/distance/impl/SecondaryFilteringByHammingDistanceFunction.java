// Stands in for MESSIF's messif.distance.impl.SecondaryFilteringByHammingDistanceFunction.
package messif.distance.impl;

import java.io.IOException;
import java.util.List;

import main.tools.Tools;
import messif.data.DataObject;
import messif.distance.DistanceFunc;

/**
 * The primary distance of two objects' primField values, skipped when their sketches under
 * sketchField are too far apart: with r the current k-th distance, the Hamming limit is
 * hamThresholds[i] for the first i with r <= primThresholds[i], and there is none beyond the last.
 */
public class SecondaryFilteringByHammingDistanceFunction implements DistanceFunc<DataObject> {

    private static final long serialVersionUID = 1L;
    private final HammingDistanceLongs hamDist;
    @SuppressWarnings("rawtypes")
    private final DistanceFunc primDist;
    private float[] primThresholds;
    private int[] hamThresholds;
    private final String sketchField;
    private final String primField;

    @SuppressWarnings("rawtypes")
    public SecondaryFilteringByHammingDistanceFunction(HammingDistanceLongs hamDist, DistanceFunc primDist, float[] primThresholds, int[] hamThresholds, String sketchField, String primField) {
        this.hamDist = hamDist;
        this.primDist = primDist;
        this.primThresholds = primThresholds;
        this.hamThresholds = hamThresholds;
        this.sketchField = sketchField;
        this.primField = primField;
    }

    /** Reads the thresholds from a CSV file: a primary threshold and its Hamming one a line. */
    @SuppressWarnings("rawtypes")
    public SecondaryFilteringByHammingDistanceFunction(DistanceFunc primDist, String thresholdCsv, String sketchField, String primField) throws IOException {
        this(new HammingDistanceLongs(), primDist, null, null, sketchField, primField);
        List<String>[] thresholds = Tools.parseCsvKeysValues(thresholdCsv);
        primThresholds = Tools.listStringsToArrayFloats(thresholds[0]);
        hamThresholds = Tools.listStringsToArrayInts(thresholds[1]);
    }

    @Override
    public float getDistance(DataObject o1, DataObject o2) {
        return getDistance(o1, o2, Float.POSITIVE_INFINITY);
    }

    /** Float.POSITIVE_INFINITY, without the primary distance, for sketches beyond the limit. */
    @Override
    @SuppressWarnings("unchecked")
    public float getDistance(DataObject o1, DataObject o2, float threshold) {
        for (int i = 0; i < primThresholds.length; i++) {
            if (threshold <= primThresholds[i]) {
                if (hamDist.getDistance(o1.getField(sketchField, long[].class), o2.getField(sketchField, long[].class)) > hamThresholds[i]) {
                    return Float.POSITIVE_INFINITY;
                }
                break;
            }
        }
        return primDist.getDistance(o1.getField(primField), o2.getField(primField));
    }
}
