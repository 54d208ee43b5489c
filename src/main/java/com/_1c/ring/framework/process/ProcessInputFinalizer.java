/*
 * Supplies no input to a started process: it closes the process's standard input at once, so a
 * child that reads stdin sees end of input instead of waiting. A failed close is logged with its
 * stack and turned into a CommandFailedException carrying a localized message.
 */
package com._1c.ring.framework.process;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

import javax.annotation.Nonnull;

/**
 * Стандартная реализация обработчика входных данных: закрывает поток, если ввод не планируется.
 */
public final class ProcessInputFinalizer implements IProcessInputConsumer
{
	@SuppressWarnings("nls")
	protected IFrameworkLogger logger;

	public ProcessInputFinalizer(@Nonnull IFrameworkLogger logger)
	{
		Preconditions.checkArgument(logger != null, "logger must not be null");
		this.logger = logger;
	}

	@SuppressWarnings("resource")
	@Override
	public void consume(OutputStream out)
	{
		try
		{
			// CommandExecutor calls this before waiting for exit, so closing here lets a child
			// that reads until end of input finish.
			out.close();
		}
		catch (IOException e)
		{
			// The original IOException is only logged, while the thrown exception carries the
			// generic message.
			logger.debug(e.getMessage());
			logger.stack(e);
			throw new CommandFailedException(IMessagesList.Messages.unexpected_input_handling_exception());
		}
	}

	/**
	 * Messages list.
	 */
	@Localizable
	interface IMessagesList
	{

		/** Default instance. */
		IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

		/** Exception message. */
		@DefaultString("Unexpected standard input stream exception.")
		String unexpected_input_handling_exception();
	}
}
