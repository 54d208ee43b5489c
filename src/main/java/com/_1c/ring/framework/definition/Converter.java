package com._1c.ring.framework.definition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to annotate command fields to convert parameter values
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Converter {

    /**
     * CommandValidator requires this class to be public, concrete, static if nested, and to have a
     * public no-argument constructor.
     */
    Class<? extends IParameterConverter<?>> value();
}
