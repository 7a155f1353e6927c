// Stand-in for the image-chooser library's callback interface.
package com.kbeanie.imagechooser.api;

public interface FileChooserListener {

    void onFileChosen(ChosenFile file);

    void onError(String reason);
}
