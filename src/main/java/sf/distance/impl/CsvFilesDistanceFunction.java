package sf.distance.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.tools.Tools;

import messif.distance.DistanceFunc;
import messif.record.Record;

/**
 * Distances read from a full distance matrix: the objects of the ids file, in file order, index
 * its lines and columns, and two records are matched by their "_id".
 */
public class CsvFilesDistanceFunction implements DistanceFunc<Record> {

    private static final long serialVersionUID = 1L;
    private final Map<Object, Integer> indexes = new HashMap<>();
    private final float[][] matrix;

    /**
     * Line i of matrixFile holds the distances from the i-th object of idsFile to each of its
     * objects, separated by ";", "," or white space. A failed read throws UncheckedIOException.
     */
    public CsvFilesDistanceFunction(String idsFile, String matrixFile) {
        Tools.getObjects(idsFile).forEach(o -> indexes.put(o.getField("_id"), indexes.size()));
        try {
            List<String> lines = Files.readAllLines(Paths.get(matrixFile));
            matrix = new float[lines.size()][];
            for (int i = 0; i < matrix.length; i++) {
                matrix[i] = Tools.listStringsToArrayFloats(List.of(lines.get(i).trim().split("[;,\\s]+")));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public float getDistance(Record o1, Record o2) {
        return matrix[indexes.get(o1.getField("_id"))][indexes.get(o2.getField("_id"))];
    }
}
