package dev.elvano.libs.commando.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as the help handler for a command.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Help {

    /**
     * The base command name this help handler applies to.
     * Use without leading slash, e.g., "home" for {@code /home help}.
     */
    String command();

    /**
     * Number of entries per page.
     *
     * @return entries per page
     */
    int entriesPerPage() default 6;
}
