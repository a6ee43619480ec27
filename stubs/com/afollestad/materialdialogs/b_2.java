// Stand-in for material-dialogs' DialogAction (obfuscated com.afollestad.materialdialogs.b_2):
// which button of a dialog was pressed.
package com.afollestad.materialdialogs;

public enum b_2 {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
