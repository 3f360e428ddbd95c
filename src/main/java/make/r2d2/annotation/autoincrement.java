/*
 * Runtime field marker: AutoSaveDBHelper adds AUTOINCREMENT to a primary-key column whose field
 * type maps to INTEGER.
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
public @interface autoincrement {

}
