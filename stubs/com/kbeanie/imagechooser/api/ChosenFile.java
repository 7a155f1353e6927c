// Stand-in for the image-chooser library's picked-file result. The app never reads it, so it
// carries nothing.
package com.kbeanie.imagechooser.api;

public class ChosenFile {
}
