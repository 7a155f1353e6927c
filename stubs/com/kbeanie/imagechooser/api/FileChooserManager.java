// Stand-in for the image-chooser library's file chooser: opens the system's content picker for
// images and reports the result to its listener.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.kbeanie.imagechooser.exceptions.ChooserException;

public class FileChooserManager {

    /** Request code of the picker; the activity's onActivityResult handles this value. */
    private static final int REQUEST_PICK_FILE = 500;

    private final Activity activity;
    private FileChooserListener listener;

    public FileChooserManager(Activity activity) {
        this.activity = activity;
    }

    public void setFileChooserListener(FileChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the content picker for an image. The result comes back to the activity's
     * onActivityResult with request code 500.
     */
    public void choose() throws ChooserException {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_FILE);
        } catch (ActivityNotFoundException e) {
            throw new ChooserException(e);
        }
    }

    /**
     * Takes the picker's result and tells the listener whether a file came back.
     */
    public void submit(int requestCode, Intent data) {
        if (listener == null || requestCode != REQUEST_PICK_FILE) {
            return;
        }
        if (data != null && data.getData() != null) {
            listener.onFileChosen(new ChosenFile());
        } else {
            listener.onError("No file chosen");
        }
    }
}
