// Stands in for MESSIF's messif.algorithm.AlgorithmMethodException.
package messif.algorithm;

/** An operation failed inside an algorithm. */
public class AlgorithmMethodException extends Exception {

    private static final long serialVersionUID = 1L;

    public AlgorithmMethodException(Throwable cause) {
        super(cause);
    }
}
