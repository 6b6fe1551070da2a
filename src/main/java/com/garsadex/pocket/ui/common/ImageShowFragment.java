/*
 * Shows one image full screen, with one-finger drag and two-finger pinch zoom. onCreate reads the
 * "hashcode" and "path" arguments and the screen metrics. onCreateView then tries the local path,
 * then the hash-to-path relation table, and finally downloads the file by hash. Each found file is
 * decoded scaled to the screen size. After a download, the saved path goes to the host activity
 * through OnImageSavedListener, which onAttach takes from the activity. onTouch keeps matrix state
 * across events to build each gesture.
 */
package com.garsadex.pocket.ui.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.file.relation.FileDownloadService;
import com.garsadex.pocket.file.relation.FileHashRelevanceService;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.procuratorate.R;

import java.io.File;

public class ImageShowFragment extends Fragment implements View.OnTouchListener {
  private Bitmap bitmap;
  private String filePath;
  private String hashCode;
  private ImageView imageView;
  private ProgressBar progressBar;
  private TextView loadingText;
  private ImageShowFragment.OnImageSavedListener listener;
  /**
   * 0 means no gesture, 1 means dragging and 2 means pinch zooming.
   */
  int touchMode = 0;
  /**
   * Where the single finger went down; drag offsets are measured from here.
   */
  PointF startPoint = new PointF();
  PointF midPoint = new PointF();
  /**
   * Finger spacing when the pinch began; each move scales by the new spacing divided by this
   * value.
   */
  float oldDistance = 1f;
  DisplayMetrics metrics = new DisplayMetrics();
  private Matrix matrix = new Matrix();
  /**
   * Snapshot taken at the start of a gesture; every move rebuilds matrix from it so changes don't
   * pile up event by event.
   */
  private Matrix savedMatrix = new Matrix();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing key yields null, which sends onCreateView past the local-path branch.
    hashCode = getArguments().getString("hashcode");
    filePath = getArguments().getString("path");

