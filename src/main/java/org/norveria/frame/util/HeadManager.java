/*
 * Manages the user's avatar image: a dialog lets the user take a photo or pick one from the album,
 * and both flows hand off to system activities through startActivityForResult, ending in a shared
 * head cache file. The camera flow writes a raw photo to a camera cache file, which startCropImage
 * then crops into the head cache; the album flow asks the picker to crop straight into the head
 * cache. saveHeadBitmap copies the head cache into internal storage under a name built from the
 * current student id, and getUserHeadBitmap reads it back unless the first stored user row carries
 * the no-photo marker.
 */
package org.norveria.frame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import org.norveria.database.frame.UserInfoDB;
import org.norveria.frame.R;
import org.norveria.util.DBManager;

/**
 * 管理头像管理相关的处理
 */
public class HeadManager {

    /**
     * 从相册选取照片请求的返回值
     */
    public static final int PICK_REQUEST_CODE = 0;

    /**
     * 从相机拍照回来的返回值
     */
    public static final int CAMERA_REQUEST_CODE = 1;

    /**
     * 裁剪图片的返回值
     */
    public static final int CROP_REQUEST_CODE = 2;

    /***
     * 没有头像标识
     */
    public static final String NULL_PHOTO_MARKER = "NULL_USER_PHOTO";

    /***
     * 设定Context和对应的Dialog的按钮选项字符
     */
    private Context context;
    /**
     * Dialog item labels; index 0 is take-photo and index 1 is album, matching the which check in
     * the click listener.
     */
    private String[] choices;

    /***
     * 构造函数
     * @param ctx 上下文对象
     */
    public HeadManager(Context ctx) {
        // Used for dialogs, resources and paths; the start methods cast it to Activity, so it must
        // be an Activity for them to launch anything.
        context = ctx;
        choices = new String[] {
                ctx.getResources().getString(R.string.head_take_photo),
                ctx.getResources().getString(R.string.head_album)
        };
    }

