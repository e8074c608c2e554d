package dev.elvano.libs.commando.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as a command route, or a class as the root route of its methods.
 *
 * <p>The route is {@code name}, or {@code value} when name is empty, e.g. "kit create".</p>
 *
 * @see Default
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Command {

    /**
     * The route of the command, e.g. "kit" or "kit create".
     */
    String name() default "";

    /**
     * Shorthand for {@link #name()}, used when name is empty.
     */
    String value() default "";

    /**
     * Aliases of the route's last token, or of the root command for a root route.
     */
    String[] aliases() default {};

    /**
     * Permission required to use the command.
     * Defaults to empty string (no permission required).
     */
    String permission() default "";

    /**
     * Custom message to send when permission is denied.
     */
    String permissionMessage() default "";

    /**
     * Description shown in help pages.
     */
    String description() default "";

    /**
     * Custom usage line; {label} is replaced by the label typed.
     */
    String usage() default "";

    /**
     * Allow console execution.
     * Defaults to false (players only).
     */
    boolean console() default false;

    /**
     * Cooldown duration in seconds.
     * Defaults to 0 (no cooldown).
     */
    long cooldown() default 0;
}
