/*
 * A persisted record of one corner-settings entry stored through Cupboard. Code that saves it sets
 * _id to identifier.hashCode(), and hashCode itself follows identifier, so identifier must be set
 * before either is used.
 */
package mivonor.roundcorner.models;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import nl.qbusict.cupboard.annotation.Ignore;

/**
 * Corner settings of the general entry or of one app, stored under identifier.hashCode(). The
 * field values are the defaults of an entry with nothing stored.
 */
public class RoundableInfo {
    /**
     * Record key; savers set it to identifier.hashCode(), so later puts of the same identifier
     * address the same record.
     */
    public long _id;
    public String identifier;
    public String name;
    /**
     * Cupboard skips this field, so icons exist only at runtime and are never stored.
     */
    @Ignore
    public Drawable iconDrawable;
    public boolean isCustom = false;
    public boolean areCornersEnabled = true;
    public int color = Color.BLACK;
    public boolean topLeftCornerEnabled = true;
    public boolean topRightCornerEnabled = true;
    public boolean bottomLeftCornerEnabled = true;
    public boolean bottomRightCornerEnabled = true;
    /**
     * Radii are in dp; on an xhdpi screen, with density 2, the default of 20 becomes 40 pixels.
     */
    public int topLeftCornerRadius = 20;
    public int topRightCornerRadius = 20;
    public int bottomLeftCornerRadius = 20;
    public int bottomRightCornerRadius = 20;

    /**
     * Takes the stored settings of another entry; the key and the icon stay as they are.
     */
    public void copy(RoundableInfo other) {
        // identifier is copied as well, so afterwards hashCode matches the other entry while _id
        // keeps its old value.
        identifier = other.identifier;
        name = other.name;
        isCustom = other.isCustom;
        areCornersEnabled = other.areCornersEnabled;
        color = other.color;
        topLeftCornerEnabled = other.topLeftCornerEnabled;
        topRightCornerEnabled = other.topRightCornerEnabled;
        bottomLeftCornerEnabled = other.bottomLeftCornerEnabled;
        bottomRightCornerEnabled = other.bottomRightCornerEnabled;
        topLeftCornerRadius = other.topLeftCornerRadius;
        topRightCornerRadius = other.topRightCornerRadius;
        bottomLeftCornerRadius = other.bottomLeftCornerRadius;
        bottomRightCornerRadius = other.bottomRightCornerRadius;
    }

    /**
     * The record key: every reader and writer uses the identifier's hash.
     */
    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}
