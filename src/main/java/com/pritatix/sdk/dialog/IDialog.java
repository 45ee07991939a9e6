/*
 * Contract DialogStack relies on: show and dismiss open and close a dialog, while hide and display
 * conceal and restore it.
 */
package com.pritatix.sdk.dialog;

public interface IDialog {
    void show();

    void dismiss();

    void hide();

    void display();

    void setIDialogName(String dialogName);

    String getIDialogName();
}
