package dev.elvano.libs.commando.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as the default handler for a command.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Default {

    /**
     * Permission required to use the default command.
     * Defaults to empty string (no permission required).
     */
    String permission() default "";

    /**
     * Custom message to send when permission is denied.
     */
    String permissionMessage() default "";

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
