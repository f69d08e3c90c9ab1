/*
 * TestKNNQueriesJobTest builds a SequentialScan with BuildAlg over 150 points on a line, runs
 * TestKNNQueries, and parses its printed output with Messif2KNNResultFileParser. It checks every
 * query's presence and the first query's neighbours, distances and distance computations. It then
 * checks that without the thresholds file the job prints nothing.
 */
package algorithms;

import static algorithms.JobFiles.lineMatrix;
import static algorithms.JobFiles.objects;
import static algorithms.JobFiles.stdout;
import static algorithms.JobFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tools.Messif2KNNResultFileParser;
import tools.Messif2KNNResultFileParser.EvaluatedQuery;

public class TestKNNQueriesJobTest {

    private static final String DIR = "c:\\Data\\2019\\2019_Proteiny\\";

    @Test
    public void answersEveryQueryFromTheMatrixInTheFormTheParserReads() throws Exception {
        // 150 points on a line; the sketches of odd objects differ in every bit from the even ones
        write(DIR + "Transformace_sketches\\ids.json", objects(150, "sk320_long", i -> i % 2 == 0 ? "[0, 0, 0, 0, 0]" : "[-1, -1, -1, -1, -1]", true));
        lineMatrix(DIR + "Transformace_sketches\\dist_matrix.txt", 150);
        // The file holds one threshold: radius 140 with count 100.
        write(DIR + "Filtering_thresholds\\320b_0.75pcum.csv", "140;100");
        stdout(() -> BuildAlg.main(new String[]{DIR + "Filtering_thresholds\\320b_0.75pcum.csv", DIR + "Transformace_sketches\\ids.json", DIR + "algs\\SequentialScanQueries.alg"}));

        String printed = stdout(() -> TestKNNQueries.main(new String[0]));
        assertTrue(printed.startsWith("KNNQueryOperation <DataObject (0), 100, ABS_OBJ_COUNT> returned 100 objects was successful, distance computations: "));
        // The parser reads from a file, so the captured output is saved first.
        Files.writeString(Paths.get("testknn.txt"), printed);
        List<EvaluatedQuery> queries = new Messif2KNNResultFileParser("testknn.txt").getEvaluatedQueries();
        assertEquals(150, queries.size());
        // query 0: objects 0..99 fill the answer, then the odd objects 100..149 are dropped by their
        // sketches, and the even ones are farther than the 100th distance (99)
        EvaluatedQuery first = queries.get(0);
        List<Float> expected = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            assertEquals(i, (int) first.getNearestNeighbours().get(i));
            expected.add((float) i);
        }
        assertEquals(expected, first.getDistances());
        // 125 is the 100 objects that fill the answer plus the 25 even objects 100, 102, ..., 148;
        // the 25 odd ones are never measured.
        assertEquals(Integer.valueOf(125), first.getDistanceComputations());

        new File(DIR + "Filtering_thresholds\\320b_0.75pcum.csv").delete();
        // With the thresholds file deleted, the job is expected to print nothing at all.
        assertEquals("", stdout(() -> TestKNNQueries.main(new String[0])));
    }
}
