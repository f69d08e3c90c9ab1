/*
 * Reads k-NN results stored as JSON data objects and turns each into a
 * Messif2KNNResultFileParser.EvaluatedQuery, so the same evaluation code handles both result
 * formats. getBufferedReader first skips a header line. parse then reads each record's "result"
 * field: the query "_id", the ids of the answer records with their distances, and the
 * OperationTime and DistanceComputations statistics.
 */
package tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import messif.data.DataObject;
import messif.data.util.StreamDataObjectIterator;
import messif.record.RecordImpl;

/**
 * Parser of k-NN query results stored as JSON records (MESSIF 3).
 */
public class Messif3KNNResultFileParser {

    /**
     * Holds at most 1000 queries; the getter returns this list itself.
     */
    private List<Messif2KNNResultFileParser.EvaluatedQuery> evaluatedQueries;
    private final String fileName;

    public Messif3KNNResultFileParser(String filePath) {
        this(filePath, -1);
    }

    public Messif3KNNResultFileParser(String filePath, int k) {
        this.fileName = new File(filePath).getName();
        evaluatedQueries = new ArrayList<>();
        parse(filePath, k);
    }

    private void parse(String jsonResult, int k) {
        System.out.println("Processing file "+jsonResult);
        BufferedReader r = getBufferedReader(jsonResult);
        StreamDataObjectIterator iterator = new StreamDataObjectIterator(r);
        // Stops after 1000 queries, so later records in a larger file are not read.
        while (iterator.hasNext() && evaluatedQueries.size()<1000) {
            DataObject obj = iterator.next();
            // A record without a "result" entry gives null here, and the next line then throws
            // NullPointerException.
            RecordImpl res = (RecordImpl) obj.getMap().get("result");
            RecordImpl query = res.getField("query", RecordImpl.class);
            RecordImpl opAnswer = res.getField("opAnswer", RecordImpl.class);
            String locatorURI = query.getField("_id", String.class);
            List<String> nearestNeighbours = getAnswerLocators(opAnswer.getField("answer_records", Object[].class));
            List<Float> distances = getAnswerDistances(opAnswer.getField("answer_distances", float[].class));
            // A non-negative k keeps the first k neighbours, a negative k all.
            if (k >= 0 && k < nearestNeighbours.size()) {
                nearestNeighbours = nearestNeighbours.subList(0, k);
                distances = distances.subList(0, k);
            }
            // JSON records carry no header line, so EvaluatedQuery.print with a null prefix prints
            // an empty line for these queries.
            String firstLine = "";
            RecordImpl stats = opAnswer.getField("statistics", RecordImpl.class);
            Integer time = stats.getField("OperationTime", Integer.class);
            Integer distanceComputations = stats.getField("DistanceComputations", Integer.class);
            evaluatedQueries.add(new Messif2KNNResultFileParser.EvaluatedQuery(distanceComputations, firstLine, locatorURI, nearestNeighbours, distances, fileName, time));
        }
    }

    // skips the first line unless it already starts a JSON record
    private static BufferedReader getBufferedReader(String filePath){
        try {
            BufferedReader ret = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath))));
            // Only the first character is looked at, so a first line of any length can be kept. A
            // first line that does not start with "{" is taken as a header and skipped.
            ret.mark(1);
            // An empty file reads -1, which is not "{", so readLine is called and finds nothing.
            int first = ret.read();
            ret.reset();
            if(first != '{')
                ret.readLine();
            return ret;
        } catch (IOException ex) {
            Logger.getLogger(Messif3KNNResultFileParser.class.getName()).log(Level.SEVERE, null, ex);
            // The error is logged and null is returned, and parse passes that null on to
            // StreamDataObjectIterator.
            return null;
        }
    }

    private static List<String> getAnswerLocators(Object[] field) {
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < field.length; i++) {
            // Each answer element must be a RecordImpl. Its "_id" is taken in answer order, so
            // index i matches distance i.
            RecordImpl record = (RecordImpl) field[i];
            ret.add(record.getField("_id", String.class));
        }
        return ret;
    }

    private static List<Float> getAnswerDistances(float[] dists) {
        List<Float> ret = new ArrayList<>();
        for (int i = 0; i < dists.length; i++) {
            // Boxes each float in order, keeping positions aligned with the locators from
            // getAnswerLocators.
            ret.add(dists[i]);
        }
        return ret;
    }

    public List<Messif2KNNResultFileParser.EvaluatedQuery> getEvaluatedQueries() {
        return evaluatedQueries;
    }

}
