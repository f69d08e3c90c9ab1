package messif.distance.impl;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import messif.data.DataObject;

public class SecondaryFilteringByHammingDistanceFunctionTest {

    private static DataObject object(float x, long... sketch) {
        return new DataObject(Map.of("sapir", new float[]{x}, "sk", sketch));
    }

    @Test
    public void hammingDistanceCountsDifferingBitsOfEveryLong() {
        assertEquals(67f, new HammingDistanceLongs().getDistance(new long[]{0b1011, -1}, new long[]{0, 0}), 0);
    }

    @Test
    public void hammingLimitIsPickedFromTheRadius() {
        SecondaryFilteringByHammingDistanceFunction dist = new SecondaryFilteringByHammingDistanceFunction(
                new HammingDistanceLongs(), new L2DistanceFloats(), new float[]{1, 3}, new int[]{2, 5}, "sk", "sapir");
        DataObject query = object(0, 0);
        DataObject threeBitsOff = object(4, 0b111);
        // radius up to 1: at most 2 bits, so the object is dropped without its distance
        assertEquals(Float.POSITIVE_INFINITY, dist.getDistance(query, threeBitsOff, 0.5f), 0);
        assertEquals(Float.POSITIVE_INFINITY, dist.getDistance(query, threeBitsOff, 1f), 0);
        // radius up to 3: at most 5 bits; beyond the last threshold or before k are found: no limit
        assertEquals(4f, dist.getDistance(query, threeBitsOff, 2f), 0);
        assertEquals(4f, dist.getDistance(query, threeBitsOff, 3.5f), 0);
        assertEquals(4f, dist.getDistance(query, threeBitsOff, Float.POSITIVE_INFINITY), 0);
    }
}
