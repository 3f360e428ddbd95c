/*
 * Runtime field marker: AutoSaveDBHelper declares that column PRIMARY KEY and never writes it from
 * bean values.
 */
package make.r2d2.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface primary {

}
