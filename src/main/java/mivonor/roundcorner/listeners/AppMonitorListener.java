/*
 * A single callback telling the implementer to update the rounded shape.
 */
package mivonor.roundcorner.listeners;

public interface AppMonitorListener {
    void updateRoundedShapeForRoundable();
}
