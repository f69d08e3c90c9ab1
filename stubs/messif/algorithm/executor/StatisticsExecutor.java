// Stands in for MESSIF's messif.algorithm.executor.StatisticsExecutor.
package messif.algorithm.executor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import messif.algorithm.Algorithm;
import messif.operation.AbstractOperation;
import messif.operation.answer.AbstractAnswer;

/**
 * Puts "statistics" into each answer's params: "OperationTime" (ms) and "DistanceComputations",
 * the primary distances that the algorithm reported computing on this thread, both Long.
 */
public class StatisticsExecutor implements Algorithm.Executor {

    private static final ThreadLocal<long[]> DISTANCE_COMPUTATIONS = ThreadLocal.withInitial(() -> new long[1]);

    /** Called by an algorithm for the distances that it computed. */
    public static void addDistanceComputations(long count) {
        DISTANCE_COMPUTATIONS.get()[0] += count;
    }

    @Override
    public AbstractAnswer execute(AbstractOperation operation, Callable<AbstractAnswer> evaluation) throws Exception {
        long[] distanceComputations = DISTANCE_COMPUTATIONS.get();
        long computedBefore = distanceComputations[0];
        long start = System.currentTimeMillis();
        AbstractAnswer answer = evaluation.call();
        Map<String, Object> statistics = new HashMap<>();
        statistics.put("OperationTime", System.currentTimeMillis() - start);
        statistics.put("DistanceComputations", distanceComputations[0] - computedBefore);
        answer.getParams().getMap().put("statistics", statistics);
        return answer;
    }
}
