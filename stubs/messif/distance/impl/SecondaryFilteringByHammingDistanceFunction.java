// Stands in for MESSIF's messif.distance.impl.SecondaryFilteringByHammingDistanceFunction.
package messif.distance.impl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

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
        List<String> lines = Files.readAllLines(Paths.get(thresholdCsv));
        primThresholds = new float[lines.size()];
        hamThresholds = new int[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            String[] pair = lines.get(i).split("[;,]");
            primThresholds[i] = Float.parseFloat(pair[0].trim());
            hamThresholds[i] = Integer.parseInt(pair[1].trim());
        }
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
