package com.e.a;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Stand-in for the image loader of the album list: a(context) gives the loader, a(file) a
 * request for that file, and a(view) decodes the file with BitmapFactory and shows it.
 */
public class t {

    private final File file;

    private t(File file) {
        this.file = file;
    }

    public static t a(Context context) {
        return new t(null);
    }

    public t a(File file) {
        return new t(file);
    }

    public void a(ImageView view) {
        view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }
}
