/*
 * Stand-in for AutoSize's Subunits (see AutoSizeConfig): the one unit that EpassAuthSDK.init uses.
 */
package me.jessyan.autosize.unit;

public enum Subunits {
    MM
}