    // Screen width and height become the target size for decoding the bitmap.
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
  }

  /**
   * 通过Hash查找文件下载关系表，找到对应的文件
   */
  public String findCachedFile(String hashCode) {
    FileHashRelevanceService service = new FileHashRelevanceService();
    // Returns "" when there is no record, which callers treat the same as a missing path through
    // TextUtils.isEmpty.
    return service.getByHash(hashCode) == null ? "" : service.getByHash(hashCode).getFilePath();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_image_show,
        container,
        false);

    imageView = (ImageView) view.findViewById(R.id.img_show);
    imageView.setOnTouchListener(this);
    loadingText = (TextView) view.findViewById(R.id.txt_load_process);
    progressBar = (ProgressBar) view.findViewById(R.id.progress_imageload);

    View frameView = view.findViewById(R.id.frame_container);
    // Tapping the container removes this fragment with the bottom slide animations and makes the
    // host's fragmentContent view non-clickable.
    frameView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.attach_bottom_in, R.anim.attach_bottom_out);
        ft.remove(ImageShowFragment.this);
        FragmentUtils.commit(ft);
        getActivity().findViewById(R.id.fragmentContent).setClickable(false);
      }
    });

    loadingText.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.VISIBLE);

    // 1、本地路径存在且存储卡可用时，直接加载本地图片
    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists() && StorageUtils.isExternalStorageMounted()) {
      try {
        bitmap = BitmapUtils.getSmallBitmap(filePath, metrics.widthPixels, metrics.heightPixels);
      } catch (OutOfMemoryError e) {
        Toast.makeText(getActivity(), R.string.out_of_memory, Toast.LENGTH_SHORT).show();
        // On out-of-memory the view is returned without an image.
        return view;
      }
      imageView.setImageBitmap(bitmap);
    } else {
      if (TextUtils.isEmpty(hashCode)) {
        Toast.makeText(getActivity(), R.string.image_load_error, Toast.LENGTH_SHORT).show();
      } else {
        // 2、从文件下载关系表中查找文件路径
        String filePath = findCachedFile(hashCode);

        // 3、如果文件路径存在，并且本地已经有此文件，直接显示
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
          // 4、按屏幕尺寸缩小加载
          try {
            bitmap = BitmapUtils.getSmallBitmap(filePath, metrics.widthPixels, metrics.heightPixels);
          } catch (OutOfMemoryError e) {
            Toast.makeText(getActivity(), R.string.out_of_memory, Toast.LENGTH_SHORT).show();
            return view;
          }
          imageView.setImageBitmap(bitmap);
          // 5、隐藏加载进度
          progressBar.setVisibility(View.GONE);
          loadingText.setVisibility(View.GONE);
        } else {
          // 6、如果文件不存在，则下载
          FileDownloadService service = new FileDownloadService();
          service.loadFile(hashCode, new CallbackWithType(0) {

            @Override
            public void onResult(int type, Callback.CallbackInfo<?> info) {
              if (info.error) {
                Log.i("ImageShowFragment", getString(R.string.attach_download_fail));
                // Error code -1000 shows the storage-card message instead of the generic failure.
                // Both toasts are skipped when the fragment has no activity.
                if (getActivity() != null && info.errorCode != -1000) {
                  Toast.makeText(getActivity(), R.string.attach_download_fail, Toast.LENGTH_SHORT).show();
                } else if (getActivity() != null && info.errorCode == -1000) {
                  Toast.makeText(getActivity(), R.string.attach_load_sdcard_fail, Toast.LENGTH_SHORT).show();
                }
              } else {
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                // String.valueOf turns a null data value into "null".
                String filepath = String.valueOf(info.data);
                // 7、通知宿主下载后的文件路径
                listener.onImageSaved(hashCode, filepath);
                try {
                  bitmap = BitmapUtils.getSmallBitmap(filepath, metrics.widthPixels, metrics.heightPixels);
                } catch (OutOfMemoryError e) {
                  Toast.makeText(getActivity(), R.string.out_of_memory, Toast.LENGTH_SHORT).show();
                  return;
                }
                imageView.setImageBitmap(bitmap);
              }
            }

            @Override
            public void onProgress(String hashCode, long size, long downSize) {
              super.onProgress(hashCode, size, downSize);
              // Percent done, e.g. downSize 512 of size 2048 gives 25. Multiplying in long before
              // dividing keeps small fractions from truncating to 0.
              progressBar.setProgress((int) (downSize * 100 / size));
              loadingText.setText((downSize * 100 / size) + "");
            }
          });
        }
      }

    }
    return view;
  }

  public interface OnImageSavedListener {
    public void onImageSaved(String hashCode, String filePath);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement OnImageSavedListener; any other activity fails this cast.
    this.listener = (OnImageSavedListener) activity;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
   */
  private float spacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * Writes into the given point rather than allocating a new one.
   */
  private void midPoint(PointF point, MotionEvent event) {
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Starts from the image's current matrix, so a new drag continues from where the last
        // gesture left the image.
        matrix.set(imageView.getImageMatrix());
        savedMatrix.set(matrix);
        startPoint.set(event.getX(), event.getY());
        touchMode = 1;// 标记为1 拖动模式
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // Lifting a second finger ends the gesture; the remaining finger does nothing until the
        // next ACTION_DOWN.
        touchMode = 0;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        oldDistance = spacing(event);
        // Zoom starts only when the fingers are more than 10px apart, which avoids huge ratios
        // from a tiny starting distance.
        if (oldDistance > 10f) {
          Log.d("Infor", "oldDist" + oldDistance);
          savedMatrix.set(matrix);
          midPoint(midPoint, event);
          touchMode = 2;
        }
        // 当触点数量变化,测量距离
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchMode == 1) {
          matrix.set(savedMatrix);
          matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
          // 触点数量为一并且为拖动模式
        } else if (touchMode == 2) {
          float newdist = spacing(event);
          if (newdist > 10f) {
            matrix.set(savedMatrix);
            // With oldDistance 100 and newdist 150, the scale is 1.5 around the pinch midpoint.
            float scale = newdist / oldDistance;
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
          }
        }
        break;
    }
    // The matrix is applied after every event, and returning true consumes every touch on the
    // image.
    imageView.setImageMatrix(matrix);
    return true;
  }
}
