// Stand-in for the image-chooser library's exception: raised when the picker cannot be started.
package com.kbeanie.imagechooser.exceptions;

public class ChooserException extends Exception {

    public ChooserException(Throwable cause) {
        super(cause);
    }
}
