package com._1c.ring.framework.definition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация поля, помечающая, что его значение является именованным. Используется только в имплементациях класса
 * {@link com._1c.ring.framework.definition.AbstractCommand}, поле должно быть неstatic и доступно для записи.
 * <p>
 * Например:
 *
 * <pre>
 * class MyCommand extends AbstractCommand<MyCommand.Arguments>
 * {
 * 	public static class Arguments
 * 	{
 * 		&#064;NamedParam(name = &quot;-name&quot;, required = true)
 * 		public String name;
 *
 * 		&#064;PositionalParam(order = 1, helpAlias = &quot;arg&quot;)
 * 		public String positionalArg;
 *
 * 	}
 * }
 * </pre>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NamedParam
{
	/**
	 * @return уникальное имя поля, должно быть заполнено обязательно
	 */
	String name();

	/**
	 * Признак того, что поле является обязательным. По умолчанию поле не является обязательным.
	 *
	 * @return признак того, что поле является обязательным
	 */
	boolean required() default false;
}
