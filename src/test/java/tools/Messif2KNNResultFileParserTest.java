/*
 * Messif2KNNResultFileParserTest checks that Messif2KNNResultFileParser reads the three-line
 * blocks that TestKNNQueries prints: a header with the query locator and distance computations, an
 * OperationTime line, and a list of "distance: id" pairs. It also checks that a k limit keeps only
 * the first neighbours and that print writes a query back in the same form.
 */
package tools;

import static algorithms.JobFiles.write;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import tools.Messif2KNNResultFileParser.EvaluatedQuery;

public class Messif2KNNResultFileParserTest {

    private static final String HEADER = "KNNQueryOperation <DataObject (17), 100, ABS_OBJ_COUNT> returned 3 objects was successful, distance computations: 340";

    @Test
    public void readsTheQueriesThatTestKNNQueriesPrints() throws Exception {
        // The blocks are separated by a blank line and the last one has none after it, so both
        // layouts are read.
        write("knn-results.txt", HEADER, "OperationTime: 12", "0.5: 7, 0.75: 9, 1.25: 4", "",
                "KNNQueryOperation <DataObject (18), 100, ABS_OBJ_COUNT> returned 3 objects was successful, distance computations: 200",
                "OperationTime: 3", "0.25: 1, 2.0: 2, 3.5: 6");

        List<EvaluatedQuery> all = new Messif2KNNResultFileParser("knn-results.txt").getEvaluatedQueries();
        assertEquals(2, all.size());
        // The locator is the number in "DataObject (18)", kept as a string.
        assertEquals("18", all.get(1).getLocatorURI());
        assertEquals(Arrays.asList(1, 2, 6), all.get(1).getNearestNeighbours());
        assertEquals(Arrays.asList(0.25f, 2.0f, 3.5f), all.get(1).getDistances());
        assertEquals(Integer.valueOf(3), all.get(1).getTime());
        assertEquals(Integer.valueOf(200), all.get(1).getDistanceComputations());

        // The second argument keeps only the first two neighbours, while the header values stay as
        // read.
        EvaluatedQuery first = new Messif2KNNResultFileParser("knn-results.txt", 2).getEvaluatedQueries().get(0);
        assertEquals("17", first.getLocatorURI());
        assertEquals(Arrays.asList(7, 9), first.getNearestNeighbours());
        assertEquals(Integer.valueOf(12), first.getTime());
        assertEquals(Integer.valueOf(340), first.getDistanceComputations());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        first.print(null, new PrintStream(out, true));
        // Print reproduces the header and the kept pairs, each line ending in "\n", and it is
        // given null as its first argument.
        assertEquals(HEADER + "\n0.5: 7, 0.75: 9\n", out.toString());
    }
}
