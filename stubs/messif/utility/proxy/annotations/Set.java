// Stands in for MESSIF's messif.utility.proxy.annotations.Set.
package messif.utility.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method of an operation interface that sets the named param. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Set {

    String field();
}
