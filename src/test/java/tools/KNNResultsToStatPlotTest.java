/*
 * KNNResultsToStatPlotTest writes a ground-truth result file and two candidate result files in the
 * printed kNN form, then runs KNNResultsToStatPlot. It checks the CSV it writes: a header, then
 * one row per query of a.txt sorted by ascending recall, a blank line, and the rows of b.txt.
 */
package tools;

import static algorithms.JobFiles.stdout;
import static algorithms.JobFiles.write;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class KNNResultsToStatPlotTest {

    private static final String RESULTS = "c:\\Data\\2019\\2019_Shrinking_metric_space\\Decaf\\results\\M-Index\\";

    /** Query q finds its first "found" true neighbours (1000q + j at distance j), then others farther. */
    private static List<String> results(int dc, int... found) {
        // Query q is given dc * q distance computations and OperationTime q. Of its 100
        // neighbours, the first found[q - 1] are the true ones (id 1000q + j at distance j) and
        // the rest are id 9000 + j at distance 100 + j.
        List<String> lines = new ArrayList<>();
        for (int q = 1; q <= found.length; q++) {
            lines.add("KNNQueryOperation <DataObject (" + q + "), 100, ABS_OBJ_COUNT> returned 100 objects was successful, distance computations: " + dc * q);
            lines.add("OperationTime: " + q);
            StringBuilder answer = new StringBuilder();
            for (int j = 1; j <= 100; j++) {
                answer.append(j > 1 ? ", " : "").append(j <= found[q - 1] ? j + ".0: " + (1000 * q + j) : (100 + j) + ".0: " + (9000 + j));
            }
            lines.add(answer.toString());
        }
        return lines;
    }

    @Test
    public void writesRecallAndFilteringStatisticsByFileAscendingByRecall() throws Exception {
        // In the ground truth every query finds all 100 neighbours, so its 100th distance is 100.
        write("c:\\Data\\2016\\2016_Recall_Measured_to_stats_plots\\Decaf\\groundtruth-1M-q1000.txt", results(1000000, 100, 100, 100));
        Files.createDirectories(Paths.get(RESULTS + "candset_100000"));
        // In a.txt, queries 1, 2 and 3 find 87, 100 and 50 true neighbours and use 5000, 10000 and
        // 15000 computations.
        write(RESULTS + "candset_100000/a.txt", results(5000, 87, 100, 50));
        write(RESULTS + "candset_100000/b.txt", results(1000, 10, 20, 30));

        stdout(() -> KNNResultsToStatPlot.main(new String[0]));

        List<String> rows = Files.readAllLines(Paths.get(RESULTS + "100000_BoxPots.csv"));
        assertEquals("Candset;Recall secondary;Distance computations;Time;Relative error on dist;SFA;SFE;Last distance (range);Query locator", rows.get(0));
        // file, recall, DC, time, relative error, SFA, SFE, k-th true distance, locator
        float[][] expected = {
            {50, 15000, 3, 1, 0.5f, (1000000 - 15000 - 50) / 999900f, 100, 3},
            {87, 5000, 1, 1, 0.87f, (1000000 - 5000 - 13) / 999900f, 100, 1},
            {100, 10000, 2, 0, 1, (1000000 - 10000) / 999900f, 100, 2}};
        // The rows are ordered by recall: query 3 (50), then query 1 (87), then query 2 (100). For
        // example, query 3's relative error is (200 - 100) / 100 = 1, since its 100th distance is
        // 100 + 100 = 200.
        for (int row = 0; row < 3; row++) {
            String[] cells = rows.get(row + 1).split(";");
            assertEquals("a.txt", cells[0]);
            for (int i = 0; i < expected[row].length; i++) {
                assertEquals(rows.get(row + 1), expected[row][i], Float.parseFloat(cells[i + 1]), 1e-5);
            }
        }
        // A blank line separates the rows of one file from those of the next.
        assertEquals("", rows.get(4));
        // Only the first cells are checked: query 1 of b.txt has recall 10, 1000 computations and
        // time 1.
        assertEquals("b.txt;10.0;1000;1;", rows.get(5).substring(0, 18));
    }
}
