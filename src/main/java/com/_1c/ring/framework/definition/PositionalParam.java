package com._1c.ring.framework.definition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация поля, помечающая, что его значение является позиционным. Используется только в имплементациях класса
 * {@link com._1c.ring.framework.definition.AbstractCommand}, поле должно быть неstatic и доступно для записи. Если у
 * команды есть позиционный параметр, то он обязательный.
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
public @interface PositionalParam
{
	/**
	 * Порядковый номер позиционного параметра в командной строке. Его позиция определяется в соответствии с очередностью
	 * параметров в командной строке без учета именованных параметров.
	 *
	 * @return порядковый номер параметра
	 */
	int order();

	/**
	 * возвращает алиас позиционного параметра,заданного как пара {ID,description} , который будет выведен в help для
	 * команды это можно считать в некоторой степени аналогом атрибута name у именованного параметра.
	 */
	String helpAlias();
}
