// Stands in for MESSIF's messif.algorithm.executor.RunningOperationMonitor.
package messif.algorithm.executor;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import messif.algorithm.Algorithm;
import messif.operation.AbstractOperation;
import messif.operation.answer.AbstractAnswer;

/** Keeps the operations that are running. */
public class RunningOperationMonitor implements Algorithm.Executor {

    private final Set<AbstractOperation> running = ConcurrentHashMap.newKeySet();

    @Override
    public AbstractAnswer execute(AbstractOperation operation, Callable<AbstractAnswer> evaluation) throws Exception {
        running.add(operation);
        try {
            return evaluation.call();
        } finally {
            running.remove(operation);
        }
    }
}
