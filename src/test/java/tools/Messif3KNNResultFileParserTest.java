/*
 * Messif3KNNResultFileParserTest checks that Messif3KNNResultFileParser reads one JSON record per
 * line. From each record it takes the query _id, the answer ids and distances, and the time and
 * distance computations from statistics. A first line that is not JSON is passed over. It also
 * checks the k limit and a single record line with no header that is much longer than usual.
 */
package tools;

import static algorithms.JobFiles.write;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import tools.Messif2KNNResultFileParser.EvaluatedQuery;

public class Messif3KNNResultFileParserTest {

    @Test
    public void readsOneQueryARecordAndKeepsTheFirstK() throws Exception {
        write("knn-results.json", "results of the queries",
                "{\"result\": {\"query\": {\"_id\": \"5\"}, \"opAnswer\": {\"answer_records\": [{\"_id\": \"7\"}, {\"_id\": \"9\"}], \"answer_distances\": [0.5, 0.75], \"statistics\": {\"OperationTime\": 12, \"DistanceComputations\": 340}}}}",
                "{\"result\": {\"query\": {\"_id\": \"6\"}, \"opAnswer\": {\"answer_records\": [{\"_id\": \"1\"}, {\"_id\": \"2\"}], \"answer_distances\": [1, 2], \"statistics\": {\"OperationTime\": 3, \"DistanceComputations\": 20}}}}");

        // A k of -1 keeps every neighbour, here both of each query.
        List<EvaluatedQuery> all = new Messif3KNNResultFileParser("knn-results.json", -1).getEvaluatedQueries();
        assertEquals(2, all.size());
        EvaluatedQuery first = all.get(0);
        assertEquals("5", first.getLocatorURI());
        assertEquals(Arrays.asList(7, 9), first.getNearestNeighbours());
        assertEquals(Arrays.asList(0.5f, 0.75f), first.getDistances());
        assertEquals(Integer.valueOf(12), first.getTime());
        assertEquals(Integer.valueOf(340), first.getDistanceComputations());
        // The integer distances 1 and 2 are read as floats.
        assertEquals(Arrays.asList(1.0f, 2.0f), all.get(1).getDistances());

        // With k = 1 only the first neighbour of each query is kept; the second query is checked.
        EvaluatedQuery kept = new Messif3KNNResultFileParser("knn-results.json", 1).getEvaluatedQueries().get(1);
        assertEquals(Arrays.asList(1), kept.getNearestNeighbours());
        assertEquals(Arrays.asList(1.0f), kept.getDistances());

        // no header, and a first record far longer than 10000 characters
        StringBuilder records = new StringBuilder();
        StringBuilder distances = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            // Each entry {"_id": "i"} takes 12 to 15 characters plus ", ", so the 2000 ids alone
            // take more than 24000 characters on one line.
            records.append(i > 0 ? ", " : "").append("{\"_id\": \"").append(i).append("\"}");
            distances.append(i > 0 ? ", " : "").append(i).append(".5");
        }
        write("long-knn-results.json", "{\"result\": {\"query\": {\"_id\": \"5\"}, \"opAnswer\": {\"answer_records\": [" + records
                + "], \"answer_distances\": [" + distances + "], \"statistics\": {\"OperationTime\": 12, \"DistanceComputations\": 340}}}}");
        List<EvaluatedQuery> longRecord = new Messif3KNNResultFileParser("long-knn-results.json").getEvaluatedQueries();
        assertEquals(1, longRecord.size());
        // The one-argument constructor keeps all 2000 neighbours.
        assertEquals(2000, longRecord.get(0).getNearestNeighbours().size());
    }
}
