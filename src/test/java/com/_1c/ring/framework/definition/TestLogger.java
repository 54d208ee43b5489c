package com._1c.ring.framework.definition;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every line the logger writes, for the tests to read.
 */
public class TestLogger extends AbstractFrameworkLogger {

    public final List<String> lines = new ArrayList<>();

    @Override
    protected void doLog(String msg) {
        lines.add(msg);
    }
}
