package com._1c.ring.framework.definition;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * утилитный класс для работы с рефлексией
 */
public abstract class Reflections
{
	/** Ищет поля с заданной аннотацией в классе и всех его суперклассах. */
	public static List<Field> findFields(Class<?> target, Class<? extends Annotation> ann)
	{
		List<Field> result = new ArrayList<>();
		// Walks from target up to Object. Fields of the subclass come first, private fields are
		// included, and hidden fields with the same name are all returned.
		for (Class<?> superClazz = target; superClazz != null; superClazz = superClazz.getSuperclass())
		{
			for (Field f: superClazz.getDeclaredFields())
			{
				if (f.getAnnotation(ann) != null)
				{
					result.add(f);
				}
			}
		}
		return result;
	}

	private Reflections()
	{
	}
}
