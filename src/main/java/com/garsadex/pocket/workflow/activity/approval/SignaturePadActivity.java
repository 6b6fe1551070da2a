/*
 * Captures a handwritten signature, saves it as a JPEG in the temp files folder and returns it to
 * the caller. onCreate reads the task id, content and action extras and wires the three buttons;
 * the pad's listener enables confirm and clear only while something is signed. Confirm flattens
 * the drawing onto white, writes it as JPEG, then re-decodes it rotated by 270 degrees and saves
 * it again over the same file. returnSignatureResult then hashes the file natively, records its
 * dimensions and size in an UploadInfo and a JSON string, and returns them with the original
 * extras echoed back.
 */
package com.garsadex.pocket.workflow.activity.approval;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.JsonObject;
import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.widget.SignaturePadView;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SignaturePadActivity extends BaseApprovalActivity implements View.OnClickListener {
	private static final String TAG = SignaturePadActivity.class.getSimpleName();
	/**
	 * These keys are used both for the incoming request and the result intent; content, task id
	 * and action come back unchanged.
	 */
	public static String EXTRA_CONTENT = "approval_data_content";
	public static String EXTRA_TID = "approval_data_tid";
	public static String EXTRA_ACTION = "approval_data_action";
	public static String EXTRA_FILEPATH = "sign_img_filepath";
	public static String EXTRA_UPLOAD_INFO = "sign_img_upload_info";
	public static String EXTRA_JSON_INFO = "sign_img_josn_info";
	
	SignaturePadView signaturePad;
	ImageButton leftButton, rightButton, clearButton;
	private String content, taskId, action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_pad);
		readExtras();
		initViews();
	}
	
	/**
	 * 读取传入的intent中参数
	 */
	private void readExtras() {
		content = getIntent().getStringExtra(EXTRA_CONTENT);
		taskId = getIntent().getStringExtra(EXTRA_TID);
		action = getIntent().getStringExtra(EXTRA_ACTION);
	}

	@Override
	protected void loadData() {
		
	}

	protected void initViews() {
		leftButton = (ImageButton)findViewById(R.id.ibtn_left);
		rightButton = (ImageButton)findViewById(R.id.ibtn_right);
		clearButton = (ImageButton)findViewById(R.id.ibtn_clear);
		signaturePad = (SignaturePadView)findViewById(R.id.signature_pad_view);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		signaturePad.setOnSignedListener(new SignaturePadView.OnSignatureListener() {
			
			@Override
			public void onSignStart() {
				
			}
			
			@Override
			public void onSigned() {
				// Confirm and clear follow the pad: enabled after a stroke, disabled again once it
				// is cleared.
				rightButton.setEnabled(true);
				clearButton.setEnabled(true);
				
			}
			
			@Override
			public void onSignCleared() {
				rightButton.setEnabled(false);
				clearButton.setEnabled(false);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.ibtn_right:
			try {
				Bitmap bitmap = signaturePad.getSignatureBitmap();
				// A fixed name, so each confirmation overwrites the previous temporary signature.
				String path = StoragePaths.FILE_TEMP_FILES + File.separator + "temp_sign_img.jpg";
				File file = new File(path);
				saveBitmapAsJpeg(bitmap,file);
				returnSignatureResult(file);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ibtn_clear:
			signaturePad.clear();
			break;
		}
	}
	
	private void returnSignatureResult(File file) {
		MOA_JNI jni = new MOA_JNI();
		String fileKey = jni.getFileHash(file.getAbsolutePath());
		// inJustDecodeBounds fills outWidth and outHeight without loading pixels; these are the
		// rotated dimensions because the file has already been rewritten.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapUtils.decodeFile(file.getAbsolutePath(), o);
		UploadInfo info = new UploadInfo();
		info.key = fileKey;
		info.path = file.getAbsolutePath();
		info.width = o.outWidth;
		info.height = o.outHeight;
		info.size = file.length();
		info.reportType = 1;
		
		JsonObject object = new JsonObject();
		// Appending "" turns a null key into the text "null".
		object.addProperty("fileKey", info.key + "");
		object.addProperty("size", info.size);
		object.addProperty("width", info.width);
		object.addProperty("height", info.height);
		object.addProperty("flag", 1);
		AppLogger.info(TAG, object.toString());
		
		Intent intent = new Intent();
		intent.putExtra(EXTRA_TID, taskId);
		intent.putExtra(EXTRA_CONTENT, content);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_UPLOAD_INFO, info);
		intent.putExtra(EXTRA_JSON_INFO, object.toString());
		intent.putExtra(EXTRA_FILEPATH, file.getAbsolutePath());
		
		// 返回数据
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 以jpeg形式存储图像,存储图片背景为白底，
	 * @throws IOException
	 */
	public static void saveBitmapAsJpeg(Bitmap bitmap, File file) throws IOException{
		int w = bitmap.getWidth();
	    int h = bitmap.getHeight();
	     
	    Bitmap newb = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888 );// 创建一个新的和SRC长度宽度一样的位图
	    Canvas cv = new Canvas( newb );
	    cv.drawColor(Color.WHITE);
	    cv.drawBitmap( bitmap, 0, 0, null );// 在 0，0坐标开始画入src
	    OutputStream stream = new FileOutputStream(file);
	    newb.compress( Bitmap.CompressFormat.JPEG, 100, stream );
		stream.close();
	    if( newb !=null ){//手动回收位图
	        newb.recycle();
	    }
	    
        // w and h are the original size, used only as the upper bounds whose halves limit the
        // decoded result.
        bitmap = decodeScaledBitmap(file.getAbsolutePath(), 270, w, h);
        if (bitmap != null) {
            saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, file);
        }
	}
	
	/**
	 * Replaces the file at quality 100; errors are printed and swallowed, so the caller cannot
	 * tell a failed write.
	 */
	public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, File file){
		if(file.exists()) file.delete();
		try{
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Limits are half the given maxima; for 90 or 270 degrees the source sizes are swapped so they
	 * compare in rotated orientation. Example: a 1080x600 file at 270 gives limits 540x300 and
	 * source 600x1080; if the file is over 512000 bytes it is sampled by 3, rotated to 200x360,
	 * then scaled by 1.2 to 166x300; a smaller file is only rotated to 600x1080.
	 */
	public static Bitmap decodeScaledBitmap(String path, int croppedDegree,
            int maxWidth, int maxHeight) {
        int width = maxWidth / 2;
        int height = maxHeight / 2;
        Bitmap b = null;
        boolean needSample = false;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int srcWidth;
            int srcHeight;
            // 旋转90或270度时图片宽高互换
            if (croppedDegree == 90 || croppedDegree == 270) {
                srcWidth = opts.outHeight;
                srcHeight = opts.outWidth;
            } else {
                srcWidth = opts.outWidth;
                srcHeight = opts.outHeight;
            }
            // 高宽仍然超过了指定大小
            if (srcWidth > width || srcHeight > height) {
                // 缩放
                int max = (int)(Math.max((float)srcWidth / width,
                        (float)srcHeight / height));
                opts.inJustDecodeBounds = false;
                File file = new File(path);
                long fileSize = file.length();
                // 图片大小大于500KB，采样图片
                if (fileSize > 512000L) {
                    opts.inSampleSize = max;
                    needSample = true;
                }
                b = BitmapFactory.decodeFile(path, opts);

            } else {
                b = BitmapFactory.decodeFile(path);
            }
            // Only a positive angle rotates; 0 returns the bitmap as decoded.
            if (croppedDegree > 0) {
                Matrix m = new Matrix();
                m.postRotate(croppedDegree); 
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            }   
            int w = b.getWidth();
            int h = b.getHeight();
            if ((w > width || h > height) && needSample) {
                float s = Math.max((float)w / (float)width, (float)h / (float)height);
                w /= s;
                h /= s;
                Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                b.recycle();
                return tmp;
            }
        } catch (Exception e) {
            
        }
        // After an exception this returns whatever b last held, null if no decode succeeded.
        return b;
    }
}
