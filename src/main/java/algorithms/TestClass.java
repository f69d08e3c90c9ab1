/*
 * Builds a SequentialScan over a combined distance, fills it with objects read from a JSON stream
 * and serializes it to a file. The distance joins a Hamming distance, the given primary distance,
 * both threshold arrays and the field names "sk64_long" and "sapir". Both public entry points
 * funnel into build, which runs initAlgorithm, then initData, then an insert, then the store, in
 * that order. The algorithm field is shared state: initAlgorithm sets it and build uses it.
 * objCount caps how many objects are read, so setObjCount must be called before build to have any
 * effect.
 */
package algorithms;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import messif.algorithm.Algorithm;
import messif.algorithm.impl.SequentialScan;
import messif.bucket.CapacityFullException;
import messif.bucket.LocalBucket;
import messif.bucket.impl.DiskBlockBucket;
import messif.data.DataObject;
import messif.data.util.StreamDataObjectIterator;
import messif.distance.DistanceFunc;
import messif.distance.impl.HammingDistanceLongs;
import messif.distance.impl.SecondaryFilteringByHammingDistanceFunction;
import messif.operation.AbstractOperation;
import messif.operation.OperationBuilder;
import messif.operation.crud.InsertOperation;
import messif.record.Record;
import messif.utility.ExtendedProperties;
import messif.utility.json.JSONWriter;
import messif.utility.proxy.annotations.Set;

public class TestClass {

    /**
     * Upper bound on the number of objects initDataList keeps.
     */
    private int objCount = 100000;
    private Algorithm algorithm;
    private JSONWriter stdoutJSONWriter;

    /**
     * Same as the disk variant, except that SequentialScan is given a null bucket.
     */
    public void testMemoryAlg(String dataPath, ExtendedProperties props, float[] l2Thresholds, int[] hamThresholds, String pathToStore, DistanceFunc<float []> primDist) throws Exception {
        build(null, dataPath, props, l2Thresholds, hamThresholds, pathToStore, primDist);
    }

    /**
     * The bucket lives in a new temporary file under java.io.tmpdir, and both of its capacity
     * limits are Long.MAX_VALUE.
     */
    public void testDiskBucketAlgorithm(String dataPath, ExtendedProperties props, float[] l2Thresholds, int[] hamThresholds, String pathToStore, DistanceFunc primDist) throws Exception {
        // Create disk bucket
        LocalBucket bucket = new DiskBlockBucket(Long.MAX_VALUE, Long.MAX_VALUE, 0, File.createTempFile("disk_bucket", ".bin", new File(System.getProperty("java.io.tmpdir"))));
        build(bucket, dataPath, props, l2Thresholds, hamThresholds, pathToStore, primDist);
    }

    /**
     * The store comes last, so the saved file holds the algorithm after all objects have been
     * inserted.
     */
    private void build(LocalBucket bucket, String dataPath, ExtendedProperties props, float[] l2Thresholds, int[] hamThresholds, String pathToStore, DistanceFunc<float []> primDist) throws Exception {
        
        // 1) Initialize algorithm
        initAlgorithm(props, bucket, l2Thresholds, hamThresholds, primDist);

        // 2) Create data objects
        DataObject dataObjects[] = initData(dataPath);
        
        // 3) Insert data objects to algorithm
        InsertOperation insertOp = (InsertOperation) OperationBuilder.create(InsertOperation.class).addParam("records", dataObjects).checkFields(true).build();
        algorithm.evaluate(insertOp);

        // 4) Build the algorithm info operation
        OperationBuilder.create("algorithm_info").buildMap();
                
        // Serializes the algorithm to pathToStore so a later run can restore it.
        algorithm.storeToFile(pathToStore);
                
    }

    /**
     * If reading failed, initDataList returns null and toArray throws NullPointerException.
     */
    public DataObject[] initData(String path) {
        List<DataObject> ret = initDataList(path);

        return ret.toArray(new DataObject[0]);
    }

    /**
     * Reads objects in stream order and stops once objCount have been kept. With objCount 100000,
     * the 100000th object is added and the loop breaks before logging, so progress is logged at
     * 10000 through 90000 only. With objCount zero or less, one object is still read. The method
     * returns null when the stream cannot be opened or read.
     */
    public List<DataObject> initDataList(String path) {
        try {
            // Get data objects from stream
            StreamDataObjectIterator iterator = new StreamDataObjectIterator(path);
            List<DataObject> ret = new ArrayList<>();
            long counter = 0;
            while (iterator.hasNext()) {
                ret.add(iterator.next());
                counter++;
                if (counter >= objCount)
                    break;
                if (counter % 10000 == 0) {
                    Logger.getLogger(TestClass.class.getName()).log(Level.INFO, "Read {0} objects", counter);
                }
            }
            System.out.println("Finished reading of " + counter + " objects");
            return ret;
        } catch (IllegalArgumentException | IOException ex) {
            Logger.getLogger(TestClass.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Opens a fresh stream on each call and fetches the object at position idx. It returns null on
     * an I/O or argument error.
     */
    private DataObject oneRandomObject(String path, int idx) {
        try {
            // Get data objects from stream
            StreamDataObjectIterator iterator = new StreamDataObjectIterator(path);

            return iterator.getObjectByPosition(idx);
        } catch (IllegalArgumentException | IOException ex) {
            Logger.getLogger(TestClass.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Replaces the algorithm field and calls init on it, so build can evaluate the insert straight
     * away.
     */
    private void initAlgorithm(ExtendedProperties props, LocalBucket bucket, float [] l2Thresholds, int [] hamThresholds, DistanceFunc<float []> primDist) throws CapacityFullException, InstantiationException {

        // Initialize metadata distance function
        HammingDistanceLongs hamDist = new HammingDistanceLongs();

        // Initialize distance function
        SecondaryFilteringByHammingDistanceFunction distance = new SecondaryFilteringByHammingDistanceFunction(hamDist, primDist, l2Thresholds, hamThresholds, "sk64_long", "sapir");

        // Initialize secondary algorithm
        algorithm = new SequentialScan(distance, props, bucket);
        algorithm.init();
    }

    /**
     * Creates the stdout JSON writer on first use and then reuses it. Each call prints the
     * optional label, the record's field map and a blank line, then flushes so the output appears
     * at once.
     */
    private void printFieldMap(String label, Record record) throws IOException {
        if (stdoutJSONWriter == null)
            stdoutJSONWriter = new JSONWriter(new BufferedWriter(new OutputStreamWriter(System.out)), true);
        if (label != null)
            stdoutJSONWriter.getUnderlyingWriter().write(label + ":\n");
        stdoutJSONWriter.write(record.getMap());
        stdoutJSONWriter.getUnderlyingWriter().write("\n\n");
        stdoutJSONWriter.flush();
    }

    private void printOperation(String label, AbstractOperation operation) throws IOException {
        System.out.println(label);
        System.out.println(operation.toString());
    }

    /**
     * This interface holds a modifiable object - used at its field
     * "records" into which there is inserted the data objects into the algorithm
     */
    public static interface InsertOperationModifiable extends InsertOperation {

        /**
         * Modifies the set of objects that should be inserted into the algorithm
         *
         * @param objects input data objects
         */
        @Set(field = "records")
        public void setObjects(DataObject[] objects);
    }

    /**
     * Affects only reads done after this call.
     */
    public void setObjCount(int objCount) {
        this.objCount = objCount;
    }
}
