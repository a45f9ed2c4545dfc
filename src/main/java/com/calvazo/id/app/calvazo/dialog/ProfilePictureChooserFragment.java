/*
 * Shows a dialog where the user picks a profile photo from the gallery or takes one with the
 * camera, then uploads it to the server as a Base64 PNG. A button tap starts a chooser with
 * request code 291 or 294. The result comes back through onActivityResult, which hands it to the
 * chooser. The chooser then calls onImageChosen or onImagesChosen, and that callback runs
 * uploadImage on the UI thread. On success, uploadImage passes the returned URL to uploadListener
 * and closes the dialog. requestCode and filePath are kept so the chooser can be rebuilt if it is
 * null when the result arrives.
 */
package com.calvazo.id.app.calvazo.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.listener.ImageUploadListener;
import com.calvazo.id.app.calvazo.custom.CustomDialogFragment;
import com.calvazo.id.app.calvazo.custom.KeyboardDismissListener;
import com.calvazo.id.app.calvazo.custom.LoadingDialog;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePictureChooserFragment extends CustomDialogFragment implements ImageChooserListener {

    /**
     * Receives the uploaded URL and the view-photo request. It must be set through
     * setUploadListener before the dialog is used, because the handlers call it directly.
     */
    private ImageUploadListener uploadListener;
    /**
     * Path returned by choose(), kept so reinitializeChooser can hand it back to a rebuilt
     * chooser.
     */
    private String filePath;
    /**
     * Last request code started, 294 for the camera or 291 for the gallery. It is reused when the
     * chooser has to be rebuilt.
     */
    private int requestCode;

    private LoadingDialog loadingDialog;
    private ImageChooserManager imageChooserManager;

    private void chooseFromCamera(){
        requestCode = 294;
        imageChooserManager = new ImageChooserManager(this, 294, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // choose() only launches the picker. The picked image arrives later through
            // onActivityResult, not as a return value here.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-encodes the original file as PNG and Base64, then sends it under the action
     * cli_upload_image. The loading dialog shown first stays up until one of the two callbacks
     * dismisses it.
     */
    private void uploadImage(ChosenImage image){
        loadingDialog.show();
        // Decodes the full-size original file, so the whole image is held in memory and sent.
        Bitmap bm = BitmapFactory.decodeFile(image.getFilePathOriginal());
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        // Base64.DEFAULT wraps lines every 76 characters, and the string is put into the JSON with
        // those line breaks.
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

        JSONObject params = new JSONObject();
        try {
            params.put("uid", AppUtils.getLoginUserId(getActivity()));
            params.put("imageType","png");
            params.put("imageBase64",encodedImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyApplication.getInstance().getRetrofit().create(BranchApi.class)
                .fetchIndex(ApiHelper.buildParams(getActivity(),"cli_upload_image",params))
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        loadingDialog.dismiss();
                        try{
                            if(response.isSuccessful()){
                                // Only an HTTP success whose body status equals SUCCESS, in any
                                // letter case, counts as an upload. Every other path shows the
                                // generic error toast and leaves the dialog open for another try.
                                if(response.body().getStatus().equalsIgnoreCase("SUCCESS")){
                                    // The data field is decoded before parsing. The decoded JSON
                                    // must hold a url key, otherwise getString throws and the
                                    // catch below shows the error toast.
                                    String originalData = new ResponseDecoder().decode(response.body().getResult().getData());
                                    Log.i("BREAK", originalData);
                                    JSONObject object = new JSONObject(originalData);
                                    String url = object.getString("url");

                                    // Upload success
                                    AppUtils.showToast(getActivity(), getString(R.string.upload_success));
                                    // The listener gets the URL before dismiss runs, while the
                                    // fragment is still attached.
                                    uploadListener.onImageUploaded(url);
                                    dismiss();
                                }else{
                                    AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                                }
                            }else{
                                AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        loadingDialog.dismiss();
                        // The error toast is only built when getResources returns non-null.
                        if(getResources()!=null){
                            AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                        }
                    }
                });
    }

    /**
     * Follows the camera path but uses request code 291, sets the multiple-selection extra and
     * calls clearOldFiles() first. If several images come back, onImagesChosen uploads only the
     * first.
     */
    private void chooseFromGallery(){
        requestCode = 291;
        imageChooserManager = new ImageChooserManager(this, 291, true);
        Bundle bundle = new Bundle();
        bundle.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(bundle);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.clearOldFiles();
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Recreates the chooser after the fragment was recreated while the picker was open
    private void reinitializeChooser() {
        // Built again with the saved requestCode and filePath and with this fragment as listener,
        // so submit() in onActivityResult can finish the pick that was already started.
        imageChooserManager = new ImageChooserManager(this, requestCode, true);
        Bundle bundle = new Bundle();
        bundle.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(bundle);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    public void setUploadListener(ImageUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results that are OK and carry one of the two codes set by the choose
        // methods. Cancelled picks and any other codes are ignored, and super is not called.
        if (resultCode == Activity.RESULT_OK && (requestCode == 291 || requestCode == 294)) {
            if (imageChooserManager == null) {
                // A null manager is rebuilt from requestCode and filePath before submit is called
                // on it.
                reinitializeChooser();
            }
            // submit processes the returned data and ends in onImageChosen, onImagesChosen or
            // onError.
            imageChooserManager.submit(requestCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requestFeature has to run before the dialog's content is set, which is why it happens
        // here before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.profile_picture_chooser_dialog, container, false);
        // Created only here, so uploadImage depends on onCreateView having already run.
        loadingDialog = new LoadingDialog(getActivity());

        view.findViewById(R.id.btn_ch_folder).setOnClickListener(new KeyboardDismissListener(getActivity()) {
            @Override
            public void onClicked(View v) {
                chooseFromGallery();
            }
        });

        view.findViewById(R.id.btn_ch_camera).setOnClickListener(new KeyboardDismissListener(getActivity()) {
            @Override
            public void onClicked(View v) {
                chooseFromCamera();
            }
        });

        view.findViewById(R.id.btn_view).setOnClickListener(new KeyboardDismissListener(getActivity()) {
            @Override
            public void onClicked(View v) {
                // Closes this dialog first, then asks the listener to show the current photo.
                ProfilePictureChooserFragment.this.dismiss();
                uploadListener.onViewPhoto();
            }
        });

        return view;
    }

    @Override
    public void onError(final String s) {

    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Posted to the UI thread because uploadImage shows a dialog and toasts.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null image gives the corrupted-image toast instead of an upload.
                if (image != null) {
                    uploadImage(image);
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.image_corrupted));
                }
            }
        });
    }

    @Override
    public void onImagesChosen(ChosenImages images) {
        // Only the first selected image is uploaded and the rest are ignored.
        onImageChosen(images.getImage(0));
    }
}
