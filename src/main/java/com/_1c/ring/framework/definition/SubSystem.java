/*
 * A named node in a tree of subsystems and commands, which keeps its children and commands in maps
 * sorted by name and links each child back through parent. Each command also gets an entry in
 * needId telling whether it requires identification. addIdCommand accepts a command only when this
 * node or an ancestor has an identity parameter, and setIdentity refuses to clear that parameter
 * while this node holds such a command. getIdDependentSystems and hasIdentity both walk parent
 * links upward, so results depend on the tree being linked through addSubSystem.
 */
package com._1c.ring.framework.definition;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Определение подсистемы. Подсистема может содержать как другие подсистемы так и команды и ее назначение - просто
 * иметь возможность разделить их на группы.
 */
public class SubSystem implements ICommandsContainer
{
	private String name;
	private SubSystem parent;
	private String idParam;
	private SortedMap<String, SubSystem> children = new TreeMap<>();
	private SortedMap<String, Class<? extends Command<?>>> commands = new TreeMap<>();
	/**
	 * Keyed by the same trimmed names as commands: false for commands from addCommand, true for
	 * those from addIdCommand.
	 */
	private Map<String, Boolean> needId = new HashMap<>();
	private ISubSystemHelp help;

	public SubSystem(String name)
	{
		// The name must contain a non-whitespace character but is stored untrimmed, and that exact
		// string is the key a parent files this node under.
		Preconditions.checkArgument(
				!Strings.isNullOrEmpty(name) && !name.trim().isEmpty(),
				"subsystem name must not be empty or null");
		this.name = name;
	}

	/** Возвращает описание параметра идентификации. Может вернуть null, если не задано  */
	public String getIdParamDescription()
	{
		return help != null ? help.getIdParamDescription() : null;
	}

	public SubSystem getParent()
	{
		return parent;
	}

	/**
	 * Возвращает список подсистем определяющих идентификацию для подсистемы от верхней подсистемы до этой
	 */
	public List<SubSystem> getIdDependentSystems()
	{
		List<SubSystem> result = new ArrayList<>();
		// Collects nodes with a non-empty idParam from this node up to the root, then reverses
		// them, e.g. root("a") -> mid(no id) -> this("b") yields [root, this].
		for (SubSystem s = this; s != null; s = s.parent)
		{
			if (!Strings.isNullOrEmpty(s.idParam))
			{
				result.add(s);
			}
		}
		Collections.reverse(result);
		return result;
	}

	public String getName()
	{
		return name;
	}

	public String getIdParam()
	{
		return idParam;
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

	public boolean needId(String commandName)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(commandName), "commandName");
		Boolean need = needId.get(commandName);
		// An unknown command name yields false rather than an error.
		return need != null ? need : false;
	}

	@Override
	public SortedMap<String, SubSystem> getSubSystems()
	{
		return new TreeMap<>(children);
	}

	@Override
	public SubSystem getSubSystem(String name)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "subsystem name");
		return children.get(name);
	}

	protected void setIdentity(String idParam)
	{
		// A null or blank value counts as removal and is refused once this node has any command
		// registered with needId true.
		if ((idParam == null || idParam.trim().isEmpty()) && needId.containsValue(Boolean.TRUE))
		{
			throw new IllegalStateException("can't remove identity");
		}
		// Stored trimmed, so an all-blank value becomes an empty string, which hasIdentity and
		// getIdDependentSystems treat as no identity.
		this.idParam = idParam == null ? null : idParam.trim();
	}

	protected void addCommand(String name, Class<? extends Command<?>> clazz)
	{
		// Trimming makes " run" and "run" the same key, so a later registration replaces the
		// earlier class and its needId flag.
		final String n = name.trim();
		Preconditions.checkArgument(!n.isEmpty()); //$NON-NLS-1$

		CommandValidator.checkCommand(clazz);

		this.commands.put(n, clazz);
		this.needId.put(n, false);
	}

	protected void addIdCommand(String cmd, Class<? extends Command<?>> clazz)
	{
		final String msg = "setIdentity must be called on this or any parent subsystem before addIdCommand(%s), sub = %s"; //$NON-NLS-1$
		// The identity check comes before trimming and validation, so setIdentity must already
		// have run on this node or an ancestor.
		Preconditions.checkState(hasIdentity(), msg, cmd, name);

		final String n = cmd.trim();
		Preconditions.checkArgument(!n.isEmpty()); //$NON-NLS-1$

		CommandValidator.checkCommand(clazz);

		this.commands.put(n, clazz);
		this.needId.put(n, true);
	}

	private boolean hasIdentity()
	{
		return hasIdentity(this);
	}

	/**
	 * Recurses up the parent chain and ends with false at the root, whose parent is null.
	 */
	private boolean hasIdentity(SubSystem sys)
	{
		if (sys == null)
		{
			return false;
		}
		if (!Strings.isNullOrEmpty(sys.idParam))
		{
			return true;
		}

		return hasIdentity(sys.parent);
	}

	protected void addSubSystem(SubSystem system)
	{
		// Children are keyed by their name, so a child with an existing name replaces the old map
		// entry.
		children.put(system.getName(), system);
		system.parent = this;
	}

	protected void removeCommand(String name)
	{
		this.commands.remove(name);
		this.needId.remove(name);
	}

	protected void removeSubSytem(SubSystem system)
	{
		this.children.remove(system.getName());
		system.parent = null;
	}

	protected void setHelp(ISubSystemHelp help)
	{
		Preconditions.checkArgument(help != null);
		this.help = help;
	}

	boolean empty()
	{
		// True when this node has neither children nor commands, or when any descendant at any
		// depth is empty in that sense, e.g. a child holding one command plus an empty grandchild
		// makes this node empty too.
		for (SubSystem kid : children.values())
		{
			if (kid.empty())
			{
				return true;
			}
		}
		if (children.isEmpty() && commands.isEmpty())
		{
			return true;
		}
		return false;
	}
}
