package main.tools;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import messif.data.DataObject;
import messif.data.util.StreamDataObjectIterator;

/**
 * Helpers for reading CSV and objects files and for converting lists of strings.
 */
public class Tools {

    /**
     * Reads a CSV file of two columns separated by ";" or ",": index 0 holds the first column and
     * index 1 the second, by line.
     */
    @SuppressWarnings("unchecked")
    public static List<String>[] parseCsvKeysValues(String path) throws IOException {
        List<String>[] ret = new List[]{new ArrayList<>(), new ArrayList<>()};
        for (String line : Files.readAllLines(Paths.get(path))) {
            String[] pair = line.split("[;,]");
            ret[0].add(pair[0].trim());
            ret[1].add(pair[1].trim());
        }
        return ret;
    }

    public static float[] listStringsToArrayFloats(List<String> list) {
        float[] ret = new float[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = Float.parseFloat(list.get(i));
        }
        return ret;
    }

    public static int[] listStringsToArrayInts(List<String> list) {
        return list.stream().mapToInt(Integer::parseInt).toArray();
    }

    public static List<Integer> transformStringsToIntegers(List<String> list) {
        List<Integer> ret = new ArrayList<>();
        list.forEach(s -> ret.add(Integer.valueOf(s)));
        return ret;
    }

    /**
     * Every object of an objects file; a failed read throws UncheckedIOException.
     */
    public static List<DataObject> getObjects(String path) {
        try {
            List<DataObject> ret = new ArrayList<>();
            new StreamDataObjectIterator(path).forEachRemaining(ret::add);
            return ret;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static DataObject[] getObjectsArray(String path) {
        return getObjects(path).toArray(new DataObject[0]);
    }
}
