package com._1c.ring.framework.definition;

/**
 * A command that does nothing, for the tests to declare parameters on.
 */
public abstract class TestCommand extends Command<Object> {

    @Override
    public String getDescription() {
        return "test";
    }

    @Override
    public String getParameterDescription(String pname) {
        return pname;
    }

    @Override
    public Object execute(CommandContext context) {
        return null;
    }
}
