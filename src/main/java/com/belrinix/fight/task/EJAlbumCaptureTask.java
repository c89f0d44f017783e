/*
 * Lets the game get a square-cropped image, picked from the gallery or taken with the camera, and
 * saves it as a JPEG. runOnUI reads a JSON config from mArg3 and starts the pick or capture
 * activity. onActivityResult then chains into the system crop activity and finally into
 * saveBitMap. One temp file on external storage is shared by the camera output, the crop output
 * and the decoder. Results go back through runOnGL with an mPhoto status code and mArg3, and
 * isRunning marks a flow in progress.
 */
package com.belrinix.fight.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

//相册或拍照
public class EJAlbumCaptureTask extends EJTask {

	/**
	 * The temp name is shared by camera output, crop output and decode input; the saved name is
	 * only the default for saveName.
	 */
	public static final String TEMP_IMAGE_NAME = "temp.png";
	public static final String SAVED_IMAGE_NAME = "head_image.jpg";
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2;// 缩放
	public static final int PHOTORESOULT = 3;// 结果
	/**
	 * Values of photoType; runOnUI sends any value other than FromPhoto down the camera path.
	 */
	public static final int FromPhoto = 1;//1表示从相册中选取
	public static final int FromCapture = 2;//2表示从相机中选取
	/**
	 * Status codes sent as the first argument of runOnGL.
	 */
	private final  int mPhotoOK = 1;
	private final  int mPhotoCancel = 2;
	private final  int mPhotoJsonFailed = 3;
	private final  int mPhotoFailed = 5;
	
	/**
	 * Defaults until setConfig overwrites them: JPEG quality from 0 to 100, and crop output size
	 * in pixels.
	 */
	public int compress = 100;
	public int width =128;
	public int height =128;
	public int luaFunc = -999;
	public String savePath = "/mnt/sdcard/";
	public String saveName = SAVED_IMAGE_NAME;
	
	public int photoType = FromPhoto;//1表示从相册中选取，其他表示拍照
	/**
	 * Set once the config parses and cleared next to every runOnGL report in this class;
	 * onActivityResult ignores results while it is false.
	 */
	public Boolean isRunning = false;
	
	public EJAlbumCaptureTask(Activity context) {
		super(context);
	}
	
	@Override
	public void runOnUI() {
        // setConfig catches its own errors, so this catch handles exceptions thrown while starting
        // the pick or capture activity.
        try{
            setConfig(mArg3);
            if(photoType==FromPhoto)
                getImageFromPhoto();
            else
                getImageFromCapture();
        }catch (Exception e) {
        	isRunning = false;
			runOnGL(mPhotoFailed, 0, mArg3);
		}

	}

    public void setConfig(String msg)
    {
        // All six keys are required. The numbers are read with getString and then
        // Integer.parseInt, so "80" works but "80.5" throws. Fields are set in order, so a missing
        // key leaves the fields before it already changed. Example: photoType "2" with compress
        // "80" takes the camera path and saves at quality 80.
        try {
            JSONObject jObject  = new JSONObject(msg);
            savePath = jObject.getString("savePath");
            saveName = jObject.getString("saveName");
            photoType =  Integer.parseInt(jObject.getString("photoType"));
            width = Integer.parseInt(jObject.getString("width"));
            height = Integer.parseInt(jObject.getString("height"));
            compress = Integer.parseInt(jObject.getString("compress"));
            isRunning = true;
        } catch(Exception e) {
            isRunning = false;
            runOnGL(mPhotoJsonFailed,0,mArg3);
        }
    }

    //从相册中获得图片
    public void getImageFromPhoto() {
        // The picked image's content URI comes back in data and is handled as PHOTOZOOM.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType( //选择图片
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        mContext.startActivityForResult(intent, PHOTOZOOM);
    }

    //通过照相获得图片
    public void getImageFromCapture() {
        Intent intent;
        // EXTRA_OUTPUT makes the camera write the full photo to the temp file, which
        // onActivityResult then crops.
        intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(GetTempImgPath())));
        mContext.startActivityForResult(intent, PHOTOHRAPH);
    }

    /**
     * Flow is PHOTOHRAPH to crop the temp file, PHOTOZOOM to crop the picked URI, then
     * PHOTORESOULT to save. RESULT_CANCELED reports mPhotoCancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(!isRunning) return ;

        if(resultCode == Activity.RESULT_CANCELED){
            isRunning = false;
            runOnGL(mPhotoCancel,0,mArg3);
            return ;
        }

        // Handled before the null check because, with EXTRA_OUTPUT set, the camera may return a
        // null Intent; the photo is already in the temp file.
        if (requestCode == PHOTOHRAPH) {
            //拍照结果保存在临时文件中
            File picture = new File(GetTempImgPath());
            startPhotoZoom(Uri.fromFile(picture));
        }

        if (data == null)
            return;
        // For a gallery pick, the crop starts from the content URI returned in data.
        if (requestCode == PHOTOZOOM) {
            startPhotoZoom(data.getData());
        }

        if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                saveBitMap();
            }
        }
    }

    @SuppressLint("NewApi")
    public void startPhotoZoom(Uri uri) {
        // Requests a 1:1 crop scaled to width by height (128 by 128 by default), written as PNG
        // into the temp file; saveBitMap reads the result back from that file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 输出是X方向的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX",width);// 输出宽度
        intent.putExtra("outputY", height);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(new File(GetTempImgPath())));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        mContext.startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Decodes at full size (inSampleSize 1) and writes a JPEG of quality compress (0 to 100) to
     * savePath/saveName. Success is reported only after flush; an exception clears isRunning and
     * reports mPhotoFailed.
     */
    public void saveBitMap() {
        // If decodeFile returns null, compress throws a NullPointerException inside the try, and
        // that is reported as mPhotoFailed.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap photo = BitmapFactory.decodeFile(
                GetTempImgPath()
                , options);
        FileOutputStream fos = null;
        try{
            String path = savePath;
            // FileOutputStream throws if savePath is not an existing writable directory, and the
            // catch below reports that as a failure.
            File file = new File(path,saveName);
            fos = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, compress, fos);
            fos.flush();
            isRunning = false;
            runOnGL(mPhotoOK,0,mArg3);
        } catch (Exception e) {
            e.printStackTrace();
            isRunning = false;
            runOnGL(mPhotoFailed,0,mArg3);
        } finally {
            // Runs on both paths; recycle frees the bitmap's pixel memory once the JPEG has been
            // written or has failed.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (photo != null) {
                    photo.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String GetTempImgPath()
    {
        // Puts the temp file at the external storage root, e.g. <root>/temp.png.
        return Environment.getExternalStorageDirectory() + "/" + TEMP_IMAGE_NAME;
    }

}
