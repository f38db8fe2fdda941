/*
 * Shows an OpenCV camera preview with an ID-card-shaped frame in the centre and captures the card
 * on its own once all four frame edges are found. Each preview frame goes through onCameraFrame.
 * While screening is true, CvHoughResult runs four CvHough checks, one per edge, each looking for
 * a line segment in a thin strip along that edge and drawing a green line for every edge it finds.
 * After enough frames with all four edges, a slightly enlarged frame area is cut from an unmarked
 * copy of the frame into a bitmap, and a handler message shows it in the review layout. Confirm
 * saves the bitmap through AlrorexCamera for the document type named by the FILE_TYPE extra;
 * restart resumes scanning.
 */
package co.alrorex.comm.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.alrorex.comm.reconstruction.camera.DocumentDefine;
import co.alrorex.comm.reconstruction.camera.AlrorexCamera;
import co.alrorex.uledai.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CnCardCameraActivity extends BaseActivity implements CameraBridgeViewBase.CvCameraViewListener2, View.OnClickListener {

  // 拍照框高度相对整个画面的比例
  public static final float CenterWidthRate = 0.6f;
  // 返回参数图片类型
  public static final String FILE_TYPE = "FileType";
  // 返回文件路径
  public static final String SAVE_FILE_NAME = "SaveFileName";
  // 画框颜色绿色
  private static final Scalar GREEN_COLOR = new Scalar(0, 255, 0);
  // 预览内容
  private JavaCameraView mOpenCvCameraView;
  /**
   * Latest preview frame. getCenterRect and getPictureRect read its size, so the rectangles depend
   * on a frame having arrived.
   */
  private Mat mRgba;
  @ViewInject(id = R.id.tx_cancel_camera)
  private TextView tx_cancel_camera;
  // 拍摄照片不成功
  @ViewInject(id = R.id.tx_camera_restart)
  private TextView tx_camera_restart;
  // 相机拍照示例
  @ViewInject(id = R.id.layout_camera_example)
  private View layout_camera_example;
  // 拍摄照片成功确定
  @ViewInject(id = R.id.tx_camera_confirm)
  private TextView tx_camera_confirm;
  // 相机拍照预览
  @ViewInject(id = R.id.layout_camera_review)
  private View layout_camera_review;
  @ViewInject(id = R.id.img_camera_review)
  private ImageView img_camera_review;
  // 判断是否屏幕取值
  private boolean screening = false;
  /**
   * Captured card image: written in onCameraFrame and read by the handler and by confirm.
   */
  private Bitmap bitmap;
  /**
   * Built on the first scanned frame and then reused, so its rectangles keep the frame size of
   * that first frame.
   */
  private CvHoughResult cvHoughResult;
  /**
   * 获取到openCV接口时调用
   */
  private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
    @Override
    public void onManagerConnected(int status) {
      switch (status) {
        case LoaderCallbackInterface.SUCCESS:
          // 显示预览界面
          mOpenCvCameraView.enableView();
          break;
        default:
          super.onManagerConnected(status);
          break;
      }
    }
  };
  // 成功过2次，认为是稳定
  int successCount = 0;
  /**
   * Created as a field while the activity is built, so it handles messages on the main thread.
   * Message 1 swaps the example layout for the review layout, which onCameraFrame cannot do itself
   * because JavaCameraView delivers frames on its own worker thread.
   */
  Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      switch (message.what) {
        case 1:
          layout_camera_example.setVisibility(View.GONE);
          layout_camera_review.setVisibility(View.VISIBLE);
          img_camera_review.setImageBitmap(bitmap);
          break;
      }
      return true;
    }
  });

  /**
   * Left empty, so the base activity's orientation setup is skipped for this screen.
   */
  @Override
  protected void setScreenOrientationPortrait() {/** 不设置竖屏方向 */}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cn_card_camera);
    // Fills the @ViewInject fields; it must run after setContentView and before the listeners
    // below are set on those fields.
    FinalActivity.initInjectedView(this);
    tx_cancel_camera.setOnClickListener(this);
    tx_camera_confirm.setOnClickListener(this);
    tx_camera_restart.setOnClickListener(this);
    // 显示关键类
    mOpenCvCameraView = (JavaCameraView) findViewById(R.id.fd_activity_surface_view);
    // 添加画框接口
    mOpenCvCameraView.setCvCameraViewListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tx_cancel_camera:
        finish();
        break;
      // 拍照执行成功
      case R.id.tx_camera_confirm:
        // With no captured bitmap, confirm finishes without setResult, so the caller gets the
        // default RESULT_CANCELED.
        if (bitmap != null) {
          String fileType = getIntent().getStringExtra(FILE_TYPE);
          AlrorexCamera.saveBitmap(DocumentDefine.getDocumentDefine(fileType), bitmap);
          setResult(RESULT_OK);
        }
        finish();
        break;
      // 重新拍另外一张照片
      case R.id.tx_camera_restart:
        layout_camera_example.setVisibility(View.VISIBLE);
        layout_camera_review.setVisibility(View.GONE);
        // Resetting successCount means a fresh run of all-edge frames is needed; the old bitmap
        // stays until a new capture replaces it.
        screening = true;
        successCount = 0;
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // 判断是否获取到OpenCV
    if (!OpenCVLoader.initDebug()) {
      Log.d("av", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
      OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, this, mLoaderCallback);
    } else {
      Log.d("av", "OpenCV library found inside package. Using it!");
      mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the camera while paused; onResume starts it again through the loader callback.
    if (mOpenCvCameraView != null)
      mOpenCvCameraView.disableView();
  }

  @Override
  public void onCameraViewStarted(int width, int height) {
    // Placeholder only; onCameraFrame replaces mRgba with each frame's rgba.
    mRgba = new Mat();
    screening = true;
  }

  @Override
  public void onCameraViewStopped() {
    mRgba.release();
  }

  @Override
  /**
   * 画框和识别界面
   */
  public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
    // 获取到屏幕图片内容
    mRgba = inputFrame.rgba();
    // 正在识别屏幕内容
    if (screening) {
      // Built here instead of in onCameraViewStarted, because getCenterRect needs the size of a
      // real frame in mRgba.
      if (cvHoughResult == null) {
        cvHoughResult = new CvHoughResult();
      }
      // Resets every edge result so that isSuccess4Edge reflects only the current frame.
      cvHoughResult.clear();
      // 拷贝屏幕内容
      Mat mRgbaClone = mRgba.clone();
      // 识别屏中的图片
      cvHoughResult.execute(mRgba);

      // 识别出图片直接显示
      if (cvHoughResult.isSuccess4Edge()) {
        // successCount is never reset by a failed frame, so capture happens on the third all-edge
        // frame since start or restart, and those frames need not be consecutive.
        if (successCount < 2) {
          successCount++;
        } else {
          screening = false;
          // 切去相应的图片
          Mat mat = new Mat(mRgbaClone, cvHoughResult.getPictureRect());
          // 生成图片内容
          bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
          // The crop comes from the clone taken before execute drew green lines on mRgba, so the
          // saved image has no markings.
          Utils.matToBitmap(mat, bitmap);
          handler.sendEmptyMessage(1);
        }
      }
      mRgbaClone.release();
    }

    // The returned Mat is what the preview shows, including the green edge lines.
    return mRgba;
  }

  // 拍照的图片区域
  private Rect getCenterRect() {
    // The frame height is scaled by CenterWidthRate and the width follows the card ratio. For a
    // 640x480 frame: height 288, width about 456.5, top-left about (91.7, 96), which Rect
    // truncates to x 91, y 96, size 456x288.
    int pictureWidth = mRgba.width();
    int pictureHeight = mRgba.height();
    double height = pictureHeight * CenterWidthRate;
    // 身份证宽高比
    double width = height * 1.585185185185185;
    Rect centerRect = new Rect(new Point((pictureWidth - width) / 2, (pictureHeight - height) / 2), new Size(width, height));
    return centerRect;
  }

  /**
   * 是身份证某个边的矩
   */
  class CvHough {
    /**
     * Only LEFT and TOP are tested in getHoughRect; RIGHT and BOTTOM take the else branches.
     */
    static final int LEFT = 1;
    static final int TOP = 0;
    static final int RIGHT = 2;
    static final int BOTTOM = 3;
    /**
     * Set by execute and reset to false by CvHoughResult.clear before each frame.
     */
    boolean resault;
    Point one;
    Point other;
    int direction = 0;

    CvHough(int direction, Point one, Point other) {
      this.direction = direction;
      this.one = one;
      this.other = other;
    }

    /**
     * 在图片中找到相应的边的矩
     *
     * @param mRgba
     */
    void execute(Mat mRgba) {
      resault = executeHoughRect(mRgba);
    }

    private boolean executeHoughRect(Mat sourceRgb) {
      // Searches the activity's mRgba instead of its parameter; onCameraFrame passes that same
      // Mat, so both refer to the current frame.
      return execHough(mRgba);
    }

    /**
     * 是否找到相应的边的矩
     *
     * @param sourceRgb
     *            图片
     * @return 是否找到符合条件的线段
     */
    private boolean execHough(Mat sourceRgb) {
      // 获取到需要截取到区域
      Rect rect = getHoughRect();

      // 参数2
      Mat lines = new Mat();
      // 参数3
      int threshold = 80;
      // 参数4
      int minLineSize = (rect.width > rect.height ? rect.width : rect.height) / 8;
      // 参数5
      int lineGap = minLineSize / 5;
      // The sub-Mat shares data with the frame, but cvtColor to one channel gives it new storage,
      // so the filtering below does not change the preview. For a 456-pixel horizontal strip, a
      // segment must be at least 57 pixels long, and gaps of up to 11 pixels are bridged.
      Mat mat = new Mat(sourceRgb, rect);
      // 灰度
      Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2GRAY, 1);

      // 内定参数
      // 边缘滤波处理、
      Imgproc.boxFilter(mat, mat, mat.depth(), new Size(10, 10));
      // 边缘检测
      Imgproc.Canny(mat, mat, 10, 1);

      // 霍夫直线检测
      Imgproc.HoughLinesP(mat, lines, 1.0, Math.PI / 180, threshold, minLineSize, lineGap);

      // Any detected segment in the strip counts as finding that edge (one segment per row from OpenCV 3.1 on).
      return lines.total() > 0 ? true : false;
    }

    /**
     * 图片取值范围
     */
    private Rect getHoughRect() {
      // Each strip is 10 pixels thick and lies inside the frame: left and top strips start on the
      // edge, right and bottom strips start 10 pixels before it. In the 640x480 example, the left
      // strip is x 91 to 101, y 96, height 288.
      double Y_DISTANCE = 10;
      double x = 0;
      double y = 0;
      double width = 0;
      double height = 0;

      if (one.x == other.x) {
        // 竖向
        if (direction == LEFT) {
          x = one.x;
        } else {
          x = one.x - Y_DISTANCE;
        }
        y = one.y;
        width = Y_DISTANCE;
        height = other.y - one.y;

      } else if (one.y == other.y) {
        // 横向
        x = one.x;
        if (direction == TOP) {
          y = one.y;
        } else {
          y = one.y - Y_DISTANCE;
        }

        width = other.x - one.x;
        height = Y_DISTANCE;
      }
      Rect rect = new Rect(new Point(x, y), new Size(width, height));
      return rect;
    }
  }

  /**
   * 处理身份证识别中的问题
   */
  class CvHoughResult {
    /**
     * Holds the edges in the order left, top, bottom, right. The order does not affect
     * isSuccess4Edge.
     */
    CvHough[] cvHoughs;
    Rect centerRect;

    /**
     * Each edge is built so that one has the smaller coordinate and other the larger. getHoughRect
     * subtracts one from other, so this order keeps widths and heights positive.
     */
    CvHoughResult() {
      cvHoughs = new CvHough[4];
      centerRect = getCenterRect();

      // 左边
      cvHoughs[0] = new CvHough(CvHough.LEFT, centerRect.tl(), new Point(centerRect.x, centerRect.br().y));
      // 上边
      cvHoughs[1] = new CvHough(CvHough.TOP, centerRect.tl(), new Point(centerRect.br().x, centerRect.y));
      // 下边
      cvHoughs[2] = new CvHough(CvHough.BOTTOM, new Point(centerRect.x, centerRect.br().y), centerRect.br());
      // 右边
      cvHoughs[3] = new CvHough(CvHough.RIGHT, new Point(centerRect.br().x, centerRect.y), centerRect.br());
    }

    /**
     * 识别图片中的边
     *
     * @param mRgba
     */
    synchronized void execute(Mat mRgba) {
      for (CvHough cvHough : cvHoughs) {
        // 是否存在矩边
        cvHough.execute(mRgba);
        // The line is drawn on the displayed frame, so the user sees which edges are currently
        // found.
        if (cvHough.resault)
          Imgproc.line(mRgba, cvHough.one, cvHough.other, GREEN_COLOR, 5);
      }
    }

    /**
     * 恢复初始状态
     */
    void clear() {
      for (int i = 0; i < cvHoughs.length; i++) {
        cvHoughs[i].resault = false;
      }
    }

    /**
     * 是否识别出来四条边
     */
    boolean isSuccess4Edge() {
      // True only when every edge was found in this frame.
      for (int i = 0; i < cvHoughs.length; i++) {
        if (!cvHoughs[i].resault) {
          return false;
        }
      }
      return true;
    }

    /**
     * 取出图片数据
     */
    public Rect getPictureRect() {
      // 单边宽度
      int _width = mRgba.width() / 30;
      // Widens the frame by a margin on every side. In the 640x480 example, the margin is 640/30 =
      // 21, giving a top-left of (70, 75) and a size of 498x330.
      Rect resault = new Rect(new Point(centerRect.x - _width, centerRect.y - _width), new Size(centerRect.width + _width * 2, centerRect.height
          + (_width * 2)));
      return resault;
    }

  }

}
