/*
 * Declares one no-argument method that implementers provide to refresh a menu.
 */
package com.dalbeto.app.intereface;

public interface InterfaceMenu {
    public abstract void updateMenu();
}
