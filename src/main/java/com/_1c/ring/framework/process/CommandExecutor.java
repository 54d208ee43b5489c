/*
 * Runs an external process from an argument list and captures its standard output and standard
 * error as text. Two daemon threads read the two streams line by line while the calling thread
 * optionally hands the process's standard input to a consumer, waits for exit, then waits for both
 * readers through a latch. exec() reports whether the exit code was zero, while exec(String) logs
 * the captured text and throws on a nonzero code. The captured strings are kept in fields that
 * getOut and getErr return after a run, and each completed run overwrites them.
 */
package com._1c.ring.framework.process;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Класс для запуска внешних команд
 */
public class CommandExecutor
{
	/**
	 * For the varargs constructors this is a fixed-size list view over the passed array.
	 */
	private List<String> command;
	@SuppressWarnings("nls")
	private IFrameworkLogger logger;
	/**
	 * Left null by the two-argument constructors, in which case the process's standard input is
	 * not touched.
	 */
	private IProcessInputConsumer inputConsumer;

	/**
	 * Both stay null until a run completes normally, and keep their previous values when a run
	 * throws.
	 */
	private String out;
	private String err;

	public CommandExecutor(@Nonnull IFrameworkLogger logger, @Nonnull String... command)
	{
		Preconditions.checkArgument(command != null && command.length > 0, "Command must not be null or empty");
		Preconditions.checkArgument(logger != null, "logger must not be null");
		this.command = Arrays.asList(command);
		this.logger = logger;
	}

	public CommandExecutor(@Nonnull IFrameworkLogger logger, @Nonnull List<String> command)
	{
		Preconditions.checkArgument(command != null && !command.isEmpty(), "Command must not be null or empty");
		Preconditions.checkArgument(logger != null, "logger must not be null");
		this.command = command;
		this.logger = logger;
	}

	public CommandExecutor(@Nonnull IFrameworkLogger logger, @Nullable IProcessInputConsumer inputConsumer,
			@Nonnull String... command)
	{
		// Constructors taking a consumer reject a null one, so passing the consumer is how
		// standard input handling is switched on.
		Preconditions.checkArgument(command != null && command.length > 0, "Command must not be null or empty");
		Preconditions.checkArgument(logger != null, "logger must not be null");
		Preconditions.checkArgument(inputConsumer != null, "inputConsumer must not be null");
		this.command = Arrays.asList(command);
		this.logger = logger;
		this.inputConsumer = inputConsumer;
	}

	public CommandExecutor(@Nonnull IFrameworkLogger logger, @Nullable IProcessInputConsumer inputConsumer,
			@Nonnull List<String> command)
	{
		Preconditions.checkArgument(command != null && !command.isEmpty(), "Command must not be null or empty");
		Preconditions.checkArgument(logger != null, "logger must not be null");
		Preconditions.checkArgument(inputConsumer != null, "inputConsumer must not be null");
		this.command = command;
		this.logger = logger;
		this.inputConsumer = inputConsumer;
	}

	/** @return standard output as string or null  */
	@Nullable
	public String getOut()
	{
		return out;
	}

	/** @return standard error output as string or null  */
	@Nullable
	public String getErr()
	{
		return err;
	}

	/**
	 * Выполняет команду
	 *
	 * @return true, если процесс завершился с нулевым кодом
	 * @throws CommandFailedException
	 */
	public boolean exec()
	{
		return execInternal();
	}

	/**
	 * Выполняет команду
	 *
	 * @param failureMassage сообщение исключения, если процесс завершился с ненулевым кодом
	 * @throws CommandFailedException
	 */
	public void exec(String failureMassage)
	{
		if (!execInternal())
		{
			// Error output is logged before standard output so the failure cause comes first.
			logger.error(getErr());
			logger.error(getOut());
			throw new CommandFailedException(failureMassage);
		}
	}

	@SuppressWarnings("nls")
	private boolean execInternal()
	{
		final StringBuilder outBuilder = new StringBuilder();
		final StringBuilder errBuilder = new StringBuilder();
		boolean success = true;

		// One count per reader thread, so await returns only after both streams have reached end
		// of stream and the builders are complete.
		final CountDownLatch latch = new CountDownLatch(2);

		logger.debug("Executing command: " + Joiner.on(" ").join(command));
		try
		{
			// doPrivileged starts the process with this code's own permissions when a security
			// manager is active.
			final Process p = AccessController.doPrivileged(new PrivilegedExceptionAction<Process>()
			{
				@Override
				public Process run() throws IOException
				{
					return new ProcessBuilder(command).start();
				}
			});

			// Reading each stream on its own thread keeps the child from blocking on a full pipe
			// while the other stream is being read.
			Thread outScannerThread = new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try (Scanner scan = new Scanner(p.getInputStream()))
					{
						while (scan.hasNextLine())
						{
							String line = scan.nextLine();
							// Lines come back without terminators and are rejoined with the
							// platform separator, so non-empty output always ends with one.
							outBuilder.append(line);
							outBuilder.append(System.lineSeparator());
						}
					}
					finally
					{
						latch.countDown();
					}
				}
			});
			// Daemon threads do not keep the JVM alive if a reader is still blocked.
			outScannerThread.setDaemon(true);

			Thread errScannerThread = new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try (Scanner scan = new Scanner(p.getErrorStream()))
					{
						while (scan.hasNextLine())
						{
							String line = scan.nextLine();
							errBuilder.append(line);
							errBuilder.append(System.lineSeparator());
						}
					}
					finally
					{
						latch.countDown();
					}
				}
			});

			errScannerThread.setDaemon(true);

			outScannerThread.start();
			errScannerThread.start();

			// Called only after both readers have started and before waiting, so a process that
			// expects stdin to close, as ProcessInputFinalizer does, can proceed to exit.
			if (inputConsumer != null)
			{
				inputConsumer.consume(p.getOutputStream());
			}

			// Only the exit code decides success, e.g. exit code 1 gives false while anything
			// written to stderr does not.
			if (p.waitFor() != 0)
			{
				success = false;
			}

			// Waiting after exit still matters because the readers may not yet have drained the
			// remaining buffered output.
			latch.await();
		}
		catch (Exception e)
		{
			logger.debug(e.getMessage());
			logger.stack(e);
			// Any exception from starting, the consumer or either wait, including interruption, is
			// logged with its stack and replaced by a localized CommandFailedException, leaving
			// out and err unchanged.
			throw new CommandFailedException(IMessagesList.Messages.unexpected_executing_command_exception());
		}
		logger.trace(outBuilder);
		logger.trace(errBuilder);

		// Reached only on normal completion, after both readers have finished appending.
		out = outBuilder.toString();
		err = errBuilder.toString();

		return success;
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
		@DefaultString("Unexpected command execution exception.")
		String unexpected_executing_command_exception();
	}
}
