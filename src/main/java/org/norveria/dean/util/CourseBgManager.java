/*
 * Lets the user pick and crop a course-table background image into one fixed JPEG file under the
 * app's external image directory, then reads that file back. pickCourseBg asks an image picker to
 * crop to an 18:25 frame and write straight to the path from getCourseBgPath. The result comes
 * back to the calling Activity under requestCodeCrop, and getCourseBg later decodes that same
 * file.
 */
package org.norveria.dean.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.norveria.frame.util.FrameUtils;

public class CourseBgManager {

    /**
     * Passed to startActivityForResult, so the Activity's onActivityResult sees this value when
     * the crop returns.
     */
    public static final int requestCodeCrop = 0;
    /**
     * Must be an Activity for pickCourseBg, which casts it to start the picker.
     */
    private Context context;

    public CourseBgManager(Context context) {
        this.context = context;
    }

    public void pickCourseBg() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 18);
        intent.putExtra("aspectY", 25);
        // 720x1000 keeps the 18:25 aspect exactly, since 720/18 = 40 = 1000/25.
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 1000);
        intent.putExtra("output", Uri.fromFile(new File(getCourseBgPath())));
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG);
        // With return-data false, the picker writes the image to the output file instead of
        // putting the bitmap in the result Intent.
        intent.putExtra("return-data", false);
        ((Activity) context).startActivityForResult(intent,
                requestCodeCrop);
    }

    public Bitmap getCourseBg() {
        return BitmapFactory.decodeFile(getCourseBgPath());
    }

    public String getCourseBgPath() {
        // The directory is created on every call so that both the picker and decodeFile find it.
        File dir = new File(FrameUtils.getExternalImageDir(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return FrameUtils.getExternalImageDir(context) + "course_bg" +
                ".jpg";
    }

    /**
     * Returns null if the URI cannot be opened or the data cannot be decoded; the stream is closed
     * in finally either way.
     */
    public Bitmap decodeUri(Uri selectedImage) {
        Bitmap image = null;
        InputStream in = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            in = resolver.openInputStream(selectedImage);
            image = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

}
