package com._1c.ring.framework.definition;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;

/**
 * Определение всех команд с привязкой к подсистемам в которые они входят и идентификационным параметрам (определяющим
 * набор дочерних подсистем и команд).
 */
public abstract class Module implements ICommandsContainer
{
	/**
	 * Holds all commands and subsystems of a module. A module is usable only after initialize(),
	 * which runs configure() and then checks the result.
	 */
	private boolean initialized;
	private String name;
	private Version version;
	private Architecture architecture;
	private Optional<String> applicationType;

	/**
	 * TreeMap keeps subsystems and commands sorted by name. The getters return copies, so callers
	 * cannot change these maps.
	 */
	private SortedMap<String, SubSystem> subs = new TreeMap<>();
	private SortedMap<String, Class<? extends Command<?>>> commands = new TreeMap<>();

	@Override
	public SortedMap<String, SubSystem> getSubSystems()
	{
		return new TreeMap<>(subs);
	}

	@Override
	public SubSystem getSubSystem(String name)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "subsystem name");
		return subs.get(name);
	}

	@Override
	public SortedMap<String, Class<? extends Command<?>>> getCommands()
	{
		return new TreeMap<>(commands);
	}

	@Override
	public Class<? extends Command<?>> getCommand(String name)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "command name");
		return commands.get(name);
	}

	public boolean isApplicationModule()
	{
		// applicationType stays null until configure() calls forApplication() or forSystem().
		// Until then this throws IllegalStateException. It does not check the initialized flag.
		Preconditions.checkState(applicationType != null);
		return applicationType.isPresent();
	}

	public String getApplicationType()
	{
		Preconditions.checkState(applicationType != null);
		// Returns null for a system module, where the type is absent.
		return applicationType.orNull();
	}

	/**
	 * Возвращает имя модуля. Требует чтобы модуль был инициализирован.
	 *
	 * @return Имя модуля.
	 */
	public String getName()
	{
		Preconditions.checkState(initialized, "not initialized");
		return name;
	}

	/**
	 * Возвращает версию модуля. Требует чтобы модуль был инициализирован.
	 *
	 * @return Версия модуля.
	 */
	public Version getVersion()
	{
		Preconditions.checkState(initialized, "not initialized");
		return version;
	}

	/**
	 * Возвращает архитектуру модуля. Требует чтобы модуль был инициализирован.
	 *
	 * @return Архитектура модуля.
	 */
	public Architecture getArchitecture()
	{
		Preconditions.checkState(initialized, "not initialized");
		return architecture;
	}

	/**
	 * Возвращает краткое описание модуля, которое будет показываться в общем списке модулей при вызове команды
	 * help.
	 *
	 * @return Краткое описание модуля.
	 * @see #getDetailedDescription()
	 */
	public abstract String getShortDescription();

	/**
	 * Возвращает дополнительную информацию об  модуле формате произвольного текста, которй будет показываться в
	 * подробной справке к модулю при вызове команды help с указанием этого модуля.
	 *
	 * @return Подробное описание модуля.
	 * @see #getShortDescription()
	 */
	public String getDetailedDescription()
	{
		return getShortDescription();
	}

	/**
	 * Инициализация модуля
	 *
	 * @param name         Имя модуля, должно быть непустым и не равно null
	 * @param version      Версия модуля
	 * @param architecture Разрядность целевой платформы модуля
	 * @throws IllegalArgumentException если имя модуля является пустым или равно null
	 * @throws IllegalArgumentException если версия или идентификатор архитектуры равны null
	 */
	public void initialize(String name, Version version, Architecture architecture)
	{
		// A module can be initialized only once. A second call throws.
		Preconditions.checkState(!initialized);
		Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "module name must not be empty or null");
		Preconditions.checkArgument(version != null, "version must not be null");
		Preconditions.checkArgument(architecture != null, "architecture must not be null");

		// The fields are set before configure() runs. The getters still throw until initialized is
		// set at the end.
		this.name = name;
		this.version = version;
		this.architecture = architecture;
		configure();

		// configure() must call exactly one of forApplication() or forSystem(). Each of them
		// throws if the type is already set.
		Preconditions.checkState(applicationType != null, "forApplication() or forSystem() must be called");
		// Fails when the module has neither subsystems nor commands, or when any subsystem at any
		// depth is empty.
		Preconditions.checkState(!empty(), "module is empty");
		initialized = true;
	}

	/**
	 * Конфигурирование модуля.
	 */
	public abstract void configure();

	/**
	 * Используется в <code>configure()</code> для определения подсистемы. Все дочерние вложенные
	 * подсистемы и добавленные в них команды должны быть определены сразу после этого метода до следующего вызова!
	 *
	 * @param name имя подсистемы
	 * @return построитель подсистемы
	 */
	public SubSystemBuilder subsystem(String name)
	{
		// Each call starts a new top-level builder. Only done() on that builder adds the subsystem
		// to the module.
		Preconditions.checkState(!initialized, "module is initialized already");
		return new SubSystemBuilder(name);
	}

	/**
	 * вызывается из configure(), указывает что модуль предназначен для создаваемой прикладной системы
	 */
	public void forApplication(@Nonnull String type)
	{
		Preconditions.checkState(!initialized, "module is initialized already");
		Preconditions.checkState(applicationType == null);
		Preconditions.checkArgument(type != null, "applicationType"); //$NON-NLS-1$
		applicationType = Optional.of(type);
	}

	/**
	 * вызывается из configure(), указывает что модуль предназначен для самой системы и ее загрузки на целевой стенд
	 */
	public void forSystem()
	{
		Preconditions.checkState(!initialized, "module is initialized already");
		Preconditions.checkState(applicationType == null);
		applicationType = Optional.absent();
	}

	/**
	 * Добавляет подсистему в модуль.
	 *
	 * @param subSystem подсистема
	 */
	public void addSubSystem(SubSystem subSystem)
	{
		Preconditions.checkState(!initialized, "module is initialized already");
		// A subsystem with the same name replaces the earlier one.
		subs.put(subSystem.getName(), subSystem);
	}

	/** Добавляет команду. */
	public void addCommand(String name, Class<? extends Command<?>> clazz)
	{
		Preconditions.checkState(!initialized, "module is initialized already");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "command name");
		Preconditions.checkArgument(clazz != null, "command class");
		// The name is stored trimmed, so " run " becomes "run". getCommand() does not trim, so
		// lookups must use the trimmed name.
		final String n = name.trim();
		Preconditions.checkArgument(!n.isEmpty(), "command name"); //$NON-NLS-1$
		CommandValidator.checkCommand(clazz);
		// Adding the same trimmed name again replaces the earlier class.
		commands.put(n, clazz);
	}

	/**
	 * Builds a subsystem tree. A nested subsystem() returns a child builder, and its done()
	 * returns the parent builder. done() on the root adds it to the module.
	 */
	public class SubSystemBuilder
	{

		private SubSystemBuilder parent;
		private SubSystem sub;

		/**
		 * Признак того, что построитель подсистемы завершил свою работу и дальнейшие вызовы методов построителя
		 * невозможны
		 */
		private boolean complete;

		SubSystemBuilder(String name)
		{
			sub = new SubSystem(name);
			parent = null;
		}

		SubSystemBuilder(SubSystemBuilder parent, String name)
		{
			this.parent = parent;
			sub = new SubSystem(name);
			// The child is attached to its parent at creation, before its own done(). The parent
			// link is therefore already set when idcommand() checks identity.
			this.parent.sub.addSubSystem(sub);
		}

		public SubSystemBuilder identity(String idParam)
		{
			checkIncomplete();
			sub.setIdentity(idParam);
			return this;
		}

		public SubSystemBuilder help(ISubSystemHelp help)
		{
			checkIncomplete();
			sub.setHelp(help);
			return this;
		}

		public SubSystemBuilder subsystem(String name)
		{
			checkIncomplete();
			return new SubSystemBuilder(this, name);
		}

		public SubSystemBuilder command(String name, Class<? extends Command<?>> clazz)
		{
			checkIncomplete();
			sub.addCommand(name, clazz);
			return this;
		}

		public SubSystemBuilder idcommand(String name, Class<? extends Command<?>> clazz)
		{
			checkIncomplete();
			sub.addIdCommand(name, clazz);
			return this;
		}

		public SubSystemBuilder done()
		{
			checkIncomplete();
			markComplete();
			if (parent == null)
			{
				// A root with the same name as an existing subsystem replaces it.
				Module.this.subs.put(sub.getName(), sub);
				// Returns the finished root builder. Any further call on it throws.
				return this;
			}
			return parent;
		}

		private void markComplete()
		{
			this.complete = true;
		}

		private void checkIncomplete()
		{
			if (complete)
			{
				throw new IllegalStateException("builder for subsystem " + sub.getName() + " should not be used after done() was called");
			}
		}

		@VisibleForTesting
		boolean isComplete()
		{
			return complete;
		}
	}

	/**
	 * The module counts as empty if it has no subsystems and no commands, or if any subsystem is
	 * empty at any depth.
	 */
	private boolean empty()
	{
		for (SubSystem sub : subs.values())
		{
			if (sub.empty())
			{
				return true;
			}
		}
		if (subs.isEmpty() && commands.isEmpty())
		{
			return true;
		}
		return false;
	}

}
