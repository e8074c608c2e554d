package dev.elvano.libs.commando.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Custom tab completion for specific argument positions.
 *
 * <p>Methods annotated with this annotation provide completions for the
 * argument identified by {@code index} or {@code name}.</p>
 *
 * @see Default
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Completer {

    /**
     * The argument index for which to provide completions (0-based).
     *
     * @return the argument index (0-based), or -1 if unset
     */
    int index() default -1;

    /**
     * The argument name for which to provide completions.
     *
     * @return the argument name, or empty if unset
     */
    String name() default "";
}
