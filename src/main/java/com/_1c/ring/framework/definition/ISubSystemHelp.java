/*
 * Supplies the help text for an id parameter through getIdParamDescription.
 */
package com._1c.ring.framework.definition;

public interface ISubSystemHelp {
    String getIdParamDescription();
}
