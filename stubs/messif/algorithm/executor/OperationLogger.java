// Stands in for MESSIF's messif.algorithm.executor.OperationLogger.
package messif.algorithm.executor;

import java.lang.reflect.Array;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import messif.algorithm.Algorithm;
import messif.operation.AbstractOperation;
import messif.operation.answer.AbstractAnswer;
import messif.operation.crud.InsertOperation;

/** Logs each operation with the count of objects it inserted or answered. */
public class OperationLogger implements Algorithm.Executor {

    @Override
    public AbstractAnswer execute(AbstractOperation operation, Callable<AbstractAnswer> evaluation) throws Exception {
        AbstractAnswer answer = evaluation.call();
        boolean insert = operation instanceof InsertOperation;
        Object objects = insert ? operation.getParams().getField("records") : answer.getParams().getField("answer_records");
        Logger.getLogger(OperationLogger.class.getName()).log(Level.INFO, "{0} {1} {2} objects", new Object[]{
            operation.getClass().getInterfaces()[0].getSimpleName(), insert ? "inserted" : "answered", String.valueOf(Array.getLength(objects))});
        return answer;
    }
}
