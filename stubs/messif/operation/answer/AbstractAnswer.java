// Stands in for MESSIF's messif.operation.answer.AbstractAnswer.
package messif.operation.answer;

import messif.record.ModifiableRecord;

/** The answer of an operation. */
public interface AbstractAnswer {

    ModifiableRecord getParams();
}
