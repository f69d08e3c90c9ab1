package algorithms;

import java.io.IOException;
import java.util.List;

import main.tools.Tools;

import messif.algorithm.Algorithm;
import messif.algorithm.AlgorithmMethodException;
import messif.data.DataObject;
import messif.distance.DistanceFunc;
import messif.operation.OperationBuilder;
import messif.operation.crud.InsertOperation;

import sf.distance.impl.CsvFilesDistanceFunction;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.objects.sketchcreator.impl.GenHyperplane;

/**
 * Restores a stored algorithm, adds sketches to objects read from a JSON file and inserts them
 * into it.
 */
public class InsertDataAndCreateSketchesTest {

    public static void main(String[] args) throws IOException, NullPointerException, ClassNotFoundException, AlgorithmMethodException, NoSuchMethodException {
        // The paths are fixed Windows locations, and the ids file is read twice: once here for the
        // data and once in getTransformator for the pivots.
        String algPath = "c:\\Data\\2019\\2019_Proteiny\\PPP_codes\\algs\\pppcodes.bin";
        Algorithm alg = Algorithm.restoreFromFile(algPath);
        
        // we need a json file containing objects without any sketches
        DataObject[] data = Tools.getObjectsArray("c:\\Data\\2019\\2019_Proteiny\\Transformace_sketches\\ids.json"); 
        // number of threads to use for sketching
        int paralelism = 8;
        // get sketch creator
        ObjectToSketchTransformator trans = getTransformator();
        // field name of the new object modification of the original data object
        String objNewName = "proteinObj";
        
        // produce sketches and add it as data object fields based on given transformator
        data = trans.addSketchesToDataObjects(objNewName, data, paralelism);
        
        // insert produced data with sketches into the algorithm
        InsertOperation insertOp = (InsertOperation) OperationBuilder.create(InsertOperation.class).addParam("records", data).checkFields(true).build();
        alg.evaluate(insertOp);
        // store the algorithm back, so the insertion is kept
        alg.storeToFile(algPath);
        
    }
    
    /**
     * The sketch size picks the pivot file, so 320 gives "Pivots_320b.csv". The same ids file
     * supplies both the sample objects and the id list of the distance matrix.
     */
    private static ObjectToSketchTransformator getTransformator() {
        // some parameters for it
        int finalSketchSize = 320;
        // set path to json file containing objects without any sketches
        String idsFile = "c:\\Data\\2019\\2019_Proteiny\\Transformace_sketches\\ids.json";
        // set path to full distance matrix
        String matrixCsvFile = "c:\\Data\\2019\\2019_Proteiny\\Transformace_sketches\\dist_matrix.txt";
        // set path to CSV file containing set of sample obejcts defining the transformation
        String csvPath = "c:\\Data\\2019\\2019_Proteiny\\Transformace_sketches\\Pivots\\Pivots_"+finalSketchSize+"b.csv";
        
        // a list of objects sampled from the data set
        List<DataObject> sampleObjects = Tools.getObjects(idsFile);
        // prepare distance function (sped up by a full distance matrix)
        DistanceFunc distanceFunction = new CsvFilesDistanceFunction(idsFile, matrixCsvFile);
        // get sample objects
        DataObject[] pivots = new DataObject[512];
        // The ids file must hold at least 512 objects, otherwise subList throws
        // IndexOutOfBoundsException. The first 512 objects become the pivots and fill the
        // preallocated array.
        pivots = sampleObjects.subList(0, 512).toArray(pivots);
        
        // finally, we have all we need ......
        return new GenHyperplane(distanceFunction, pivots, csvPath);        
    }
    
    
    
}
