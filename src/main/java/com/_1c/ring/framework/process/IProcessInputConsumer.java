package com._1c.ring.framework.process;

import java.io.OutputStream;

import javax.annotation.Nonnull;

/**
 * Обработчик стандартного входного потока запускаемого процесса.
 */
public interface IProcessInputConsumer
{
	/**
	 * @param out стандартный входной поток процесса
	 */
	void consume(@Nonnull OutputStream out);
}
