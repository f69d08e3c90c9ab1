// Stands in for MESSIF's messif.utility.ExtendedProperties.
package messif.utility;

import java.util.Properties;

/** Configuration of an algorithm. */
public class ExtendedProperties extends Properties {

    private static final long serialVersionUID = 1L;
}
