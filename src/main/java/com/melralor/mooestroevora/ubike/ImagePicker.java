/*
 * Turns the result of an image-picking intent into a downscaled, upright Bitmap.
 * getImageFromResult decides whether the image is a camera capture in a fixed temporary file or a
 * gallery pick. It records the image size in whole megabytes in the shared sizeInMb field and
 * passes the path and Uri to UbikeRequestFragment's static fields. It then decodes the image at a
 * reduced sample size and rotates it by the angle from EXIF data for camera shots, or from the
 * MediaStore orientation column for gallery picks.
 */
package com.melralor.mooestroevora.ubike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImagePicker {

    private static final String TAG = "ImagePicker";
    private static final String TEMP_IMAGE_NAME = "tempImage";
    private static final int DEFAULT_MIN_WIDTH_QUALITY = 400;
    /**
     * Public and mutable; starts at 400.
     */
    public static int minWidthQuality = DEFAULT_MIN_WIDTH_QUALITY;
    /**
     * Size of the last picked image in whole megabytes, rounded down, for example 5,000,000 bytes
     * / 1,048,576 = 4. Set by getImageFromResult and read by the sampled decodeBitmap.
     */
    static long sizeInMb;

    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {

        Log.d(TAG, "getImageFromResult, resultCode: " + resultCode);
        File imageFile = getTempFile(context);
        Bitmap bm = null;

        // Any result code other than RESULT_OK returns null.
        if (resultCode == Activity.RESULT_OK) {
            boolean isCamera = false;
            // A result counts as a camera capture when the intent or its data is null, or when its
            // Uri string contains the temp file's path; only then is the temp file read.
            if (imageReturnedIntent == null || imageReturnedIntent.getData() == null
                    || imageReturnedIntent.getData().toString().contains(imageFile.toString())) {
                isCamera = true;
            }
            Log.d(TAG, "isCamera, isCamera: " + isCamera);
            Uri selectedImage;
            if (isCamera) {
                selectedImage = Uri.fromFile(imageFile);
                // get size of selected image
                sizeInMb = imageFile.length() / (1024 * 1024);
                Log.d("===sizeInMb", "===sizeInMb" + sizeInMb);
            } else {
                selectedImage = imageReturnedIntent.getData();
                // The size comes from the file path MediaStore reports, or the Uri path as a
                // fallback; File.length gives 0 for a path that does not exist, so sizeInMb is
                // then 0.
                String imagePath = getPath(context,selectedImage);
                File finalFile = new File(imagePath);
                sizeInMb = finalFile.length() / (1024 * 1024);
                Log.d("===sizeInMb123", "===sizeInMb123 : " + sizeInMb);
            }
            // imagePath receives the temp file path in both branches, while imageUri receives the
            // chosen Uri.
            UbikeRequestFragment.imagePath = imageFile.getAbsolutePath();
            UbikeRequestFragment.imageUri = selectedImage;
            Log.d(TAG, "selectedImage: " + selectedImage);

            // Decoding comes first and rotation second, so the rotation works on the already
            // shrunken bitmap.
            bm = getImageResized(context, selectedImage);
            int rotation = getRotation(context, selectedImage, isCamera);
            bm = rotate(bm, rotation);
        }

        return bm;
    }

    /**
     * Reads the MediaStore DATA column, falling back to the Uri's own path when the query returns
     * no cursor or no value in that column.
     */
    public static String getPath(Context context, Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if(cursor != null){
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(proj[0]);
            String result = column_index < 0 ? null : cursor.getString(column_index);
            cursor.close();
            if (result != null) return result;
        }
        return uri.getPath();
    }

    /**
     * Fixed name in the external cache directory, so each capture overwrites the last one; mkdirs
     * makes sure that directory exists.
     */
    private static File getTempFile(Context context) {
        File imageFile = new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    /**
     * Subsamples only images over 3 MB, judged by the sizeInMb from the last getImageFromResult:
     * sizeInMb 4 uses sampleSize, while 3 decodes at full size.
     */
    private static Bitmap decodeBitmap(Context context, Uri theUri, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (sizeInMb > 3) {
            options.inSampleSize = sampleSize;
        } else {
            options.inSampleSize = 1;
        }
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(theUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        Log.d("==fileDescriptor==", "====fileDescriptor.getFileDescriptor()==" + fileDescriptor.getFileDescriptor());
        Log.d(TAG, options.inSampleSize + " sample method bitmap ... " + bitmap.getWidth() + " " + bitmap.getHeight());
        return bitmap;
    }

    /**
     * Decodes with default options, so the bitmap is not subsampled.
     */
    private static Bitmap decodeBitmap(Context context, Uri theUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(theUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        Log.d(TAG, options.inSampleSize + " sample method bitmap ... " + bitmap.getWidth() + " " + bitmap.getHeight());
        return bitmap;
    }

    /**
     * Always decodes with inSampleSize 5, whatever sizeInMb holds, so each side shrinks by roughly
     * that factor; returns null when the Uri cannot be opened.
     */
    private static Bitmap getImageResized(Context context, Uri selectedImageUri) {
        Bitmap bm = null;
        AssetFileDescriptor fileDescriptor = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;

        try {
            try {
                fileDescriptor = context.getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;
    }

    private static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        int rotation;
        if (isCamera) {
            rotation = getRotationFromCamera(context, imageUri);
        } else {
            rotation = getRotationFromGallery(context, imageUri);
        }
        Log.d(TAG, "Image rotation: " + rotation);
        return rotation;
    }

    /**
     * Reads EXIF from the file at the Uri's path, so it needs a file Uri such as the temp file.
     * Only the three plain rotations map to an angle; normal, flipped or unreadable orientations
     * give 0.
     */
    private static int getRotationFromCamera(Context context, Uri imageFile) {
        int rotate = 0;
        try {

            context.getContentResolver().notifyChange(imageFile, null);
            ExifInterface exif = new ExifInterface(imageFile.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * The MediaStore orientation column already holds degrees; no cursor, no row or any exception
     * gives 0.
     */
    public static int getRotationFromGallery(Context context, Uri imageUri) {
        int result = 0;
        String[] columns = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }

            int orientationColumnIndex = cursor.getColumnIndex(columns[0]);
            result = cursor.getInt(orientationColumnIndex);
        } catch (Exception e) {
            //Assume no rotation
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * A rotation of 0 returns the same bitmap; otherwise a filtered, rotated copy is made, and its
     * width and height swap for 90 or 270.
     */
    private static Bitmap rotate(Bitmap bitmap, int rotate) {
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
