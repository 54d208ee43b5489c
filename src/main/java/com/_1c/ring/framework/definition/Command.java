/*
 * Base class for framework commands, whose execute turns a CommandContext into a result of type T.
 * Its static helpers read a command class's parameter declarations through Reflections and the
 * @ArrayParam, @PositionalParam and @NamedParam annotations. CommandValidator calls them to check
 * a class before it is used.
 */
package com._1c.ring.framework.definition;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>Command</code> определяет интерфейс команды для выполнения в рамках фреймворка.
 *
 */
public abstract class Command<T> {

    public static Field getParamsArrayField(Class<? extends Command<?>> cl) {
        List<Field> ff = Reflections.findFields(cl, ArrayParam.class);
        if (ff.size() > 1) {
            throw new IllegalStateException("@ArrayParam can be used only once");
        }
        return ff.isEmpty() ? null : ff.get(0);
    }

    public static List<Field> getPositinalParams(Class<? extends Command<?>> cl) {
        List<Field> ff = Reflections.findFields(cl, PositionalParam.class);
        // Sorts ascending by the order attribute, so fields with orders 2, 0, 1 come back as 0, 1,
        // 2; equal orders are not rejected here but in CommandValidator.
        Collections.sort(ff, new Comparator<Field>() {
            @Override
            public int compare(Field o1, Field o2) {
                PositionalParam p1 = o1.getAnnotation(PositionalParam.class);
                PositionalParam p2 = o2.getAnnotation(PositionalParam.class);
                return Integer.compare(p1.order(), p2.order());
            }
        });
        return ff;
    }

    public static Map<String, Field> getNamedParams(Class<? extends Command<?>> cl) {
        List<Field> ff = Reflections.findFields(cl, NamedParam.class);
        Map<String, Field> namedParams = new HashMap<String, Field>();
        for (Field f : ff) {
            NamedParam np = f.getAnnotation(NamedParam.class);
            String pname = np.name();
            // A name shared by two fields throws IllegalStateException rather than letting the
            // later field overwrite the earlier one.
            if (namedParams.containsKey(pname)) {
                throw new IllegalStateException("Duplicated named param: " + pname);
            }
            namedParams.put(pname, f);
        }
        return namedParams;
    }

    public static boolean needInstanceParam(Class<? extends Command<?>> cls, Module m) {
        return m.isApplicationModule() && cls.getAnnotation(InstanceNotRequired.class) == null;
    }


    /**
     * @return Наименование команды
     */
    abstract public String getDescription();

    /**
     * @return Наименование параметра
     */
    abstract public String getParameterDescription(String pname);

    /**
     * Метод используется для исполнения команды.
     *
     * @param context Контекст исполнения команды.
     */
    abstract public T execute(CommandContext context) throws CommandFailedException;

}
