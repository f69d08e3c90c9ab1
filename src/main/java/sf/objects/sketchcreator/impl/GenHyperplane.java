package sf.objects.sketchcreator.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import main.tools.Tools;

import messif.data.DataObject;
import messif.distance.DistanceFunc;

import sf.objects.sketchcreator.ObjectToSketchTransformator;

/**
 * Sketches by generalized hyperplanes: bit i is 1 when the object is nearer to the first pivot of
 * the i-th pair than to its second. The sketch is a long[] (bit i in element i/64, bit i%64) under
 * "sk" + bits + "_long".
 */
public class GenHyperplane implements ObjectToSketchTransformator {

    @SuppressWarnings("rawtypes")
    private final DistanceFunc dist;
    private final DataObject[] pivots;
    private final int[] firstPivots;
    private final int[] secondPivots;

    /**
     * pairsCsv holds a pair a line: two 0-based indexes into pivots, separated by ";" or ",". A
     * failed read throws UncheckedIOException.
     */
    @SuppressWarnings("rawtypes")
    public GenHyperplane(DistanceFunc dist, DataObject[] pivots, String pairsCsv) {
        this.dist = dist;
        this.pivots = pivots;
        try {
            List<String>[] pairs = Tools.parseCsvKeysValues(pairsCsv);
            firstPivots = Tools.listStringsToArrayInts(pairs[0]);
            secondPivots = Tools.listStringsToArrayInts(pairs[1]);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public DataObject[] addSketchesToDataObjects(String objName, DataObject[] objects, int parallelism) {
        ExecutorService pool = Executors.newFixedThreadPool(parallelism);
        try {
            List<Future<DataObject>> sketched = new ArrayList<>();
            for (DataObject object : objects) {
                sketched.add(pool.submit(() -> addSketch(objName, object)));
            }
            DataObject[] ret = new DataObject[objects.length];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = sketched.get(i).get();
            }
            return ret;
        } catch (InterruptedException | ExecutionException ex) {
            throw new IllegalStateException(ex);
        } finally {
            pool.shutdown();
        }
    }

    @SuppressWarnings("unchecked")
    private DataObject addSketch(String objName, DataObject object) {
        long[] sketch = new long[(firstPivots.length + 63) / 64];
        for (int i = 0; i < firstPivots.length; i++) {
            if (dist.getDistance(object, pivots[firstPivots[i]]) < dist.getDistance(object, pivots[secondPivots[i]])) {
                sketch[i / 64] |= 1L << (i % 64);
            }
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("_id", object.getField("_id"));
        map.put(objName, object);
        map.put("sk" + firstPivots.length + "_long", sketch);
        return new DataObject(map);
    }
}
