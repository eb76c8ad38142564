/*
 * Shows the photo stored on the server for either a SmartPanic user or a Movil, and lets the user
 * replace it with a picture from the gallery or the camera. The item type (1 for Movil, anything
 * else for the user) and the object arrive through the newInstance arguments, and
 * onSaveInstanceState and onCreate keep them across recreation. A new picture is captured or
 * copied into a file under the external SmartPanics folder, whose path and name are held in
 * mPhotoPath and mPhotoName. setPic draws that file, and it is then sent through a packet queue
 * created in onCreate. After the upload, a user is linked with one PUT, while a Movil needs a GET
 * of its DispositivoMovil followed by a PUT; onDestroy cancels the queue, the pending requests and
 * the image loader.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.photodevice;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.DispositivoMovil;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.UnsafeHttpClient;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPutStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.PhotoRotation;
import com.renvatro.android.smartpanicsNG.utils.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class PhotoDeviceFragment extends Fragment {
    /**
     * Bundle keys used both for the newInstance arguments and for the saved instance state, so
     * onCreate reads either source the same way.
     */
    public static final String EXTRA_ITEM_TYPE = "EXTRA_ITEM_TYPE";
    public static final String EXTRA_DEVICE_OBJECT = "EXTRA_DEVICE_OBJECT";
    public static final String PHOTO_PATH = "PHOTO_PATH";
    public static final String PHOTO_NAME = "PHOTO_NAME";
    private static final String TAG = PhotoDeviceFragment.class.getSimpleName();
    /**
     * These request codes only need to differ from each other, so that onActivityResult and
     * onRequestPermissionsResult can tell which request came back.
     */
    private static final int REQUEST_PICK_PHOTO = 1888;
    private static final int REQUEST_IMAGE_CAPTURE = 1235;
    private static final int REQUEST_READ_EXTERNAL_PERMISSION = 1987;
    /**
     * Only one of mSmartPanicObj and movilObj is set, chosen by objType; the other stays null.
     */
    private SmartPanic mSmartPanicObj;
    private Movil movilObj;
    /**
     * Holds the absolute path and file name of the last picture target built by createImageFile.
     * The link requests send the name to the server.
     */
    private String mPhotoPath;
    private String mPhotoName;
    /**
     * These are kept in fields so that onDestroy can cancel any of them still running.
     */
    private HttpPutStringRequest mRequestLinkUserWithPic;
    private HttpPutStringRequest mRequestLinkMovilWithPic;
    private HttpGetRequest mRequestObjectMovilLink;
    /**
     * 1 means a Movil. Every other value, including the -1 written by the user factory, means a
     * SmartPanic user.
     */
    private int objType;
    private AppCompatButton mBtnRetry;
    private ImageView imgPicked;
    private LinearLayout layBtnPickPhoto;
    private RelativeLayout mLayLoading;
    private RelativeLayout mLayRetry;
    private TextView txtPickImg;
    /**
     * Id of the upload queue created in onCreate. Every upload goes through it, and onDestroy
     * cancels its packets.
     */
    private long mPhotoQueueId;
    private Picasso mPicasso;

    public PhotoDeviceFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment for a smartpanics user.
     *
     * @param smartpanicsObject The user obj with all the user info.
     * @return A new instance of fragment PhotoDeviceFragment.
     */
    public static PhotoDeviceFragment newInstance(SmartPanic smartpanicsObject) {
        PhotoDeviceFragment fragment = new PhotoDeviceFragment();
        Bundle b = new Bundle();
        // -1 marks a user. Any value other than 1 would do the same, because the fragment only
        // ever tests for 1.
        b.putInt(EXTRA_ITEM_TYPE, -1);
        b.putParcelable(EXTRA_DEVICE_OBJECT, smartpanicsObject);

        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Creates the fragment for a movil.
     *
     * @param obj The movil obj with all the movil info.
     * @return A new instance of fragment PhotoDeviceFragment.
     */
    public static PhotoDeviceFragment newInstance(Movil obj) {
        PhotoDeviceFragment fragment = new PhotoDeviceFragment();
        Bundle b = new Bundle();
        // 1 is the only value that selects the Movil branches throughout this class.
        b.putInt(EXTRA_ITEM_TYPE, 1);
        b.putParcelable(EXTRA_DEVICE_OBJECT, obj);

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Saved state takes precedence over the arguments because it also carries the path and
        // name of a picture chosen before recreation; the arguments hold only the type and the
        // object.
        if (savedInstanceState != null) {
            objType = savedInstanceState.getInt(EXTRA_ITEM_TYPE, -1);
            if (objType != 1)
                mSmartPanicObj = savedInstanceState.getParcelable(EXTRA_DEVICE_OBJECT);
            else
                movilObj = savedInstanceState.getParcelable(EXTRA_DEVICE_OBJECT);
            mPhotoPath = savedInstanceState.getString(PHOTO_PATH);
            mPhotoName = savedInstanceState.getString(PHOTO_NAME);
        } else {
            // getArguments() is set only when the fragment was built through newInstance; the
            // empty constructor alone leaves it null.
            objType = getArguments().getInt(EXTRA_ITEM_TYPE, -1);
            if (objType != 1)
                mSmartPanicObj = getArguments().getParcelable(EXTRA_DEVICE_OBJECT);
            else
                movilObj = getArguments().getParcelable(EXTRA_DEVICE_OBJECT);
        }

        // A new queue is created on each onCreate, including recreation. Its sender posts files to
        // the upload path with the token read at this point.
        String awccUserToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        mPhotoQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender("/rest/upload/new?search=renvatroMiscFile", awccUserToken));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.photo_device_fragment, container, false);
        layBtnPickPhoto = rootView.findViewById(R.id.lay_pick_image);
        imgPicked = rootView.findViewById(R.id.img_picked);
        txtPickImg = rootView.findViewById(R.id.txt_pick_image);
        mLayLoading = rootView.findViewById(R.id.view_loading);
        mLayRetry = rootView.findViewById(R.id.view_retry);
        mBtnRetry = rootView.findViewById(R.id.btn_retry);
        // Retry reruns loadImage, which reloads the server photo; it does not resend a failed
        // upload.
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });

        layBtnPickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureSourcePickerDialog();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString(PHOTO_PATH);
            // A non-empty restored path means a picture was chosen before recreation, so it is
            // drawn again from the local file.
            if (mPhotoPath != null && !mPhotoPath.equals("")) {
                // User has attach a photo, so show it after the layout is created
                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so that setPic runs once, after the first
                        // layout pass. Systems older than Jelly Bean only have the older method
                        // name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        setPic();
                    }
                });
            }
        }

        // This runs in every case, so after restoration the server load also starts, and both it
        // and setPic write into imgPicked.
        loadImage();
    }

    /**
     * Shows the spinner and then loads the server photo into imgPicked. Reading from and writing
     * to Picasso's memory cache are both turned off, so a changed photo at the same URL is not
     * served from memory.
     */
    public void loadImage() {
        txtPickImg.setVisibility(View.GONE);
        mLayRetry.setVisibility(View.GONE);
        mLayLoading.setVisibility(View.VISIBLE);

        // One loader for the fragment's life, released in onDestroy
        if (mPicasso == null) {
            Picasso.Builder builder = new Picasso.Builder(getActivity());
            // Failures are handled by this builder-level listener, not by the request's empty
            // onError. A message containing 404 means there is no photo at that URL, so the pick
            // prompt is shown; any other failure shows the retry view.
            builder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                    if (e.getMessage().contains("404")) {
                        txtPickImg.setVisibility(View.VISIBLE);
                        mLayLoading.setVisibility(View.GONE);
                    } else {
                        txtPickImg.setVisibility(View.GONE);
                        mLayLoading.setVisibility(View.GONE);
                        mLayRetry.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The shared client, which keeps the platform's certificate validation
            builder.downloader(new OkHttp3Downloader(UnsafeHttpClient.getUnsafeOkHttpClient()));
            // build picasso
            mPicasso = builder.build();
        }

        mPicasso.load(getImageUrl())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imgPicked, new Callback() {

                    @Override
                    public void onSuccess() {
                        // On success all overlays are hidden, leaving only the loaded image.
                        txtPickImg.setVisibility(View.GONE);
                        mLayLoading.setVisibility(View.GONE);
                        mLayRetry.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    @NonNull
    private String getImageUrl() {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        if (objType != 1) {
            String photoName = mSmartPanicObj.getUsuiIdCuenta() + "_" + mSmartPanicObj.getUsuiId() + ".jpg";
            return ip + ":" + port + "/Gallery/" + photoName;
        } else {
            return ip + ":" + port + "/gallery/" + movilObj.getPhoto() + "?Oauth_Token=" + RenvaTroApplication.getAppContext().getAwccUserToken();
        }
    }

    /**
     * Shows a dialog with the possible sources of the photo.
     */
    public void showPictureSourcePickerDialog() {
        // Order matters: index 0 is the gallery and index 1 is the camera, matching the switch
        // below. The camera label goes through camelCase, so only its first letter is upper case.
        final CharSequence[] pictureSource = new CharSequence[]{getString(R.string.gallery),
                camelCase(getString(R.string.camera))};
        final AlertDialog.Builder photoPicker = new AlertDialog.Builder(getActivity());
        photoPicker.setTitle(R.string.photo);
        photoPicker.setItems(pictureSource, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        checkPermissionsAndChoosePhotoFromGallery();
                        break;
                    case 1:
                        launchCamera();
                        break;
                }
            }
        });
        photoPicker.create().show();
    }

    /**
     * Check if the user has grant permissions for galary.
     */
    public void checkPermissionsAndChoosePhotoFromGallery() {
        // The gallery picker is started only when read permission is held. Otherwise the
        // permission is requested, and onRequestPermissionsResult calls this method again once it
        // is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, REQUEST_PICK_PHOTO);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_PERMISSION);
        }
    }

    /**
     * Launch the camera activity
     */
    public void launchCamera() {
        // The camera app writes the picture into the file given as EXTRA_OUTPUT. createImageFile
        // therefore sets mPhotoPath before the intent starts, and onActivityResult reads that
        // path. If no camera app resolves the intent, nothing happens.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = null;
                // On M and later a FileProvider content URI is handed to the camera, and older
                // versions get a plain file URI. The authority must match a FileProvider declared
                // for the app, or getUriForFile throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    photoURI = FileProvider.getUriForFile(getActivity(), "com.renvatro.android.myalomra.provider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    //handle onActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A capture result is read through mPhotoPath, which was set before launch, so the
        // returned intent data is not needed.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            setPic();
            uploadImage(mPhotoPath);
        } else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            // A gallery pick is resolved to a file path and copied into the app folder, which also
            // points mPhotoPath and mPhotoName at the copy. A failure in the copy or the later
            // steps is only logged, so nothing is shown or uploaded.
            String selectedImagePath = getRealPathFromUri(data.getData());
            try {
                copyImageInAppFolder(selectedImagePath);
                setPic();
                uploadImage(mPhotoPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * To get the real path of an uri like this:
     * "content://com.android.providers.media.documents/document/image%3A3952"
     *
     * @param uri
     * @return the real file path
     */
    public String getRealPathFromUri(Uri uri) {
        // Queries the content resolver for the DATA column of the given URI and returns the value
        // from the first row. The finally block closes the cursor whether the read succeeds or
        // throws.
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Create the image, so it can be used to stored the photo.
     *
     * @return The file.
     */
    private File createImageFile() {
        // Builds only the target path. The file itself is written later, either by the camera app
        // or by the FileOutputStream in copyImageInAppFolder. mkdir creates only the last folder
        // level. As a side effect it overwrites mPhotoName and mPhotoPath, which the upload and
        // link steps rely on.
        File myDir = Environment.getExternalStorageDirectory();
        String externalDirReference = myDir.toString() + "/SmartPanics/";

        File storageDir = new File(externalDirReference);

        boolean isDirectoryCreated = storageDir.exists();
        if (!isDirectoryCreated) {
            isDirectoryCreated = storageDir.mkdir();
        }

        mPhotoName = getPhotoName();
        File image = new File(storageDir, mPhotoName);

        mPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * For a given user the name is fixed, for example 12_34.jpg, so a new picture overwrites the
     * previous local file and matches the name getImageUrl asks for. A Movil name appends
     * System.currentTimeMillis(), such as 5_7_<millis>.jpg, so each picture gets a new name.
     */
    private String getPhotoName() {
        if (objType != 1)
            return mSmartPanicObj.getUsuiIdCuenta() + "_" + mSmartPanicObj.getUsuiId() + ".jpg";
        else
            return movilObj.getMovilId() + "_" + movilObj.getCuentaId() + "_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * If the photo chosen is from the gallery we need to copy the image to our SmartPanic folder.
     *
     * @param selectedImagePath
     */
    private void copyImageInAppFolder(String selectedImagePath) throws Exception {
        // transferTo copies the source from offset 0 for its full size. Because the target comes
        // from createImageFile, a gallery picture is uploaded under the same naming scheme as a
        // camera picture.
        FileInputStream inputStream = new FileInputStream(new File(selectedImagePath));
        FileOutputStream outputStream = new FileOutputStream(createImageFile());
        FileChannel inChannel = inputStream.getChannel();
        FileChannel outChannel = outputStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        // Close the streams
        inputStream.close();
        outputStream.close();
    }

    /**
     * Display the photo chosed by the user from gallery or camera.
     */
    private void setPic() {
        // Clears the view so the previous bitmap is not left showing while the new one is decoded.
        // onActivityResult calls setPic before uploadImage, so whatever PhotoRotation does to the
        // file at mPhotoPath happens before the file is sent.
        imgPicked.setImageBitmap(null);
        txtPickImg.setVisibility(View.GONE);
        // Target dimensions of the displayed bitmap
        int targetW = 300;
        int targetH = 300;

        PhotoRotation photoRotation = new PhotoRotation(mPhotoPath);
        Bitmap bitmap = photoRotation.rotateImageAndReplaceFileIfNeeded(targetW, targetH);

        imgPicked.setImageBitmap(bitmap);
    }

    /**
     * Make first letter of String upper case
     *
     * @param st String.
     * @return The result String with the first letter upper case.
     */
    public static String camelCase(String st) {
        // For example, "CAMERA" becomes "Camera", and a single character "x" becomes "X" because
        // substring(1) is empty. A null or empty input returns "".
        if (st == null || TextUtils.isEmpty(st)) return "";
        return Character.toUpperCase(st.charAt(0)) + st.substring(1).toLowerCase();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // If the fragment is recreated while the camera or gallery is open, this saved path and
        // name let onActivityResult still show and upload the picture. The type is stored so that
        // onCreate reads the object into the right field.
        savedInstanceState.putString(PHOTO_PATH, mPhotoPath);
        savedInstanceState.putString(PHOTO_NAME, mPhotoName);
        savedInstanceState.putInt(EXTRA_ITEM_TYPE, objType);
        if (objType != 1)
            savedInstanceState.putParcelable(EXTRA_DEVICE_OBJECT, mSmartPanicObj);
        else
            savedInstanceState.putParcelable(EXTRA_DEVICE_OBJECT, movilObj);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Uploads the picture and then links it with the smartpanics or the movil.
     */
    private void uploadImage(final String photoPath) {
        // Sends the file as an image/jpeg packet through the queue from onCreate. When sending
        // completes, the listener picks the linking step by objType. A send failure clears the
        // preview and shows the retry view.
        mLayLoading.setVisibility(View.VISIBLE);
        mLayRetry.setVisibility(View.GONE);

        Packet filePacket = new FilePacket(new SendPacketServiceListener() {
            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSendComplete(String packetId, long queueId, String response) {
                if (objType != 1)
                    linkPictureWithUser();
                else
                    getObjectToLinkMovil();
            }

            @Override
            public void onSendFailed(String packetId, long queueId) {
                mLayLoading.setVisibility(View.GONE);
                mLayRetry.setVisibility(View.VISIBLE);
                imgPicked.setImageBitmap(null);
                Toast.makeText(getActivity(), R.string.error_uploading_picture, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                // Texts that the packet service reports for sending by SMS are added to the
                // application's SMS queue.
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
            }
        }, photoPath, "image/jpeg");

        Log.d("Photo", photoPath);
        String packetId = filePacket.getId();
        SendPacketService.getInstance().sendPacket(filePacket, mPhotoQueueId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the read-storage request is handled here. A grant reruns the gallery path, a denial
        // shows a snackbar leading to the app settings, and an empty result is only logged.
        if (requestCode == REQUEST_READ_EXTERNAL_PERMISSION) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                Log.i(TAG, "Permission granted, updates requested, starting location updates");
                checkPermissionsAndChoosePhotoFromGallery();
            } else {
                showSnackbarPermission();
            }
        }
    }

    private void showSnackbarPermission() {
        // The action opens the system details screen for the package named in the URI, where the
        // permission can be granted by hand.
        showSnackbarLong(R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Build intent that displays the App settings screen.
                Intent intent = new Intent();
                intent.setAction(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.renvatro.android.myalomra", null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the string with a large duration.
     *
     * @param stringres The id of the string to show.
     */
    private void showSnackbarLong(int stringres, int actionButtonStringRes, View.OnClickListener listener) {
        // The snackbar is anchored on the activity's content view, so the fragment must be
        // attached when this runs.
        Snackbar.make(
                getActivity().findViewById(android.R.id.content),
                getResources().getString(stringres),
                Snackbar.LENGTH_LONG)
                .setAction(getString(actionButtonStringRes), listener)
                .show();
    }

    /**
     * Stores mPhotoName in the user object and PUTs its link JSON to the user's REST path, with a
     * parameter appended by Util.getTimeStampParam. Authentication is chosen by TokenType.HYBRID.
     */
    public void linkPictureWithUser() {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        String url = ip + ":" + port + "/Rest/Usuario/" + mSmartPanicObj.getUsuIdKey();
        url = url + Util.getTimeStampParam(true);
        String awccUserToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        mSmartPanicObj.setUsucImagen(mPhotoName);
        mRequestLinkUserWithPic = new HttpPutStringRequest(url, "application/json", mSmartPanicObj.getJsonLinkImageWithUser(),
                new HttpRequestListener() {
                    @Override
                    public void onRequestFinished(boolean success, String response) {
                        mLayLoading.setVisibility(View.GONE);
                        if (success) {
                            // Linked successfully
                            mLayLoading.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.ok_uploading_picture, Toast.LENGTH_SHORT).show();
                        } else {
                            // Linked failed
                            imgPicked.setImageBitmap(null);
                            mLayRetry.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), R.string.error_uploading_picture, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgressUpdated(int progress) {
                    }
                }, TokenType.HYBRID);
        mRequestLinkUserWithPic.execute();
    }

    /**
     * A Movil takes two requests: this GET fetches the current DispositivoMovil, and
     * linkPictureWithPet then PUTs the full record back with the new photo name. movilObj's photo
     * is set first, so the next getImageUrl uses the new name.
     */
    private void getObjectToLinkMovil() {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        String url = ip + ":" + port + "/Rest/DispositivoMovil/" + movilObj.getMovilId();
        url = url + Util.getTimeStampParam(true);
        String awccUserToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        movilObj.setPhoto(mPhotoName);
        mRequestObjectMovilLink = new HttpGetRequest(url, awccUserToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (success) {
                    Gson gson = new Gson();
                    // The response is parsed with Gson, and its photo field is overwritten with
                    // mPhotoName before being passed on.
                    DispositivoMovil movil = gson.fromJson(response, DispositivoMovil.class);
                    movil.setPhoto(mPhotoName);
                    linkPictureWithPet(movil);
                } else {
                    mLayLoading.setVisibility(View.GONE);
                    mLayRetry.setVisibility(View.VISIBLE);
                    imgPicked.setImageBitmap(null);
                    Toast.makeText(getActivity(), R.string.error_uploading_picture, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        });
        mRequestObjectMovilLink.execute();
    }

    /**
     * PUTs the whole DispositivoMovil JSON to the same path the GET used, with a new timestamp
     * parameter and the stored user token.
     */
    private void linkPictureWithPet(DispositivoMovil movil) {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        String url = ip + ":" + port + "/Rest/DispositivoMovil/" + movilObj.getMovilId();
        url = url + Util.getTimeStampParam(true);
        String awccUserToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        mRequestLinkMovilWithPic = new HttpPutStringRequest(url, "application/json", movil.getJson(), awccUserToken,
                new HttpRequestListener() {
                    @Override
                    public void onRequestFinished(boolean success, String response) {
                        mLayLoading.setVisibility(View.GONE);
                        if (success) {
                            // Linked successfully
                            Toast.makeText(getActivity(), R.string.ok_uploading_picture, Toast.LENGTH_SHORT).show();
                        } else {
                            // Linked failed
                            mLayRetry.setVisibility(View.VISIBLE);
                            imgPicked.setImageBitmap(null);
                            Toast.makeText(getActivity(), R.string.error_uploading_picture, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgressUpdated(int progress) {
                        mLayLoading.setVisibility(View.GONE);
                    }
                });
        mRequestLinkMovilWithPic.execute();
        mLayLoading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Cancels the queue's pending packets and each of the three requests that was created.
        // Requests never started are still null and are skipped, and the Picasso instance built in
        // loadImage is shut down.
        SendPacketService.getInstance().cancelAllPackets(mPhotoQueueId);
        if (mRequestLinkUserWithPic != null) {
            mRequestLinkUserWithPic.cancel();
        }
        if (mRequestObjectMovilLink != null) {
            mRequestObjectMovilLink.cancel();
        }
        if (mRequestLinkMovilWithPic != null) {
            mRequestLinkMovilWithPic.cancel();
        }
        if (mPicasso != null) {
            mPicasso.shutdown();
        }
        super.onDestroy();
    }
}
