package com._1c.ring.framework.definition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Используется для объявления параметра команды, в качестве которого передается параметр-массив.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArrayParam {

    /**
     * CommandValidator allows only one such field per command, and it cannot be mixed with named
     * or positional parameters.
     */
    public boolean required() default false;

    public String helpAlias();
}
