/*
 * InsertDataAndCreateSketchesJobTest runs the job InsertDataAndCreateSketchesTest, which must log
 * the insertion of 600 objects into the algorithm that BuildAlg stored. It checks GenHyperplane's
 * bits directly against a CsvFilesDistanceFunction over a line-distance matrix. It also expects
 * the job to fail when there are too few objects to serve as pivots. writeInput puts the ids file,
 * the matrix and 320 pivot pairs under the fixed prefix the job reads from.
 */
package algorithms;

import static algorithms.JobFiles.lineMatrix;
import static algorithms.JobFiles.objects;
import static algorithms.JobFiles.stdout;
import static algorithms.JobFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import main.tools.Tools;
import messif.algorithm.Algorithm;
import messif.algorithm.executor.OperationLogger;
import messif.data.DataObject;
import messif.distance.DistanceFunc;
import messif.operation.OperationBuilder;
import messif.operation.search.KNNOperation;
import messif.record.ModifiableRecord;
import sf.distance.impl.CsvFilesDistanceFunction;
import sf.objects.sketchcreator.impl.GenHyperplane;

public class InsertDataAndCreateSketchesJobTest {

    /**
     * The job reads its inputs under this prefix, so the test writes them there.
     */
    private static final String DIR = "c:\\Data\\2019\\2019_Proteiny\\Transformace_sketches\\";

    /** 600 points on a line at 0..599, and pair i: pivots i and 511 - i. */
    private static void writeInput(int objects) throws Exception {
        // The ids objects carry a constant sk64_long; GenHyperplane adds its own sk320_long field.
        write(DIR + "ids.json", objects(objects, "sk64_long", i -> "[0]", false));
        // Entry (i, j) of the matrix is |i - j|, so object i behaves as the point i on a line.
        lineMatrix(DIR + "dist_matrix.txt", objects);
        List<String> pairs = new ArrayList<>();
        // Pair i names pivots i and 511 - i, so the second indexes run from 511 down to 192 and at
        // least 512 objects are needed.
        for (int i = 0; i < 320; i++) {
            pairs.add(i + ";" + (511 - i));
        }
        write(DIR + "Pivots\\Pivots_320b.csv", pairs);
    }

    @Test
    public void sketchesEveryObjectAndInsertsItIntoTheRestoredAlgorithm() throws Exception {
        writeInput(600);
        write("thresholds.csv", "100;0");
        // BuildAlg stores 600 objects first, and the job restores that file and inserts into it.
        stdout(() -> BuildAlg.main(new String[]{"thresholds.csv", DIR + "ids.json", "c:\\Data\\2019\\2019_Proteiny\\PPP_codes\\algs\\pppcodes.bin"}));
        List<String> logged = new ArrayList<>();
        // The handler formats each message with its parameters, so logged holds the text as it
        // would be printed.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(new MessageFormat(record.getMessage()).format(record.getParameters()));
            }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger(OperationLogger.class.getName());
        // The handler is attached only for the run and removed in finally, so later tests do not
        // collect into logged.
        logger.addHandler(handler);
        try {
            InsertDataAndCreateSketchesTest.main(new String[0]);
        } finally {
            logger.removeHandler(handler);
        }
        assertTrue(logged.toString(), logged.contains("InsertOperation inserted 600 objects"));
        // the stored algorithm holds the 600 objects of BuildAlg and the 600 sketched ones
        DistanceFunc<DataObject> any = (o1, o2) -> 0;
        ModifiableRecord answer = Algorithm.restoreFromFile("c:\\Data\\2019\\2019_Proteiny\\PPP_codes\\algs\\pppcodes.bin").evaluate(OperationBuilder.create(KNNOperation.class)
                .addParam("k", 2000).addParam("distance_function", any).addParam("query_record", Tools.getObjectsArray(DIR + "ids.json")[0]).build()).getParams();
        assertEquals(1200, answer.getField("answer_records", DataObject[].class).length);
    }

    @Test
    public void bitIsSetWhenTheObjectIsNearerToThePairsFirstPivot() throws Exception {
        writeInput(600);
        DataObject[] objects = Tools.getObjectsArray(DIR + "ids.json");
        // The 600 objects serve both as the pivots and as the objects sketched, and three threads
        // are used.
        DataObject[] sketched = new GenHyperplane(new CsvFilesDistanceFunction(DIR + "ids.json", DIR + "dist_matrix.txt"), objects, DIR + "Pivots\\Pivots_320b.csv")
                .addSketchesToDataObjects("proteinObj", objects, 3);
        for (int o : new int[]{0, 200, 300, 599}) {
            // The answers come back in input order because the futures are read by index.
            assertEquals(String.valueOf(o), sketched[o].getField("_id"));
            assertEquals(objects[o], sketched[o].getField("proteinObj"));
            long[] sketch = sketched[o].getField("sk320_long", long[].class);
            // 320 bits take (320 + 63) / 64 = 5 longs.
            assertEquals(5, sketch.length);
            for (int i = 0; i < 320; i++) {
                // On the line, the distance to pivot p is |o - p|. For example, object 300 with i
                // = 0 gives 300 against |300 - 511| = 211, so bit 0 must be 0. The bit is read
                // from element i / 64 shifted right by i % 64.
                assertEquals("object " + o + " bit " + i, Math.abs(o - i) < Math.abs(o - (511 - i)), (sketch[i / 64] >>> (i % 64) & 1) == 1);
            }
        }
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void fewerThan512ObjectsLeaveNoPivots() throws Exception {
        // Pair 0 names object 511, which a set of objects 0..510 does not have; an array index
        // error is a subclass of IndexOutOfBoundsException.
        writeInput(511);
        InsertDataAndCreateSketchesTest.main(new String[0]);
    }
}
