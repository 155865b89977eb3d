/*
 * Field annotation carrying a report key in value; runtime retention lets reflection read it while
 * the app runs.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ReportInfo writes into a report, under the key given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReportField {
    String value();
}
