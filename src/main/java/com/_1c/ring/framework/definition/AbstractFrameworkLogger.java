/*
 * Base logger that filters messages against a numeric level threshold, formats them with a padded
 * level tag and hands the finished line to the subclass's doLog. By default only WARN and ERROR
 * pass and stack traces are suppressed; setLevel and enableStackTraces/disableStackTraces change
 * this state.
 */
package com._1c.ring.framework.definition;

import com.google.common.base.Preconditions;

import java.io.PrintWriter;
import java.io.StringWriter;

abstract public class AbstractFrameworkLogger implements IFrameworkLogger {

    protected boolean stacksDisabled = true;
    protected int currentLevel = Level.WARN.getPriority();

    abstract protected void doLog(String msg);

    /**
     * Stack output ignores the level threshold; it is logged under the STACK tag whenever traces
     * are enabled.
     */
    public void stack(Throwable t) {
        if (!stacksDisabled && t != null) {
            StringWriter sw = new StringWriter(4096);
            t.printStackTrace(new PrintWriter(sw));
            log("STACK", sw.toString());
        }
    }

    public void trace(CharSequence msg) {
        log(Level.TRACE, msg);
    }

    public void debug(CharSequence msg) {
        log(Level.DEBUG, msg);
    }

    public void info(CharSequence msg) {
        log(Level.INFO, msg);
    }

    public void warn(CharSequence msg) {
        log(Level.WARN, msg);
    }

    public void error(CharSequence msg) {
        log(Level.ERROR, msg);
    }

    public void setLevel(Level lvl) {
        Preconditions.checkArgument(lvl != null, "level must not be null");
        currentLevel = lvl.getPriority();
    }

    public void enableStackTraces() {
        stacksDisabled = false;
    }

    public void disableStackTraces() {
        stacksDisabled = true;
    }

    private void log(Level lvl, CharSequence msg) {
        // A message passes when its priority is at or above the threshold; for example INFO (20)
        // is dropped under the default WARN (30).
        if (lvl.getPriority() >= currentLevel) {
            log(lvl.name(), msg);
        }
    }

    private void log(String levelName, CharSequence msg) {
        // Null or empty messages are dropped before any formatting.
        if (msg == null || msg.length() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder(80);
        sb.append("[").append(levelName);
        // Pads so the bracket plus level name fill seven characters: "[INFO" and "[WARN" get two
        // spaces, giving "[INFO  ] msg", while "[ERROR" and "[STACK" get one.
        int sp = 7 - sb.length();
        for (int i = 0; i < sp; ++i) {
            sb.append(" ");
        }
        sb.append("] ").append(msg);
        doLog(sb.toString());
    }

}
