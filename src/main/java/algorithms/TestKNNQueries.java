/*
 * Runs approximate k-nearest-neighbour queries against a SequentialScan restored from disk, taking
 * each object of a JSON stream in turn as a query and printing its answer. The query distance
 * wraps a primary distance backed by a full CSV distance matrix, together with Hamming thresholds
 * from a CSV file. The sketch field name is built from the chosen sketch length. The restored
 * algorithm gets the three executors and a one-thread pool before any query runs, and the pool is
 * shut down after the loop.
 */
package algorithms;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import messif.algorithm.Algorithm;
import messif.algorithm.AlgorithmMethodException;
import messif.algorithm.impl.SequentialScan;
import messif.data.DataObject;
import messif.data.util.StreamDataObjectIterator;
import messif.distance.DistanceFunc;
import messif.distance.impl.SecondaryFilteringByHammingDistanceFunction;
import messif.operation.OperationBuilder;
import messif.operation.answer.AbstractAnswer;
import messif.operation.params.ApproximateSearch;
import messif.operation.search.KNNOperation;
import messif.operation.search.KNNOperationApprox;
import messif.record.ModifiableRecord;
import messif.utility.ExtendedProperties;

import sf.distance.impl.CsvFilesDistanceFunction;

public class TestKNNQueries {
        
    public static void main(String[] args) {
        try {
            /* 
                                           THESE PARAMETERS CAN BE CHANGED */
            
            // k for k-nn queries
            int k = 100;
            
            // path to initialized algorithm (binary file (initialized empty or filled))
            String algPath = "c:\\Data\\2019\\2019_Proteiny\\algs\\SequentialScanQueries.alg";

            // path to json file containing objects without any sketches
            String queriesPath = "c:\\Data\\2019\\2019_Proteiny\\Transformace_sketches\\ids.json";
            
            // The matrix-backed distance is given the same id file that supplies the queries.
            String objectsPath = queriesPath; 
            
            // sketch length and type to use for queries
            String skLengthToUse = "320";
            // set path to a chosen threshold file (from search for thresholds)
            String csvFile = "c:\\Data\\2019\\2019_Proteiny\\Filtering_thresholds\\"+skLengthToUse+"b_0.75pcum.csv";
            
            // set path to full distance matrix
            String matrixCsvFile = "c:\\Data\\2019\\2019_Proteiny\\Transformace_sketches\\dist_matrix.txt";
            
            // value of candidate set size
            Integer candSet = 1000;
            // Field name handed to the combined distance together with the sketch field name.
            String objName = "sapir";
            
            
            // distance function used in evaluateKNN
            DistanceFunc primDist = new CsvFilesDistanceFunction(objectsPath, matrixCsvFile);
            // With skLengthToUse "320" the sketch field becomes sk320_long, matching the 320b
            // threshold file named above.
            DistanceFunc dist = new SecondaryFilteringByHammingDistanceFunction(primDist, csvFile, "sk"+skLengthToUse+"_long", objName);
            StreamDataObjectIterator itQueries = new StreamDataObjectIterator(queriesPath);
            
            // restore the algorithm (it can be empty)
            
            Algorithm alg = Algorithm.restoreFromFile(algPath, SequentialScan.class);
            // Adds the same three executors that BuildAlg configures.
            alg.addConfiguration(defaultConfiguration());
            // A fixed pool with one thread is handed to the algorithm for evaluating operations.
            ExecutorService threadPool = Executors.newFixedThreadPool(1);
            alg.setThreadPool(threadPool);
            
            Logger.getLogger(TestKNNQueries.class.getName()).log(Level.INFO, "Using mapping from file {0} with sketches: sk{1}_long", new Object[]{csvFile, skLengthToUse});

            // run queries
            while(itQueries.hasNext()) {
                DataObject query = itQueries.next();
                evaluateKNN(alg, query, candSet, k, dist, true);
            }
            // The pool's thread would keep the program from ending.
            threadPool.shutdown();
            
            // Rewinds the query stream after every query has run.
            itQueries.reset();
        } catch (IllegalArgumentException | IOException | NullPointerException | ClassNotFoundException | ClassCastException ex) {
            Logger.getLogger(TestKNNQueries.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    protected static ExtendedProperties defaultConfiguration() {
        ExtendedProperties defaultConfig = new ExtendedProperties();

        defaultConfig.put("executors.1", "messif.algorithm.executor.RunningOperationMonitor");
        defaultConfig.put("executors.2", "messif.algorithm.executor.OperationLogger");
        defaultConfig.put("executors.3", "messif.algorithm.executor.StatisticsExecutor");

        return defaultConfig;
    }

  
    /**
     * Builds an approximate kNN operation whose approx_param is an absolute object count
     * (ABS_OBJ_COUNT), for example 1000 candidates for k 100. It evaluates the operation and, when
     * print is set, writes the time, the distance computations and each answer as "distance: id".
     */
    private static void evaluateKNN(Algorithm alg, DataObject query, int candidateSetSize, int k, DistanceFunc distFunc, boolean print) {
        try {
            KNNOperation knnQuery = (KNNOperation) OperationBuilder.create(KNNOperationApprox.class).addParam("k", k).addParam("approx_param", candidateSetSize).addParam("distance_function", distFunc).addParam("approx_type", ApproximateSearch.Type.ABS_OBJ_COUNT).addParam("query_record", query).build();
            AbstractAnswer knnAnswer = alg.evaluate(knnQuery);
            if (print) {
                ModifiableRecord ans = knnAnswer.getParams();
                Map stats = ans.getField("statistics", Map.class);
                // The statistics are cast to long. A missing key or another value type throws an
                // exception that this method does not catch; main's handler catches it instead,
                // which ends the query loop.
                long time = (long) stats.get("OperationTime");
                long distsComp = (long) stats.get("DistanceComputations");

                System.out.print("KNNQueryOperation <DataObject (");
                System.out.print(query.getField("_id"));
                System.out.println("), " + k + ", ABS_OBJ_COUNT> returned " + k + " objects was successful, distance computations: " + distsComp);
                System.out.println("OperationTime: " + time);
                float[] dists = ans.getField("answer_distances", float[].class);

                DataObject[] answerObjects = ans.getField("answer_records", DataObject[].class);
                // dists and answerObjects are read at the same index, so position i pairs a
                // distance with its record.
                for (int i = 0; i < answerObjects.length; i++) {
                    if (i != 0) {
                        System.out.print(", ");
                    }
                    String id = answerObjects[i].getField("_id", String.class);
                    System.out.print(dists[i] + ": " + id);
                }
                System.out.println();
            }
        } catch (AlgorithmMethodException | NoSuchMethodException ex) {
            // Only these evaluation errors are logged here, so main's loop carries on with the
            // next query.
            Logger.getLogger(TestKNNQueries.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
