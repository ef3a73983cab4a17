package com.dalbeto.app.intereface;

public interface InterfaceInputViewAniamtion {
    public abstract void onClickInputView();
    public abstract void onClickMenuButton();
}
