/*
 * Builds a sequential-scan index from command-line arguments. It reads a CSV of paired
 * primary-distance and Hamming thresholds and hands them to TestClass with an L2 distance on float
 * vectors. TestClass loads the objects, inserts them and stores the algorithm to a file.
 */
package algorithms;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import messif.distance.impl.L2DistanceFloats;
import messif.utility.ExtendedProperties;

public class BuildAlg {
    
    public static void main(String[] args){
        try {
            // Argument 0 is the threshold CSV, 1 the object stream, 2 the output file and 3 an
            // optional object count. With fewer than three arguments the index error is caught and
            // logged below.
            String objectsPath = args[1];
            
            String destPath = args[2];
            
            TestClass test = new TestClass();
            
            // Without a fourth argument TestClass keeps its default of 100000 objects.
            if(args.length >= 4) {
                test.setObjCount(Integer.parseInt(args[3]));
            }
            
            // load text file to lists
            List<String> mapPrimDistToHamThrs[] = Tools.parseCsvKeysValues(args[0]);
            // List 0 is read as float distance thresholds and list 1 as int Hamming thresholds,
            // and the two arrays are passed side by side.
            float primDistsThreshold[] = Tools.listStringsToArrayFloats(mapPrimDistToHamThrs[0]);
            int hamDistsThreshold[] = Tools.listStringsToArrayInts(mapPrimDistToHamThrs[1]);
            
            
            
            test.testMemoryAlg(objectsPath, defaultConfiguration(), primDistsThreshold, hamDistsThreshold, destPath, new L2DistanceFloats());

                    
        } catch(Exception ex){
            Logger.getLogger(BuildAlg.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
        protected static ExtendedProperties defaultConfiguration() {
        ExtendedProperties defaultConfig = new ExtendedProperties();

        defaultConfig.put("executors.1", "messif.algorithm.executor.RunningOperationMonitor");
        defaultConfig.put("executors.2", "messif.algorithm.executor.OperationLogger");
        defaultConfig.put("executors.3", "messif.algorithm.executor.StatisticsExecutor");

        return defaultConfig;
    }
    
}
