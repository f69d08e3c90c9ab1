// Stands in for MESSIF's messif.algorithm.executor.RunningOperationMonitor: a plain stand-in that
// passes each operation on, since nothing here watches the running operations.
package messif.algorithm.executor;

import java.util.concurrent.Callable;

import messif.algorithm.Algorithm;
import messif.operation.AbstractOperation;
import messif.operation.answer.AbstractAnswer;

/** Runs the operation. */
public class RunningOperationMonitor implements Algorithm.Executor {

    @Override
    public AbstractAnswer execute(AbstractOperation operation, Callable<AbstractAnswer> evaluation) throws Exception {
        return evaluation.call();
    }
}
