/*
 * Logging contract used by the framework, with five message levels, a settable threshold and
 * switchable stack-trace output.
 */
package com._1c.ring.framework.definition;

public interface IFrameworkLogger {
    
    public void stack(Throwable t);
    
    public void trace(CharSequence msg);
    
    public void debug(CharSequence msg);
    
    public void info(CharSequence msg);
    
    public void warn(CharSequence msg);
    
    public void error(CharSequence msg);
    
    public void setLevel(Level lvl);
    
    public void enableStackTraces();
    
    public void disableStackTraces();
    
    /**
     * Уровень логгирования фреймворка.
     */
    public enum Level {
        /**
         * Priorities are spaced by ten and only their ordering matters; AbstractFrameworkLogger
         * shows messages whose priority is at least the threshold's.
         */
        TRACE(0),
        DEBUG(10),
        INFO(20),
        WARN(30),
        ERROR(40);

        private int priority;

        private Level(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }
}
