// Stands in for MESSIF's messif.algorithm.impl.SequentialScan.
package messif.algorithm.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messif.algorithm.Algorithm;
import messif.algorithm.AlgorithmMethodException;
import messif.algorithm.executor.StatisticsExecutor;
import messif.bucket.LocalBucket;
import messif.data.DataObject;
import messif.distance.DistanceFunc;
import messif.operation.AbstractOperation;
import messif.operation.answer.AbstractAnswer;
import messif.operation.crud.InsertOperation;
import messif.operation.params.ApproximateSearch;
import messif.operation.search.KNNOperation;
import messif.record.ModifiableRecord;
import messif.record.RecordImpl;
import messif.utility.ExtendedProperties;

/**
 * Keeps the inserted "records" in the given bucket, or in a list of its own when the bucket is null,
 * and answers k-NN operations by scanning them.
 */
public class SequentialScan extends Algorithm {

    private static final long serialVersionUID = 1L;
    private final DistanceFunc<DataObject> distance;
    private final List<DataObject> objects = new ArrayList<>();
    private final LocalBucket bucket;

    public SequentialScan(DistanceFunc<DataObject> distance, ExtendedProperties configuration, LocalBucket bucket) {
        super(configuration);
        this.distance = distance;
        this.bucket = bucket;
    }

    @Override
    protected AbstractAnswer execute(AbstractOperation operation) throws AlgorithmMethodException, NoSuchMethodException {
        ModifiableRecord params = operation.getParams();
        Map<String, Object> answer = new HashMap<>();
        try {
            if (operation instanceof InsertOperation) {
                List<DataObject> records = Arrays.asList(params.getField("records", DataObject[].class));
                if (bucket == null) {
                    objects.addAll(records);
                } else {
                    bucket.addObjects(records);
                }
            } else if (operation instanceof KNNOperation) {
                knn(params, answer, bucket == null ? objects : bucket.getAllObjects());
            } else {
                throw new NoSuchMethodException("SequentialScan cannot run " + operation);
            }
        } catch (IOException ex) {
            throw new AlgorithmMethodException(ex);
        }
        RecordImpl answerParams = new RecordImpl(answer);
        return () -> answerParams;
    }

    /**
     * Puts the k nearest of the objects examined, ascending, as "answer_records" and
     * "answer_distances". The distance gets the current k-th distance, infinite while fewer than k
     * are found; an infinite result means the object was dropped without a distance computation.
     */
    @SuppressWarnings("unchecked")
    private void knn(ModifiableRecord params, Map<String, Object> answer, List<DataObject> objects) {
        DataObject query = params.getField("query_record", DataObject.class);
        int k = params.getField("k", Integer.class);
        DistanceFunc<DataObject> func = params.getField("distance_function") == null ? distance : params.getField("distance_function", DistanceFunc.class);
        int count = params.getField("approx_type") == ApproximateSearch.Type.ABS_OBJ_COUNT
                ? Math.min(params.getField("approx_param", Integer.class), objects.size()) : objects.size();
        List<DataObject> found = new ArrayList<>();
        List<Float> distances = new ArrayList<>();
        long computed = 0;
        for (int i = 0; i < count; i++) {
            float radius = found.size() < k ? Float.POSITIVE_INFINITY : distances.get(k - 1);
            float dist = func.getDistance(query, objects.get(i), radius);
            if (Float.isInfinite(dist)) {
                continue;
            }
            computed++;
            if (dist < radius) {
                int position = 0;
                while (position < distances.size() && distances.get(position) <= dist) {
                    position++;
                }
                distances.add(position, dist);
                found.add(position, objects.get(i));
                if (found.size() > k) {
                    distances.remove(k);
                    found.remove(k);
                }
            }
        }
        StatisticsExecutor.addDistanceComputations(computed);
        float[] answerDistances = new float[distances.size()];
        for (int i = 0; i < answerDistances.length; i++) {
            answerDistances[i] = distances.get(i);
        }
        answer.put("answer_records", found.toArray(new DataObject[0]));
        answer.put("answer_distances", answerDistances);
    }
}
