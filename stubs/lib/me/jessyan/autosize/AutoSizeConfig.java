/*
 * Stand-in for the AutoSize screen-adaptation library (me.jessyan.autosize), which no registry
 * serves: only what EpassAuthSDK.init calls. It keeps the unit settings it is given and adapts
 * nothing on screen.
 */
package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private final UnitsManager unitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}