    /***
     * 显示选取头像的对话框
     */
    public void showPhotoChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.regist_choice_head);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the camera or album activity launches; any index
                // other than 0 opens the album.
                dialog.cancel();
                /**
                 * 打开相机
                 */
                if (which == 0) startCamera();
                /**
                 * 打开相册
                 */
                else startPickImage();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show().setCanceledOnTouchOutside(false);    // 设定点击对话框周围无法取消对话框
    }

    /**
     * 从相册获取图片
     */
    final void startPickImage() {
        // 从相册获取图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The crop extras below ask the picker for a 100 by 100 square PNG written to the head
        // cache file instead of returned as data, so the result is read from disk afterwards.
        intent.setType("image/*");

        intent.putExtra("crop", "true");
        //X方向上的比例
        intent.putExtra("aspectX", 1);
        //Y方向上的比例
        intent.putExtra("aspectY", 1);
        //裁剪区的宽
        intent.putExtra("outputX", 100);
        //裁剪区的高
        intent.putExtra("outputY", 100);
        //裁剪后返回的图片
        intent.putExtra("output", Uri.fromFile(new File(getHeadCachePath())));
        //压缩图片
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
        //不返回图片
        intent.putExtra("return-data", false);
        ((Activity) context).startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    /**
     * 使用照相机获取图片
     */
    final void startCamera() {
        // 使用照相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to the camera cache file; startCropImage later reads
        // that same file, so both must use getCameraCachePath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCameraCachePath())));
        ((Activity) context).startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * 剪切图片
     */
    public void startCropImage() {
        // Crops the camera cache into the head cache, producing the same 100 by 100 PNG as the
        // album flow; the camera photo must already have been written.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //拍照后的照片路径
        intent.setDataAndType(Uri.fromFile(new File(getCameraCachePath())), "image/*");
        intent.putExtra("crop", "true");
        //X方向上的比例
        intent.putExtra("aspectX", 1);
        //Y方向上的比例
        intent.putExtra("aspectY", 1);
        //裁剪区的宽
        intent.putExtra("outputX", 100);
        //裁剪区的高
        intent.putExtra("outputY", 100);
        //裁剪后返回的图片
        intent.putExtra("output", Uri.fromFile(new File(getHeadCachePath())));
        //压缩图片
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
        //不返回图片
        intent.putExtra("return-data", false);
        ((Activity) context).startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * 保存选择好的文件
     */
    public boolean saveHeadBitmap() {
        // Decodes whatever the last crop left in the head cache; decodeFile gives null if that
        // file is missing or unreadable.
        final Bitmap BITMAP = BitmapFactory.decodeFile(getHeadCachePath());
        final Bitmap.CompressFormat FORMAT = Bitmap.CompressFormat.PNG;
        FileOutputStream fos = null;
        try{
            // The saved file name comes from the current student id: id 2012001 gives
            // image/2012001_MyFace.png inside the app's internal files directory.
            String savedPath = getFacePhotoPath(DBManager.getInstance().getCurrentStuId());
            fos = new FileOutputStream(savedPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // PNG is lossless, so the quality value 100 has no effect; the compress result is
            // returned, and the stream is closed in finally whether compress succeeds or throws.
            return BITMAP.compress(FORMAT, 100, fos);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取用户头像
     * @return 头像位图对象，如果为空则返回null
     */
    public Bitmap getUserHeadBitmap() {
        String userStuId = "";
        try {
            Dao<UserInfoDB, Integer> dao = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class);
            // Only the first stored user row is consulted.
            UserInfoDB userInfoDB = dao.queryForAll().get(0);
            // The marker string means no avatar was set, so null is returned without touching the
            // file system.
            if(userInfoDB.user_head_link.equals(HeadManager.NULL_PHOTO_MARKER))
                return null;
            userStuId = userInfoDB.user_stu_id;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // decodeFile returns null when no saved face photo exists for that student id.
        return BitmapFactory.decodeFile(getFacePhotoPath(userStuId));
    }

    /**
     * 保存头像链接到数据库
     * @param link 头像服务器链接
     * @return 保存结果
     */
    public boolean saveHeadLink(String link) {
        // Null or empty links are rejected without touching the database.
        if(TextUtils.isEmpty(link)) return false;
        else {
            try {
                Dao<UserInfoDB, Integer> dao = DBManager.getInstance()
                        .getFrameHelper().getDao(UserInfoDB.class);
                // Only the first user row is updated, and createOrUpdate writes it back in place.
                UserInfoDB infoDB = dao.queryForAll().get(0);
                infoDB.user_head_link = link;
                dao.createOrUpdate(infoDB);
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Reached only when the database call threw.
            return false;
        }
    }

    /**
     * 获取个人面部头像存储路径
     * @return 个人面部头像路径
     */
    public String getFacePhotoPath(String studentId) {
        // The internal image directory is created on demand, so callers can write to the returned
        // path directly.
        File localFile = new File(FrameUtils.getImageDir(context));
        if(!localFile.exists()) {
            localFile.mkdirs();
        }
        return FrameUtils.getImageDir(context) + studentId + "_MyFace.png";
    }

    /**
     * 获取个人头像缓存路径
     * @return 个人头像缓存路径
     */
    public String getHeadCachePath() {
        // Both cache files live in the app-specific external files directory, which is created
        // here if absent.
        File localFile = new File(FrameUtils.getExternalImageDir(context));
        if(!localFile.exists()) {
            localFile.mkdirs();
        }
        return FrameUtils.getExternalImageDir(context) + "user_head_cache.png";
    }

    /**
     * 获取摄像头拍照缓存路径
     * @return 摄像头拍照缓存图片路径
     */
    public String getCameraCachePath() {
        File localFile = new File(FrameUtils.getExternalImageDir(context));
        if(!localFile.exists()) {
            localFile.mkdirs();
        }
        return FrameUtils.getExternalImageDir(context) + "camera_cache.jpg";
    }

    /**
     * 获取拍照历史缓存的头像位图对象
     * @return 头像位图对象，如果缓存无头像则返回空
     */
    public Bitmap getCachedHeadBitmap() {
        // Returns null when no crop result has been written to the head cache yet.
        return BitmapFactory.decodeFile(getHeadCachePath());
    }
}
