package sf.objects.sketchcreator;

import messif.data.DataObject;

/**
 * Makes sketches of objects.
 */
public interface ObjectToSketchTransformator {

    /**
     * For each object a new object with its "_id", the original under objName and its sketch,
     * computed on the given count of threads.
     */
    DataObject[] addSketchesToDataObjects(String objName, DataObject[] objects, int parallelism);
}
