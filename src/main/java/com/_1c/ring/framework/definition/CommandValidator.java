/*
 * Checks that a command class can be used by the framework, throwing IllegalStateException at the
 * first rule it breaks. checkCommand runs the class-shape checks, then requires a single parameter
 * style, then checks positional parameter uniqueness, then applies the class checks to every
 * converter named by @Converter. It relies on Command's static helpers, so their own errors, such
 * as duplicate named params or several @ArrayParam fields, also surface here.
 */
package com._1c.ring.framework.definition;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandValidator {

    /**
     * The order only decides which error is reported first; every check must pass.
     */
    public static void checkCommand(Class<? extends Command<?>> cl) {
        checkClass(cl);
        checkParamsOfOneType(cl);
        checkPositionalParams(cl);
        checkConverters(cl);
    }

    private static void checkPositionalParams(Class<? extends Command<?>> cl) {
        List<Field> params = Command.getPositinalParams(cl);
        if (params.isEmpty()) {
            return;
        }
        // Both orders and help aliases must be unique across positional fields; for example two
        // fields with order 1 fail with "duplicated order: 1".
        Set<Integer> orders = new LinkedHashSet<Integer>();
        Set<String> names = new LinkedHashSet<String>();
        for (Field f : params) {
            PositionalParam pp = f.getAnnotation(PositionalParam.class);
            int o = pp.order();
            if (orders.contains(o)) {
                throw new IllegalStateException("duplicated order: " + o);
            }
            orders.add(o);
            String name = pp.helpAlias();
            if (names.contains(name)) {
                throw new IllegalStateException("duplicated name: " + name);
            }
            names.add(name);
        }
    }
    
    /**
     * Counts how many of the three styles appear; a class may have none, but two or more is
     * rejected.
     */
    private static void checkParamsOfOneType(Class<? extends Command<?>> cl) {
        int types = 0;
        Map<String, Field> namedParams = Command.getNamedParams(cl);
        if (!namedParams.isEmpty()) {
            types++;
        }
        List<Field> positionalParams = Command.getPositinalParams(cl);
        if (!positionalParams.isEmpty()) {
            types++;
        }
        Field arrayField = Command.getParamsArrayField(cl);
        if (arrayField != null) {
            types++;
        }
        if (types > 1) {
            String msg = "Command " + cl + " must have only one type " +
                "of parameters: named, positional or array";
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Converter classes must meet the same instantiability rules as commands.
     */
    private static void checkConverters(Class<? extends Command<?>> cl) {
        List<Field> withConverter = Reflections.findFields(cl, Converter.class);
        for (Field f : withConverter) {
            Converter conv = f.getAnnotation(Converter.class);
            checkClass(conv.value());
        }
    }

    private static void checkClass(Class<?> cl) {
        int mod = cl.getModifiers();

        if (!Modifier.isPublic(mod)) {
            String msg = "Class " + cl + " must be public";
            throw new IllegalStateException(msg);
        }
        if (Modifier.isAbstract(mod)) {
            String msg = "Class " + cl + " must not be abstract";
            throw new IllegalStateException(msg);
        }
        // A nested class must be static, because an inner class has no constructor that works
        // without an outer instance.
        if (cl.getEnclosingClass() != null && !Modifier.isStatic(mod)) {
            String msg = "Class " + cl + " must be static";
            throw new IllegalStateException(msg);
        }
        try {
            // getConstructor looks up a public no-argument constructor; when none is found the
            // class is rejected as lacking a default constructor.
            Constructor<?> ctor = cl.getConstructor();
            int cmod = ctor.getModifiers();
            if (!Modifier.isPublic(cmod)) {
                String m = "Default constructor is inaccesible, class = " + cl;
                throw new IllegalStateException(m);
            }
        } catch (NoSuchMethodException ex) {
            String m = "Class " + cl + " must have default constructor";
            throw new IllegalStateException(m);
        }
    }

}
