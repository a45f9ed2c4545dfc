/*
 * Reports an uploaded image's URL, or a request to view the photo.
 */
package com.calvazo.id.app.calvazo.listener;

public interface ImageUploadListener {
    void onImageUploaded(String url);

    void onViewPhoto();
}
