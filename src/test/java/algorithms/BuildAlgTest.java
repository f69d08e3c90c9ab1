/*
 * BuildAlgTest checks that BuildAlg turns a thresholds CSV and an objects file into a stored
 * SequentialScan that skips objects by their sketches. It also checks that the disk-bucket
 * variant, built through TestClass, answers in the same way. writeInput writes thirty vectors
 * whose odd members carry a sketch that differs from the query's.
 * assertAnswersFromSketchesThatPass restores a stored algorithm and checks the ids, distances and
 * distance computations of one approximate 5-NN query.
 */
package algorithms;

import static algorithms.JobFiles.objects;
import static algorithms.JobFiles.stdout;
import static algorithms.JobFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import main.tools.Tools;
import messif.algorithm.Algorithm;
import messif.algorithm.impl.SequentialScan;
import messif.data.DataObject;
import messif.data.util.StreamDataObjectIterator;
import messif.distance.impl.L2DistanceFloats;
import messif.operation.OperationBuilder;
import messif.operation.params.ApproximateSearch;
import messif.operation.search.KNNOperationApprox;
import messif.record.ModifiableRecord;

public class BuildAlgTest {

    /**
     * Objects 29 down to 0 at (i, 0, 0, 0), sketch 0 for even i and 1 for odd i; the query, object
     * 0, has sketch 0. Any radius up to 100 allows no differing bit, so once five objects (29..25)
     * are found only the even ones are measured: 5 + 13 distance computations.
     */
    private static void writeInput() throws Exception {
        // Each line is a float radius and an int count, as the disk test parses them, and the
        // mixed ";" and "," separators are both accepted by parseCsvKeysValues.
        write("thresholds.csv", "100;0", "200,5", "300;10");
        // Each sketch is a one-long array, [0] or [1], so object i's sketch is decided by i % 2
        // alone.
        List<String> objects = objects(30, "sk64_long", i -> "[" + (i % 2) + "]", false);
        // Reversing puts object "29" first in the file and object "0" last, so the scan meets the
        // far objects before the near ones.
        Collections.reverse(objects);
        write("objects.json", objects);
    }

    private static void assertAnswersFromSketchesThatPass(String algPath) throws Exception {
        SequentialScan alg = Algorithm.restoreFromFile(algPath, SequentialScan.class);
        // After the reversal, position 29 holds object "0" at the origin with sketch [0].
        DataObject query = new StreamDataObjectIterator("objects.json").getObjectByPosition(29);
        ModifiableRecord answer = alg.evaluate(OperationBuilder.create(KNNOperationApprox.class).addParam("k", 5).addParam("approx_param", 1000)
                .addParam("approx_type", ApproximateSearch.Type.ABS_OBJ_COUNT).addParam("query_record", query).build()).getParams();
        List<Object> ids = new ArrayList<>();
        for (DataObject object : answer.getField("answer_records", DataObject[].class)) {
            ids.add(object.getField("_id"));
        }
        // The five even ids nearest the origin win. The odd objects 29, 27 and 25 entered the
        // first full answer but are pushed out by nearer even ones.
        assertEquals(List.of("0", "2", "4", "6", "8"), ids);
        // The L2 distance from (0, 0, 0, 0) to (i, 0, 0, 0) is exactly i, so a zero tolerance
        // holds.
        assertArrayEquals(new float[]{0, 2, 4, 6, 8}, answer.getField("answer_distances", float[].class), 0);
        Map<?, ?> statistics = answer.getField("statistics", Map.class);
        // The 18 computations are the first five objects (29 to 25) plus the even objects 24, 22,
        // ..., 0, which are 24 / 2 + 1 = 13 objects.
        assertEquals(18L, statistics.get("DistanceComputations"));
        // The time varies from run to run, so only its type is checked.
        assertTrue(statistics.get("OperationTime") instanceof Long);
    }

    @Test
    public void buildsFillsAndStoresTheFilteringScan() throws Exception {
        writeInput();
        // Deleting first means the restored file must come from this run and not from an earlier
        // one.
        new File("out.alg").delete();
        assertTrue(stdout(() -> BuildAlg.main(new String[]{"thresholds.csv", "objects.json", "out.alg"})).contains("Finished reading of 30 objects"));
        assertAnswersFromSketchesThatPass("out.alg");

        // The fourth argument limits how many of the 30 objects are read.
        assertTrue(stdout(() -> BuildAlg.main(new String[]{"thresholds.csv", "objects.json", "out10.alg", "10"})).contains("Finished reading of 10 objects"));

        // With the old file removed, a missing result can only mean the failed run stored nothing.
        new File("missing.alg").delete();
        // The test expects main to return without throwing when the objects file does not exist.
        BuildAlg.main(new String[]{"thresholds.csv", "no-such-objects.json", "missing.alg"});
        assertFalse(new File("missing.alg").exists());
    }

    @Test
    public void diskBucketVariantKeepsTheObjectsInItsBucketFile() throws Exception {
        writeInput();
        List<String>[] thresholds = Tools.parseCsvKeysValues("thresholds.csv");
        // The bucket directory is made under the working directory so that the test can inspect
        // its files afterwards.
        File bucketDir = Files.createTempDirectory(Paths.get(""), "bucket").toFile();
        String tmpDir = System.getProperty("java.io.tmpdir");
        // Pointing java.io.tmpdir at that directory makes the bucket file land there; the finally
        // block restores it for later tests.
        System.setProperty("java.io.tmpdir", bucketDir.getPath());
        try {
            new TestClass().testDiskBucketAlgorithm("objects.json", BuildAlg.defaultConfiguration(), Tools.listStringsToArrayFloats(thresholds[0]),
                    Tools.listStringsToArrayInts(thresholds[1]), "disk.alg", new L2DistanceFloats());
        } finally {
            System.setProperty("java.io.tmpdir", tmpDir);
        }
        // The first file in the directory must hold data, showing that the objects went to the
        // bucket file.
        assertTrue(bucketDir.listFiles()[0].length() > 0);
        // The disk variant must give the same five answers and the same 18 computations as the
        // memory one.
        assertAnswersFromSketchesThatPass("disk.alg");
    }
}
