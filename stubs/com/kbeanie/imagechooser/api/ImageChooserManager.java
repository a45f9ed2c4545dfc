// Stand-in for the image chooser library's ImageChooserManager: choose() starts the gallery (291)
// or camera (294) intent from the fragment and returns the camera's output path; submit() copies
// the chosen image, or saves the camera's photo, into the app's files off the main thread and
// reports it to the listener.
package com.kbeanie.imagechooser.api;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageChooserManager {

    private static final int CHOOSE_IMAGE = 291;
    private static final String FOLDER = "imagechooser";

    private final Fragment fragment;
    private final int type;
    private Bundle extras;
    private ImageChooserListener listener;
    private String filePath;

    /**
     * shouldCreateThumbnails is ignored and no thumbnail is ever written, whereas the library also
     * makes thumbnails of the chosen image when it is true.
     */
    public ImageChooserManager(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this.fragment = fragment;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void clearOldFiles() {
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void reinitialize(String filePath) {
        this.filePath = filePath;
    }

    public String choose() {
        Intent intent;
        if (type == CHOOSE_IMAGE) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            filePath = null;
        } else {
            filePath = new File(folder(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
            // No EXTRA_OUTPUT uri is passed, so the camera answers only with its small preview
            // bitmap in the "data" extra, whereas the library has the camera write the full photo
            // to the output path.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        fragment.startActivityForResult(intent, type);
        return filePath;
    }

    public void submit(int requestCode, final Intent data) {
        final Context context = fragment.getActivity().getApplicationContext();
        final File dir = folder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (type != CHOOSE_IMAGE) {
                    listener.onImageChosen(savePhoto(data));
                    return;
                }
                try {
                    List<ChosenImage> images = new ArrayList<>();
                    ClipData clip = data.getClipData();
                    if (clip != null && clip.getItemCount() > 1) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            images.add(copy(context, dir, clip.getItemAt(i).getUri()));
                        }
                        listener.onImagesChosen(new ChosenImages(images));
                    } else {
                        listener.onImageChosen(copy(context, dir, data.getData()));
                    }
                } catch (IOException | RuntimeException e) {
                    listener.onError(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The camera answers with the photo as a bitmap; it is kept at the path choose() returned.
     */
    private ChosenImage savePhoto(Intent data) {
        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (photo == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(filePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return new ChosenImage(filePath);
        } catch (IOException e) {
            return null;
        }
    }

    private ChosenImage copy(Context context, File dir, Uri uri) throws IOException {
        File target = new File(dir, System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return new ChosenImage(target.getAbsolutePath());
    }

    private File folder() {
        File folder = new File(fragment.getActivity().getFilesDir(), FOLDER);
        folder.mkdirs();
        return folder;
    }
}
