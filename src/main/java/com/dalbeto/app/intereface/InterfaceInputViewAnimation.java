/*
 * Two callbacks: a click on the input view and a click on the menu button.
 */
package com.dalbeto.app.intereface;

public interface InterfaceInputViewAnimation {
    public abstract void onClickInputView();
    public abstract void onClickMenuButton();
}
