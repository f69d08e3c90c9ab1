// Stands in for MESSIF's messif.algorithm.Algorithm.
package messif.algorithm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import messif.operation.AbstractOperation;
import messif.operation.answer.AbstractAnswer;
import messif.utility.ExtendedProperties;

/**
 * An algorithm evaluates operations through the executors that its configuration names as
 * "executors.N", executors.1 outermost. Operations run on the calling thread. The configuration is
 * stored with the algorithm, so a restored one runs the same executors.
 */
public abstract class Algorithm implements Serializable {

    private static final long serialVersionUID = 1L;
    private final ExtendedProperties configuration;
    private transient List<Executor> executors;
    private transient ExecutorService threadPool;

    /** Wraps the evaluation of each operation. */
    public interface Executor {

        AbstractAnswer execute(AbstractOperation operation, Callable<AbstractAnswer> evaluation) throws Exception;
    }

    protected Algorithm(ExtendedProperties configuration) {
        this.configuration = configuration;
    }

    public static Algorithm restoreFromFile(String path) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return (Algorithm) in.readObject();
        }
    }

    public static <T extends Algorithm> T restoreFromFile(String path, Class<T> type) throws IOException, ClassNotFoundException {
        return type.cast(restoreFromFile(path));
    }

    public void storeToFile(String path) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(this);
        }
    }

    /** Creates the executors named by the configuration. */
    public void init() throws InstantiationException {
        TreeMap<Integer, String> names = new TreeMap<>();
        for (String key : configuration.stringPropertyNames()) {
            if (key.startsWith("executors.")) {
                names.put(Integer.valueOf(key.substring("executors.".length())), configuration.getProperty(key));
            }
        }
        executors = new ArrayList<>();
        try {
            for (String name : names.values()) {
                executors.add((Executor) Class.forName(name).getDeclaredConstructor().newInstance());
            }
        } catch (ReflectiveOperationException ex) {
            throw (InstantiationException) new InstantiationException(ex.toString()).initCause(ex);
        }
    }

    /** Merges the given configuration into this one; the same key replaces. */
    public void addConfiguration(ExtendedProperties configuration) {
        this.configuration.putAll(configuration);
        executors = null;
    }

    /** Kept for the algorithm; operations still run on the calling thread. */
    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }

    public AbstractAnswer evaluate(AbstractOperation operation) throws AlgorithmMethodException, NoSuchMethodException {
        try {
            if (executors == null) {
                init();
            }
            Callable<AbstractAnswer> evaluation = () -> execute(operation);
            for (int i = executors.size() - 1; i >= 0; i--) {
                Executor executor = executors.get(i);
                Callable<AbstractAnswer> inner = evaluation;
                evaluation = () -> executor.execute(operation, inner);
            }
            return evaluation.call();
        } catch (AlgorithmMethodException | NoSuchMethodException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new AlgorithmMethodException(ex);
        }
    }

    /** Runs the operation itself; NoSuchMethodException for an operation it cannot run. */
    protected abstract AbstractAnswer execute(AbstractOperation operation) throws AlgorithmMethodException, NoSuchMethodException;
}
