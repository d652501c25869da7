/*
 * Runs a camera capture screen that photographs a document and passes the picture to a recognition
 * engine, then returns the extracted fields to the caller as an activity result. onCreate reads
 * the engine from the launching Intent, opens the camera on a helper thread it immediately joins,
 * builds the whole view tree in code and waits for the preview surface; surfaceChanged then calls
 * initCamera, which picks a preview size and starts the preview. Pressing the recognize button
 * chains handler messages: focus, then takePicture, then the JPEG callback hands the bytes back to
 * the handler, which starts MyThread to decode, crop and recognize the image and fill cardInfo.
 * The int isGetdataok steps from -1 (previewing) to 1 (recognizing) to 0 (done), and only at 0
 * does the closeview message finish the activity. The static flags and the static isPreview,
 * TakeBitmap and HeadImgBitmap are shared by every instance of the screen, so they must be set
 * before launch and read before the next launch.
 */
package com.velvato.login.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.idcard.CBInterface;
import com.idcard.CardInfo;
import com.idcard.GlobalData;
import com.idcard.TFieldID;
import com.idcard.TParam;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.velvato.util.StorageUtil;
import com.ui.card.BeanUtils;
import com.ui.card.ViewfinderView1;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Acts as the preview surface's callback so the camera is attached and configured only once a
 * surface exists, and as the engine's CBInterface so recognition progress arrives through
 * UserProcess.
 */
public class TRCardScanImpl extends Activity implements SurfaceHolder.Callback ,CBInterface{
	/**
	 * Log tag shared by this activity and its static nested threads.
	 */
	static final String tag = "trscan";
	private TextView CopyRighttxt;

	private SurfaceHolder mySurfaceHolder = null;
	private ProgressBar mProgressBar = null; // 进度条
	private TextView mTextView = null; // 进度值

	private SurfaceView surfaceView;
    private ViewfinderView1 viewfinderView;
	
	private WindowManager manager;
	private Display display;
	private TextView logtxt;
	List<Size> mSupportedPreviewSizes;
	private Camera myCamera = null;
	private View focusIndex = null;	
	/**
	 * Plain main-thread handler used only to hide the touch focus frame after its animation; all
	 * state-changing work goes through mHandler instead.
	 */
	private Handler handler = new Handler();
	/**
	 * Focus callback for the capture path: whatever the focus result, it schedules take_pic_ok, so
	 * a press of the recognize button always leads to a picture.
	 */
	private AutoFocusCallback myAutoFocusCallback = null;
	/**
	 * Focus-only callback used for idle, touch and startup focusing; it reschedules
	 * only_auto_focus a bounded number of times through issuccessfocus and nfocusNum and never
	 * takes a picture.
	 */
	private AutoFocusCallback myAutoFocusCallback1 = null;
	/**
	 * Last percentage reported by UserProcess, read by the handler's flashtxt case to update the
	 * bar and the label.
	 */
	private int process = 0; // 进度
	
	/**
	 * Focus counters reset only in onCreate, so the retry limits in myAutoFocusCallback1 apply to
	 * the whole life of one activity instance.
	 */
	int issuccessfocus = 0 ;
	int nfocusNum = 0 ;
	/**
	 * JPEG bytes of the captured picture, set by the get_data_ok case and cleared by MyThread once
	 * recognition ends.
	 */
	private byte[] data = null;

    /**
     * Recognition state: -1 while previewing, 1 from the moment the picture arrives until MyThread
     * finishes, and 0 afterwards; only_auto_focus and closeview both test it.
     */
    public int isGetdataok = -1;
	
	/**
	 * Message codes for mHandler; each value selects one case in MyHandler.handleMessage.
	 */
	public static final int only_auto_focus = 110;
	private static final int auto_focus = 111;
	private static final int take_pic_ok = 222; 
	private static final int get_data_ok = 333; 
	private static final int flashtxt = 444; 
	private static final int closeview = 555; 
	
	// 定位标识类型
	public static boolean isPortrait = false; // 竖屏
	/**
	 * When true, MyThread crops the captured bitmap to the viewfinder's framing rectangle before
	 * recognition; otherwise the whole picture is used.
	 */
	public static boolean isRecofRect = false; // 识别框内区域
	public static boolean isOpenLog = false; // 打开日志
	/**
	 * When true, MyThread also asks the engine to write the image into a sbCardCache folder, and
	 * that file path becomes the picPath extra of the result.
	 */
	public static boolean isSaveImg = true; // 保存图片
	public static boolean isOpenProgress = false; // 打开进度条显示
	/**
	 * When true, MyThread reads T_SET_CHECKCOPY_MODE back from the engine after recognition and
	 * stores it in cardInfo with SetImageProperty.
	 */
	public static boolean isCheckCopy = false; // 打开翻拍检测 
	public static String ShowCopyRightTxt = "技术支持"; // 显示前面文字设定
	/**
	 * Result codes handed to setResult; they are public statics so the calling screen can compare
	 * against them and can change them before launching.
	 */
	public static int RESULT_GET_CARD_OK = 2 ;        // 识别成功后结果返回值
	public static int RESULT_GET_CARD_CANCLE = 5 ;    // 识别取消后返回值
    
	/**
	 * Created while the activity object is constructed, so its messages are handled on the main
	 * thread; every UI and camera call in handleMessage therefore runs there.
	 */
	private final Handler mHandler= new MyHandler(this);
	/**
	 * Holds the activity through a WeakReference so delayed messages left in the queue do not keep
	 * a closed activity alive.
	 */
	private static class MyHandler extends Handler {
	    private final WeakReference<TRCardScanImpl> mActivity;
	    public MyHandler(TRCardScanImpl activity) {
	    	mActivity = new WeakReference<TRCardScanImpl>(activity);
	    	}
	    public void handleMessage(Message msg) 
	    {
	    	super.handleMessage(msg);
	    	switch (msg.what) {
			// Idle focus request; it is skipped while isGetdataok is 1 so that focusing does not
			// disturb the camera during recognition.
			case only_auto_focus:
				if (mActivity.get().myCamera != null) { 
					if(mActivity.get().isGetdataok == -1) // 识别中不需要对焦
						mActivity.get().myCamera.autoFocus(mActivity.get().myAutoFocusCallback1);
				}
				break ;
			// Capture path, step one: focus with myAutoFocusCallback, whose result then posts
			// take_pic_ok.
			case auto_focus:
				if (mActivity.get().myCamera != null) { 
					mActivity.get().myCamera.autoFocus(mActivity.get().myAutoFocusCallback);
				}
				break ;
			// Capture path, step two: shows a waiting prompt and takes a picture with no raw
			// callback; the JPEG arrives in myJpegCallback.
			case take_pic_ok:
				mActivity.get().logtxt.setText("请稍候,正在识别中...");
				if (mActivity.get().myCamera != null) { 
					mActivity.get().myCamera.takePicture(mActivity.get().myShutterCallback, null, mActivity.get().myJpegCallback);
				}
				break ;
			// Capture path, step three: keeps the JPEG bytes, turns the torch off if the user
			// switched it on, marks the state as recognizing, shows the progress views if enabled,
			// and starts MyThread.
			case get_data_ok:// 隐藏预览
				mActivity.get().data = (byte[]) msg.obj;
				if (mActivity.get().myCamera != null) { 
					if(mActivity.get().isFlash)
						mActivity.get().closeFlashlight();
				}
				mActivity.get().isGetdataok = 1; //识别中
				if(isOpenProgress)
				{
					 mActivity.get().mProgressBar.setVisibility(View.VISIBLE); // 显示
					 mActivity.get().mTextView.setVisibility(View.VISIBLE); // 显示
				}
				mActivity.get().MyThread.start(); //识别
				break ;
			// Progress refresh sent by UserProcess; for example process = 40 shows "40%" and moves
			// the bar to 40 of its maximum of 100.
			case flashtxt:
				if (mActivity.get().mTextView != null) 
				{
					int pcent = mActivity.get().process;
					mActivity.get().mTextView.setText(pcent + "%");
				}
				if (mActivity.get().mProgressBar != null) 
				{
					mActivity.get().mProgressBar.setProgress(mActivity.get().process);
				}	
				break ;
			// Final step: MyThread sends this with the saved image path (possibly an empty string)
			// as msg.obj.
			case closeview:
				{
					String picPath = "";
					// Acts only once MyThread has set isGetdataok to 0; in any other state the
					// message is dropped and the activity stays open.
					if(mActivity.get().isGetdataok ==0 )
					{
						picPath = (String) msg.obj;
						mActivity.get().CloseView(RESULT_GET_CARD_OK,picPath);
					}
				}
				break;
			}
	    }
	}
	
///////////////////////////////////////////////////////////////////////////////////
	private boolean isGetWidth = false ;
	/**
	 * Set by MyOpenThread when Camera.open throws, or by onCreate when joining that thread fails;
	 * onCreate then returns a cancel result.
	 */
	private boolean cameraErr = false ;
	/**
	 * Tracks what the flash button last did, so each click toggles between torch on and torch off.
	 */
	private boolean isFlash = false ;// flash off
	/**
	 * Preview size finally applied by initCamera, kept as the drawing reference for the preview.
	 */
	private int drawHeight = 0;
	private int drawWidth = 0;
	private int drawPerConff = 4;

///////////////////////////////////////////////////////////////////////////////////
	
	private static TengineID tengineID = TengineID.TUNCERTAIN;
	/**
	 * Recognition engine received through the launching Intent; every recognition call in MyThread
	 * goes through this instance.
	 */
	private TRECAPIImpl engine = null;
	/**
	 * Static so the caller can read the last recognized bitmap after this activity has finished;
	 * onCreate recycles it at the start of the next scan.
	 */
	public static Bitmap TakeBitmap = null; // 全局的抓拍图
    /**
     * Face image decoded from the engine after a successful TIDCARD2 recognition; like TakeBitmap
     * it is recycled when the next scan starts.
     */
    public static Bitmap HeadImgBitmap = null; // 身份证头像图片
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		if (isOpenLog)
		{
			// In log mode each session in uilog.ini starts with a timestamp line; "hh" gives a
			// 12-hour clock hour.
			String tmpLog = "\n"+ (new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")).format(new java.util.Date()) + "\n";
			tmpLog += "onCreate 0\n";
			WriteFile(tmpLog);
		}

		Intent intent = getIntent();
		// The caller must put a serializable TRECAPIImpl under the "engine" key; without it the
		// next line fails on a null engine.
		engine = (TRECAPIImpl)intent.getSerializableExtra("engine");
		
		TStatus Status = TStatus.TR_FAIL;
		// tengineID is static and is set through SetEngineType before launch; it defaults to
		// TUNCERTAIN and also selects the prompt text and the result fields copied later.
		Status = engine.TR_SetSupportEngine(tengineID);
		if(Status != TStatus.TR_OK)
		{
			Toast.makeText(getBaseContext(), "引擎不支持", Toast.LENGTH_SHORT).show();
			// Sets the cancel result and calls finish, which only ends the activity after onCreate
			// returns.
			CloseView(RESULT_GET_CARD_CANCLE);
		}
		
		// T_SET_HEADIMG is set to 1; for TIDCARD2 results MyThread later reads the head image
		// buffer from the engine.
		engine.TR_SetParam(TParam.T_SET_HEADIMG,1);
		engine.TR_SetParam(TParam.T_SET_RECMODE,0);
		
		// Window features must be requested before any content view is set, and initLayout sets
		// the content later in this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置为无标题栏模式
		
		if (isOpenLog)
		{
			String newDir = GlobalData.saveLogPath; 
			File filePath = new File(newDir);  // 构造一个文件类  
			if (!filePath.exists()){// 选判断路径是否存在  
				filePath.mkdirs();     // 如果路径不存在,创建路径  
			}
			String newImgDir = GlobalData.saveImgPath; 
			File filePath1 = new File(newImgDir);  // 构造一个文件类  
			if (!filePath1.exists()){// 选判断路径是否存在  
				filePath1.mkdirs();     // 如果路径不存在,创建路径  
			}
			
			engine.TR_SetLOGPath(newDir);
		}
		
		this.getWindow().setFlags(  
			        WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		// isPreview is static and can still hold a value left by an earlier instance, so every
		// piece of capture state is reset here before the camera opens.
		isGetdataok = -1; // 识别中状态值
		isPreview = false; // 进入时没有预览状态
		issuccessfocus = 0 ;
		nfocusNum = 0 ;
		
		// Opening the camera on MyOpenThread and joining at once keeps onCreate synchronous; a
		// failed open inside the thread and an exception from join both end up in cameraErr.
		MyOpenThread.start();
		try {
			MyOpenThread.join();
		} catch (Exception e) {
			cameraErr = true ;
		}
		if(cameraErr)
		{
			Toast.makeText(getBaseContext(), "请允许拍照权限,或者相机打开异常", Toast.LENGTH_SHORT).show();
			Intent intent1 = new Intent();
			// The cancel result still carries a cardinfo extra, cleared with setNull so the caller
			// never sees stale fields.
			cardInfo.setNull();
			intent1.putExtra("cardinfo", cardInfo);
			setResult(RESULT_GET_CARD_CANCLE, intent1);
			finish();
			return ;
		}
		// Frees the bitmaps of the previous scan; a caller that wants to keep them must copy them
		// before it launches this screen again.
		if(TakeBitmap != null)
		{
			TakeBitmap.recycle();
			TakeBitmap = null ;
		}
		if(HeadImgBitmap != null)
		{
			HeadImgBitmap.recycle();
			HeadImgBitmap = null ;
		}
		
		manager = (WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		display = manager.getDefaultDisplay();

		initLayout();
		
		surfaceView.setZOrderOnTop(false);
		mySurfaceHolder = surfaceView.getHolder();
		// Transparent surface format and push buffers are set on the holder before the callback
		// registered here fires, so the camera can draw into the surface.
		mySurfaceHolder.setFormat(PixelFormat.TRANSPARENT); // 设置图片格式
		mySurfaceHolder.addCallback(this);
		mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	
		
		// 自动对焦回调
		myAutoFocusCallback = new AutoFocusCallback() {
			
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// After a successful focus the picture is taken 100 ms later; after a failure a
				// toast is shown and the picture is still taken, 300 ms later.
				if(success){
					Log.i(tag,"myAutoFocusCallback: success...");
					mHandler.sendEmptyMessageDelayed(take_pic_ok, 100);
				}
				else{
					Toast.makeText(getApplicationContext(), "对焦失败", Toast.LENGTH_SHORT).show();
					
					mHandler.sendEmptyMessageDelayed(take_pic_ok, 300);
					Log.i(tag,"myAutoFocusCallback: 失败");
				}
			}
		};	
		
		// 自动对焦回调
		myAutoFocusCallback1 = new AutoFocusCallback() {
			
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				
				if(success){
					// Focus-only retry limits. One success triggers one more focus and the second
					// success stops; failures retry while nfocusNum is at most 2. For example
					// three failures in a row: counts 1 and 2 retry, count 3 stops.
					issuccessfocus++ ;
					if(issuccessfocus <=1 ) // 成功对焦二次才对焦
					{
						mHandler.sendEmptyMessage(only_auto_focus);
					}
					Log.i(tag,"myAutoFocusCallback1: success..."+issuccessfocus);
				}
				else{
					nfocusNum ++ ;
					if(nfocusNum <=2 ) // 不成功对焦二次才对焦
					{
						mHandler.sendEmptyMessage(only_auto_focus);
					}
					Log.i(tag,"myAutoFocusCallback1: 失败...");
				}
			}
		};	
		
		// 延时自动对焦
		mHandler.sendEmptyMessageDelayed(only_auto_focus, 100);
		
		if (isOpenLog)
		{
			WriteFile("onCreate 1\n");
		}
		
		if(isOpenProgress)
		{
			// Registers this activity as the engine's callback only when the progress views exist,
			// so UserProcess never posts to views that were never created.
			engine.TR_SetSendMsgCB(this);
		}
	}

	// 识别类型设置
	public static void SetEngineType(TengineID eID)
	{
		// Must be called before the activity is started; onCreate passes this value to
		// TR_SetSupportEngine.
		tengineID = eID;
	}
	

	@SuppressLint("NewApi")
	public void initLayout() {

		if (isOpenLog)
		{
			WriteFile("initLayout 0\n");
		}
		
		// Builds the view tree in code: a FrameLayout stacks the camera surface, the viewfinder
		// overlay, a full-screen RelativeLayout for text and the focus frame, the button column
		// and, optionally, the progress bar and label.
		FrameLayout fl = new FrameLayout(this);
		
		surfaceView = new SurfaceView(this);
		LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		par.gravity = Gravity.CENTER;
		surfaceView.setLayoutParams(par);
		fl.addView(surfaceView);
		
		viewfinderView = new ViewfinderView1(this);
		// The viewfinder is told the orientation before initCamera later sizes it with
		// SetViewfinderSize.
		viewfinderView.SetIsPortrait(isPortrait);
		LayoutParams par1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl.addView(viewfinderView);
		
		RelativeLayout relay = new RelativeLayout(this);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		relay.setLayoutParams(rp);
		
		RelativeLayout.LayoutParams parlogtxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
		logtxt = new TextView(getBaseContext());
		parlogtxt.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Picks the prompt that tells the user which document to frame, based on tengineID; any
		// type without its own branch gets the generic prompt.
		if(tengineID == TengineID.TIDCARD2){
			logtxt.setText("请将身份证置于预览区中,尽量使身份证区域足够大!"); // 提示
		}
		else if(tengineID == TengineID.TIDLPR){
			logtxt.setText("请将车牌置于预览区中,尽量使识别区域足够大!"); // 提示
		}
		else if(tengineID == TengineID.TIDJSZCARD){
			logtxt.setText("请将驾驶证置于预览区中,尽量使识别区域足够大!"); // 提示
		}
		else if(tengineID == TengineID.TIDXSZCARD){
			logtxt.setText("请将行驶证置于预览区中,尽量使识别区域足够大!"); // 提示
		}
		else if(tengineID == TengineID.TIDTICKET){
			logtxt.setText("请将火车票置于预览区中,尽量使识别区域足够大!"); // 提示
		}
		else if(tengineID == TengineID.TIDSSCCARD){
			logtxt.setText("请将社保卡置于预览区中,尽量使识别区域足够大!"); // 提示
		}
		else if(tengineID == TengineID.TIDPASSPORT){
			logtxt.setText("请将护照置于预览区中,尽量使识别区域足够大!"); // 提示
		}
		else if(tengineID == TengineID.TIDBIZLIC){
			logtxt.setText("请将营业执照置于预览区中,尽量使识别区域足够大!"); // 提示
		}
		else
		{
			logtxt.setText("请将证件图片置于预览区中,尽量使身份证区域足够大!"); // 提示
		}
			
		logtxt.setGravity(Gravity.CENTER); // This will center your text view
		logtxt.setTextSize(12);   // 字体大小
		logtxt.setTextColor(Color.WHITE);
		logtxt.setLayoutParams(parlogtxt);
		relay.addView(logtxt);
		
		CopyRighttxt = new TextView(getBaseContext());
		CopyRighttxt.setText(ShowCopyRightTxt);
		
		// The caption text goes to the top edge in portrait and to the bottom edge in landscape,
		// away from the button row.
		if(isPortrait)
			CopyRighttxt.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL); // This will center your text view
		else
			CopyRighttxt.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); // This will center your text view

		CopyRighttxt.setTextSize(12);
		// 0x80ffffff is white at half opacity, so the caption shows over the preview without
		// hiding it.
		CopyRighttxt.setTextColor(0x80ffffff);
		CopyRighttxt.setLayoutParams(parlogtxt);
		relay.addView(CopyRighttxt);
		
		 //对焦框  
        focusIndex = new View(this);  
        // Square focus marker, 48 px a side, drawn as a green 2 px outline with a transparent
        // fill; it stays hidden until onTouchEvent positions it.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(48, 48);  
        focusIndex.setLayoutParams(param);  
        
        int strokeWidth = 2; // 边框宽度
        int strokeColor = Color.parseColor("#7FFF00");//边框颜色
        int fillColor = Color.parseColor("#00000000");//内部填充颜色 transparent
        
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(fillColor);
        gd.setStroke(strokeWidth, strokeColor);
        focusIndex.setBackgroundDrawable(gd);
        
        relay.addView(focusIndex);  
        focusIndex.setVisibility(View.GONE);  
        fl.addView(relay);
        
        ////////
        int strokeWidth1 = 3; // 边框宽度
        int strokeColor1 = Color.parseColor("#fb6d59");//边框颜色
        int fillColor1 = Color.parseColor("#f18a47");//内部填充颜色
        
        GradientDrawable gd1 = new GradientDrawable();//创建drawable
        gd1.setColor(fillColor1);
        gd1.setShape(GradientDrawable.RING);
        gd1.setUseLevel(false);
        gd1.setCornerRadius(20);
        gd1.setStroke(strokeWidth1, strokeColor1);
	    /////////	
        
		Button button = new Button(this);
		button.setText("识别");
		// One params object, 125 by 125 px, is shared by all three buttons; its gravity puts the
		// column at the bottom edge in portrait and the right edge in landscape.
		LayoutParams par3 = new LinearLayout.LayoutParams(125, 125);
		if(isPortrait)
			par3.gravity = Gravity.BOTTOM; // 横屏竖屏转换
		else
			par3.gravity = Gravity.RIGHT; // 横屏竖屏转换
		button.setLayoutParams(par3);

		button.setGravity(Gravity.CENTER);
		// The shared click listener tells the buttons apart by these tags, so a tag change must be
		// matched in initClickListener.
		button.setTag("takepic"); // 识别
		Bitmap bit = BeanUtils.getCircleBitmap(125,125,14,0xff95d000);
		button.setBackgroundDrawable(new BitmapDrawable(bit));
		button.setOnClickListener(initClickListener());
		
		Button button1 = new Button(this);
		button1.setText("返回");
		button1.setLayoutParams(par3);
		button1.setGravity(Gravity.CENTER);
		button1.setTag("back"); //返回
		Bitmap bit1 = BeanUtils.getCircleBitmap(125,125,14,0xfff9a61a);
		button1.setBackgroundDrawable(new BitmapDrawable(bit1));
		button1.setOnClickListener(initClickListener());
		
		final Button flash_button = new Button(this);
		flash_button.setText("开灯 ");
		flash_button.setLayoutParams(par3);
		
		Bitmap bit2 = BeanUtils.getCircleBitmap(125,125,14,0xff956666);
		flash_button.setBackgroundDrawable(new BitmapDrawable(bit2));
		// Toggles the torch through the live camera; isFlash records the state and the get_data_ok
		// case reads it to turn the torch off before recognition.
		flash_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isFlash)
				{
					openFlashlight();
					flash_button.setText("关灯 ");
					isFlash = true;
				}
				else
				{
					closeFlashlight();
					flash_button.setText("开灯 ");
					isFlash = false;
				}
				
			}
		});
		
		// The buttons are added in the order back, flash, recognize; the row runs horizontally in
		// portrait and vertically in landscape.
		LinearLayout ly = new LinearLayout(this);
		
		if(isPortrait)
			ly.setOrientation(LinearLayout.HORIZONTAL);// 设置控件横向一字排列
		else
			ly.setOrientation(LinearLayout.VERTICAL);// 设置控件纵向排列

		ly.setGravity(Gravity.CENTER); 
		ly.addView(button1);
		ly.addView(flash_button);
		ly.addView(button);
		fl.addView(ly);
		
		if(isOpenProgress)
		{
			LinearLayout LineLay1 = new LinearLayout(this); // 进度条
			LineLay1.setGravity(Gravity.BOTTOM);
			LineLay1.setOrientation(LinearLayout.VERTICAL);// 设置控件纵向排列
			
			mProgressBar = new ProgressBar(this);
			// Sets ProgressBar's private mOnlyIndeterminate field by name through BeanUtils so
			// that a bar built in code without a horizontal style accepts the determinate progress
			// set below.
			BeanUtils.setFieldValue(mProgressBar, "mOnlyIndeterminate",new Boolean(false));
			mProgressBar.setIndeterminate(false);
			mProgressBar.setProgressDrawable(this.getResources().getDrawable(
					android.R.drawable.progress_horizontal));
			mProgressBar.setIndeterminateDrawable(this.getResources().getDrawable(
					android.R.drawable.progress_indeterminate_horizontal));
			// Fills the width and is 36 px high; the bar and its label both start hidden and are
			// shown by the get_data_ok case.
			FrameLayout.LayoutParams par2 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, 
					36, Gravity.CENTER_VERTICAL); // 高度
			mProgressBar.setLayoutParams(par2);
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
			LineLay1.addView(mProgressBar);
			mProgressBar.setVisibility(View.GONE);
			fl.addView(LineLay1);
	
			LinearLayout LineLay2 = new LinearLayout(this); // 进度值
			LineLay2.setGravity(Gravity.BOTTOM);
			LineLay2.setOrientation(LinearLayout.VERTICAL);// 设置控件纵向排列
			mTextView = new TextView(this);
			mTextView.setGravity(Gravity.CENTER);
			LineLay2.addView(mTextView);
			mTextView.setVisibility(View.GONE);
			fl.addView(LineLay2);
		}

		setContentView(fl);
		if (isOpenLog)
		{
			WriteFile("initLayout 1\n");
		}
	}

	/**
	 * One listener for both buttons: "takepic" starts a capture only while previewing and clears
	 * isPreview right away, so a second press before the picture arrives does nothing; "back"
	 * returns the cancel result.
	 */
	private OnClickListener initClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag().equals("takepic")) {
					if(isPreview)
					{
						if (myCamera != null) {
							isPreview = false;
							mHandler.sendEmptyMessage(auto_focus);
						}
					}
				} else if(v.getTag().equals("back"))
				{
					CloseView(RESULT_GET_CARD_CANCLE);
				}
			}
		};
	}
	
	///////////////////////////////////////////////////////
	
	public boolean onTouchEvent(MotionEvent event) {
		// A touch refocuses only while the preview runs, but the focus marker is shown at every
		// touch.
		if (myCamera != null && isPreview) { // autoFocus is valid only while previewing
			// 开始自动对焦
			myCamera.autoFocus(myAutoFocusCallback1);
		}
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(  
	              focusIndex.getLayoutParams());  
	           // Places the marker's top-left corner 70 px up and to the left of the touch point,
	           // then shrinks it from three times its size to its normal size around its centre
	           // over 800 ms.
	           param.setMargins((int) event.getX()-70, (int) event.getY()-70, 0, 0);  
	           focusIndex.setLayoutParams(param);  
	           focusIndex.setVisibility(View.VISIBLE);  
	           ScaleAnimation sa = new ScaleAnimation(3f, 1f,3f, 1f, ScaleAnimation.RELATIVE_TO_SELF,  
	                   0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);  
	           sa.setDuration(800);  
	           focusIndex.startAnimation(sa);  
	           // 动画结束后隐藏对焦框
	           handler.postDelayed(new Runnable() {  
	               public void run() {  
	                   focusIndex.setVisibility(View.INVISIBLE);  
	               }  
	           },800);  
		return true;

	}
	
	///////////////////////////////////////////////////////

	public boolean openFlashlight() {
		// Requires an open camera. Any failure of setParameters is swallowed and the method
		// returns true in every case, so the return value does not report whether the torch
		// changed.
		Camera.Parameters p = myCamera.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // Camera.Parameters.FLASH_MODE_TORCH
																	// or
																	// Camera.Parameters.FLASH_MODE_OFF
																	// to turn
																	// flash on
																	// or off.
		try {

			myCamera.setParameters(p);
		} catch (Exception e) {
		}

		return true;
	}

	public boolean closeFlashlight() {
		// Same pattern as openFlashlight with FLASH_MODE_OFF; it is also called from the
		// get_data_ok case before recognition.
		Camera.Parameters p = myCamera.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // Camera.Parameters.FLASH_MODE_TORCH
																	// or
																	// Camera.Parameters.FLASH_MODE_OFF
																	// to turn
																	// flash on
																	// or off.
		try {

			myCamera.setParameters(p);
		} catch (Exception e) {
		}

		return true;
	}
	
	/////////////////////////////////////////////////////////

	CardInfo cardInfo = new CardInfo();  // 识别结果
	
	/**
	 * Convenience form that sends an empty picture path, used for cancel results.
	 */
	public void CloseView(int resultCode)
	{
		CloseView(resultCode,"");
	}

	/**
	 * Every result carries the current cardInfo under "cardinfo", the path under "picPath" and an
	 * "image" extra set to null; finish() runs right after, so the result cannot change later.
	 */
	public void CloseView(int resultCode, String picPath)
	{
		Intent intent = new Intent();
		intent.putExtra("cardinfo", cardInfo);
		intent.putExtra("picPath", picPath);
		//拍摄图片
 		Bundle bd = new Bundle();
		bd.putParcelable("image", null);
		intent.putExtras(bd);
		setResult(resultCode, intent);
		finish();
	}
	
	//////////////////////////////////////////////////////////////////
	 Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
	        // Passed to takePicture so a shutter event is available; it only logs.
	        @Override
	        public void onShutter() {
	    		Log.i(tag,"myShutterCallback:onShutter...");
	        }
	    };
	    Camera.PictureCallback myRawCallback = new Camera.PictureCallback() {
	        @Override
	        public void onPictureTaken(byte[] data, Camera camera) {
	    		Log.i(tag,"myRawCallback:onPictureTaken...");
	        }
	    };
	    /**
	     * Runs when the JPEG is ready: the preview is stopped first so the camera is idle, and the
	     * bytes go through mHandler so the get_data_ok work runs on the main thread.
	     */
	    Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {
	        @Override
	        public void onPictureTaken(byte[] data, Camera camera) {
	    		Log.i(tag, "myJpegCallback:onPictureTaken...");
	    		if (null != data) {
	    			myCamera.stopPreview();
	    			Message msg = mHandler.obtainMessage(); // 从全局池中返回一个message
	    			msg.what = get_data_ok ;
	    			msg.obj = data ;
	    			mHandler.sendMessage(msg);
	    			// Clears isPreview so touches and the recognize button cannot start focusing
	    			// or capturing while recognition runs.
	    			isPreview = false; // 没有预览
	    		}
	        }
	    };
	    
	    /**
	     * Every surface size or format change reconfigures the camera and restarts the preview
	     * through initCamera.
	     */
	    @Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i(tag, "SurfaceHolder.Callback:surfaceChanged!");
			initCamera();
		}
		/**
		 * Normally the camera is already open from MyOpenThread; this opens it again only if that
		 * open left it null. A failure to attach the preview display releases the camera and nulls
		 * the field.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (this.myCamera == null) {
				this.myCamera = Camera.open();
				if (this.myCamera == null) {
					mHandler.sendEmptyMessage(closeview);
					return ;
				}
			}
			try {
				this.myCamera.setPreviewDisplay(mySurfaceHolder);
				Log.i(tag, "SurfaceHolder.Callback: surfaceCreated!");
			} catch (IOException e) {
				if (this.myCamera != null) {
					this.myCamera.release();
					this.myCamera = null;
				}
				e.printStackTrace();
			}
		}
		/**
		 * Releasing here lets another app or a later scan open the camera; the preview callback is
		 * cleared first so no frame arrives during release.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(tag, "SurfaceHolder.Callback\uff1aSurface Destroyed");
			if (myCamera != null) {
				myCamera.setPreviewCallback(null);
				myCamera.stopPreview();
				isPreview = false;
				myCamera.release();
				myCamera = null;
			}
		}
		
		/**
		 * Static, so its value outlives this instance; onCreate resets it and each stop or release
		 * clears it.
		 */
		public static boolean isPreview = false;

		/**
		 * Stops any running preview, sets full-quality JPEG capture, chooses a preview size that
		 * matches the screen's long edge, sizes the viewfinder to match, sets the display rotation
		 * and restarts the preview with an idle focus scheduled.
		 */
		public void initCamera() {
			if (isOpenLog)
			{
				WriteFile("initCamera 0\n");
			}

			if (isPreview) {
				myCamera.stopPreview();
			}
			if (myCamera != null) {
				Parameters parameters = myCamera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);
	            parameters.setJpegQuality(100);

	            DisplayMetrics dm = new DisplayMetrics();  
	            getWindowManager().getDefaultDisplay().getMetrics(dm);  
				int screenWidth = 0;
				int screenHeight = 0;
				// Assuming the activity's orientation matches isPortrait, this makes screenHeight
				// the screen's long edge in both cases, which is the edge compared against preview
				// widths below.
				if(isPortrait)
				{
					screenWidth = dm.widthPixels;
					screenHeight = dm.heightPixels;
				}
				else
				{
					screenHeight = dm.widthPixels;
					screenWidth = dm.heightPixels;
				}

				BeanUtils.getSizeForPreSize(parameters);

				List<Size> listSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
				
				// 排序
				 int iLength = listSupportedPreviewSizes.size();
				 int ii ;
				 while(iLength >= 0)
				 {
					 for(ii=0; ii<iLength-1; ii++)
					 {
						 if(listSupportedPreviewSizes.get(ii).width > listSupportedPreviewSizes.get(ii+1).width)
						 {
							 Size sizeTmp = listSupportedPreviewSizes.get(ii+1);
							 listSupportedPreviewSizes.set(ii+1, listSupportedPreviewSizes.get(ii));
							 listSupportedPreviewSizes.set(ii, sizeTmp);
						 }
					 }
					 iLength -- ;
				 }
				 
				 int width = 0, height =0;
				 int point_flag = 0;
				 // Walks adjacent pairs from the top down and stops at the first pair whose widths
				 // enclose the screen's long edge, keeping the smaller one. Index 0 is never
				 // chosen, so point_flag 0 means no match. Example: widths 320, 640, 1280, 1920
				 // with a long edge of 1080 give point_flag 1, the 640 size.
				 for(int index = listSupportedPreviewSizes.size()-2; index > 0; index--) // 忽略第一个值
					{
						int w1=0, w2=0;
						w1 = listSupportedPreviewSizes.get(index).width;
						w2 = listSupportedPreviewSizes.get(index+1).width;
						if(w1 <= screenHeight && screenHeight <= w2 ) // 只获取单个最小值
						{
							width = screenWidth;
							height = screenHeight;
							point_flag = index ;
							break ;
						}

					}
				 
				 // 设定view的合适位置
				 if(point_flag > 0)
				 {
					 // The viewfinder gets the screen size and the chosen preview size in the same
					 // axis order; in portrait the preview height and width are swapped because
					 // the camera image is turned 90 degrees.
					 if(isPortrait){
						 viewfinderView.SetViewfinderSize(screenWidth, screenHeight, 
								 listSupportedPreviewSizes.get(point_flag).height, 
								 listSupportedPreviewSizes.get(point_flag).width);
					 }
					 else{
						 viewfinderView.SetViewfinderSize(screenHeight, screenWidth, 
								 listSupportedPreviewSizes.get(point_flag).width, 
								 listSupportedPreviewSizes.get(point_flag).height);
					 }
					 	width = listSupportedPreviewSizes.get(point_flag).width ;
						height  = listSupportedPreviewSizes.get(point_flag).height ;
				 }
				 else
				 {
					 // With no bracketing size found, the screen itself is used as the preview
					 // size, long edge as width; the camera may reject a size that is not in its
					 // supported list.
					 if(isPortrait){
						 viewfinderView.SetViewfinderSize(screenWidth, screenHeight, screenWidth, screenHeight);
					 }
					 else{
						 viewfinderView.SetViewfinderSize(screenHeight, screenWidth, screenHeight, screenWidth);
					 }
					 	width = screenHeight ;
						height  = screenWidth ;
				 }
				 
				 if (isOpenLog)
				 {
					 WriteFile("setPreviewSize width=" + width +"    height=" + height + "\n");
				 }

				 // The values recorded here are the same ones passed to setPreviewSize on the next
				 // line.
				 drawHeight = height; // 预览尺寸高
				 drawWidth  = width ;
				 parameters.setPreviewSize(width, height);
				 // The JPEG is left unrotated, which is why MyThread rotates the decoded bitmap 90
				 // degrees in portrait.
				 parameters.set("rotation", 0);
				 if(isPortrait)
					 this.myCamera.setDisplayOrientation(90); // 竖屏幕预览
				 else
					 this.myCamera.setDisplayOrientation(0); // 横屏幕预览

				try {
					// A rejected parameter set is only printed, and the preview still starts with
					// the camera's previous settings.
					myCamera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				myCamera.startPreview();
				// isPreview becomes true only after startPreview, so the recognize button and
				// touch focus are ignored until here.
				mHandler.sendEmptyMessageDelayed(only_auto_focus, 100);
				isPreview = true;
			}

			if (isOpenLog)
			{
				WriteFile("initCamera 1\n");
			}
		}
		
		//////////////////////////////////////////////////////////////////////////////
		// 追加写入日志文件
		public static void WriteFile(String log)
		{
			// Appends to uilog.ini in GlobalData.saveRootPath; the name is joined by plain
			// concatenation, so that path must end with a separator. Errors are printed and never
			// thrown to the caller.
			String saveLogPath = GlobalData.saveRootPath; 
			File filePath = new File(saveLogPath);  // 构造一个文件类  
			if (!filePath.exists()){// 选判断路径是否存在  
				filePath.mkdirs(); // 如果路径不存在,创建路径  
			}

			String fileName = saveLogPath + "uilog.ini";

			BufferedWriter bufferedWriter = null;
			try {
				bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(fileName, true)));

				bufferedWriter.write(log);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bufferedWriter != null) {
						bufferedWriter.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * Writes the bitmap as a full-quality JPEG named by the current milliseconds under
		 * GlobalData.saveImgPath; closing the buffered stream also closes outStream.
		 */
		public void saveJpeg(Bitmap bm) {

			String fname;
			FileOutputStream outStream = null;

			String newDir = GlobalData.saveImgPath; 
			File filePath = new File(newDir);  // 构造一个文件类  
			if (!filePath.exists()){// 选判断路径是否存在  
				filePath.mkdirs(); // 如果路径不存在,创建路径  
			}

			fname = newDir + String.valueOf(System.currentTimeMillis()) + ".jpg";

			try {
				outStream = new FileOutputStream(fname);
				BufferedOutputStream bos = new BufferedOutputStream(outStream);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				Log.i(tag, "saveJpeg：存储完毕！");
			} catch (IOException e) {
				Log.i(tag, "saveJpeg:存储失败！");
				e.printStackTrace();
			}
		}
		
		///////////////////////////////////////////////////////////////////////////
		private final Thread MyThread = new MyThread(this);
		private final Thread MyOpenThread = new MyOpenThread(this);

		/**
		 * Opens the camera off the main thread and records a failure in cameraErr; onCreate joins
		 * it at once, so its results are visible before onCreate goes on.
		 */
		private  static class MyOpenThread extends Thread {
			WeakReference<TRCardScanImpl> mThreadActivityRef ;
			 public MyOpenThread(TRCardScanImpl activity) {
				 mThreadActivityRef = new WeakReference<TRCardScanImpl>(activity); // 相机打开线程
		      }
			@Override
			public void run() {
				super.run();
				if (mThreadActivityRef != null && mThreadActivityRef.get()!= null)
				{
					try {

						// Camera.open throws on failure and returns null when the device has no
						// back-facing camera; in the null case surfaceCreated tries once more.
						mThreadActivityRef.get().myCamera = Camera.open();
					} catch (Exception e) {
						Log.i(tag,"Camera open fail!");
						mThreadActivityRef.get().cameraErr = true;
					}

					if(mThreadActivityRef.get().myCamera != null)
					{
						if(mThreadActivityRef.get().isFlash)
							mThreadActivityRef.get().openFlashlight();
					}
				}
			}
		}
		
		/**
		 * Recognition worker started by the get_data_ok case. It decodes the JPEG, rotates and
		 * optionally crops it, loads it into the engine, optionally saves it, runs recognition,
		 * copies the fields for the current tengineID into cardInfo, then releases the camera and
		 * sends closeview.
		 */
		private static class MyThread extends Thread 
		{
			WeakReference<TRCardScanImpl> mThreadActivityRef ;
			 public MyThread(TRCardScanImpl activity) {
				 mThreadActivityRef = new WeakReference<TRCardScanImpl>(activity); // 识别线程
		      }
			@Override
			public void run() {
				super.run();
				if (isOpenLog)
				{
					mThreadActivityRef.get().WriteFile("MyThread 0\n");
				}
				if (mThreadActivityRef != null && mThreadActivityRef.get()!= null)
				{
					// Runs only in the recognizing state that the get_data_ok case sets just
					// before starting the thread.
					if(mThreadActivityRef.get().isGetdataok == 1)
					{
						if(mThreadActivityRef.get().data != null)
						{
							TStatus Status = TStatus.TR_FAIL;

							
							if(mThreadActivityRef.get().data == null)
							{
								Toast.makeText(mThreadActivityRef.get().getApplicationContext(), "拍照数据获取失败，请手动对焦", Toast.LENGTH_SHORT).show();
								mThreadActivityRef.get().myCamera.startPreview();
								mThreadActivityRef.get().myCamera.autoFocus(mThreadActivityRef.get().myAutoFocusCallback1);
								return ;
							}
							
						    Bitmap bm = null ;
						    BitmapFactory.Options options = new BitmapFactory.Options();
						    // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory of a
						    // full-resolution capture.
						    options.inPreferredConfig = Bitmap.Config.RGB_565; //16位
						    bm = BitmapFactory.decodeByteArray(mThreadActivityRef.get().data, 0, mThreadActivityRef.get().data.length,options);
						    
						    if(isPortrait && bm != null) // 竖屏时旋转图片
						    {
						    	Matrix matrix = new Matrix();
						    	// Matches the 90-degree preview shown in portrait, since
						    	// initCamera leaves the JPEG rotation at 0.
						    	matrix.postRotate(90);
						    	bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
						    }
						  
						    if(isRecofRect) // 识别框内区域
						    {
						    	// Uses the viewfinder's framing rectangle directly as bitmap
						    	// coordinates, so that rectangle must lie inside the decoded
						    	// picture; for example left 100, top 50, right 900, bottom 550
						    	// crops an 800 by 500 region.
						    	Rect frame = mThreadActivityRef.get().viewfinderView.getFramingRectInPreview();
						    	int zleft = frame.left ;
						    	int ztop  = frame.top ;
						    	int right  = frame.right;
						    	int bottom = frame.bottom ;
						    	TakeBitmap = bm.createBitmap(bm, zleft, ztop,right -zleft,bottom-ztop) ;
						    }
						    else
						    {
	    						TakeBitmap = bm; // 整个预览区域
						    }

						    
						    if (isOpenLog)
						    {
						    	mThreadActivityRef.get().WriteFile("MyThread TR_LoadMemBitMap\n");
						    }
						    
						    // The engine works on this bitmap until TR_FreeImage below, and the
						    // static TakeBitmap keeps it for the caller afterwards.
						    mThreadActivityRef.get().engine.TR_LoadMemBitMap(TakeBitmap);
						    
							if (isOpenLog)
							{
								mThreadActivityRef.get().WriteFile("MyThread TR_RECOCR\n");
							}
							
							String saveImgPath = "";
							if (isOpenLog)
							{
								String imgName = String.valueOf(System.currentTimeMillis()) + ".jpg";
								
								mThreadActivityRef.get().WriteFile("MyThread TR_SaveImage path = " + imgName + "\n");
								// In log mode the engine also writes its image into the log image
								// folder, separately from the isSaveImg copy below.
								mThreadActivityRef.get().engine.TR_SaveImage(GlobalData.saveImgPath + imgName);
							}
		
							if(isSaveImg)
							{
								try
								{
									//新建存放的文件
									String imgName = String.valueOf(System.currentTimeMillis()) + ".jpg";
									if(mThreadActivityRef.get() != null)
									{
			    						StorageUtil.getStorageFilePath(mThreadActivityRef.get().getApplicationContext());	

			    		    			// The copy goes into a sbCardCache folder under the app's
			    		    			// storage path; if isSaveImg is off or the folder cannot
			    		    			// be made, saveImgPath stays empty and the caller gets an
			    		    			// empty picPath.
			    		    			String newImgDir1 = StorageUtil.getStorageFilePath(mThreadActivityRef.get())+"/sbCardCache"; 
			    						File filePath1 = new File(newImgDir1);  // 构造一个文件类  
			    						boolean bExist = true ;
			    						if (!filePath1.exists()){// 选判断路径是否存在  
			    							bExist = filePath1.mkdirs();     // 如果路径不存在,创建路径  
			    						}
			    						if(bExist)
			    						{
				    	    				saveImgPath = newImgDir1 + "/" + imgName;
				    	    				try
				    	    				{
				    				   	 		mThreadActivityRef.get().engine.TR_SaveImage(saveImgPath);
				    	    				}
				    	    				catch(Exception e)
				    	    				{
				    	    				}
			    						}
									}
								}
								catch(Exception e)
								{
									
								}
							}
							
							// Recognition runs synchronously on this thread; progress, if
							// registered, arrives meanwhile through UserProcess.
							Status = mThreadActivityRef.get().engine.TR_RECOCR();
							// The five statuses listed leave cardInfo's error untouched; any other
							// status stores the engine's PrintfStatus text as the error.
							if(Status == TStatus.TR_TIME_OUT || Status == TStatus.TR_OK  || Status == TStatus.TR_NO_SUPPOR
									|| Status == TStatus.TR_FAIL || Status == TStatus.TR_BUILD_ERR )
							{

							}
							else
							{
								String szError = null;
								mThreadActivityRef.get().cardInfo.SetError(mThreadActivityRef.get().engine.PrintfStatus(null,szError,Status));
							}
							
							if (isOpenLog)
							{
								mThreadActivityRef.get().WriteFile("MyThread TR_FreeImage\n");
							}
							
							if(isCheckCopy)
							{
								// Reads back the copy-check result after recognition and stores it
								// as the image property of the result.
								int CopyType = mThreadActivityRef.get().engine.TR_GetParam(TParam.T_SET_CHECKCOPY_MODE);
								mThreadActivityRef.get().cardInfo.SetImageProperty(CopyType);
							}
							
							mThreadActivityRef.get().engine.TR_FreeImage();
							
							
							// Only TR_OK copies fields; each branch reads the engine fields of one
							// document type into cardInfo and ends with the engine's full text in
							// allinfo.
							if (Status == TStatus.TR_OK)
							{
								if(tengineID == TengineID.TIDCARD2) // 二代身份证结果			
								{
									String name = "";
									String sex = "";
									String folk = "";
									String birthday = "";
									String address = "";
									String num = "";
									String issue = "";
									String period = "";
									String allinfo = "";
									
									name = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.NAME);
									sex  = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.SEX);
									folk = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.FOLK);
									birthday = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.BIRTHDAY);
									address  = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.ADDRESS);
									num = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.NUM);
									issue  = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.ISSUE);
									period = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PERIOD);
									allinfo = mThreadActivityRef.get().engine.TR_GetOCRStringBuf();
			
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.NAME,name);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.SEX,sex);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.FOLK,folk);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.BIRTHDAY,birthday);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.ADDRESS,address);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.NUM,num);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.ISSUE,issue);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PERIOD,period);
			
									mThreadActivityRef.get().cardInfo.setAllinfo(allinfo);
									
			                        byte [] byimg = mThreadActivityRef.get().engine.TR_GetHeadImgBuf();
			                        int len_str = mThreadActivityRef.get().engine.TR_GetHeadImgBufSize();
			    					// The face image is decoded only when the engine reports a
			    					// positive size and a non-empty buffer; otherwise
			    					// HeadImgBitmap stays null.
			    					if(len_str > 0 &&  byimg!= null && byimg.length > 0)
			    					{
			    						HeadImgBitmap = BitmapFactory.decodeByteArray(byimg, 0, len_str);
			    					}
								}
								else if(tengineID == TengineID.TIDLPR) // 车牌识别结果		
								{
									String szPNum = "";
									String szPColor = "";		
									String allinfo = "";
																
									szPNum   = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.LPR_NUM);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.LPR_NUM,szPNum);

									szPColor = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.LPR_PLATECOLOR);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.LPR_PLATECOLOR,szPColor);

									allinfo = mThreadActivityRef.get().engine.TR_GetOCRStringBuf();
									mThreadActivityRef.get().cardInfo.setAllinfo(allinfo);

								}
								else if(tengineID == TengineID.TIDXSZCARD) // 行驶证识别结果		
								{
									String szDP_PlateNo = "";
									String szDP_Type = "";		
									String szDP_Owner = "";	
									String szDP_Address = "";
									String szDP_UseCharacter = "";
									String szDP_Model = "";	
									String szDP_Vin = "";	
									String szDP_EngineNo = "";
									String szDP_RegisterDate = "";
									String szDP_IssueDate = "";	
									String allinfo = "";								
									szDP_PlateNo = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DP_PLATENO);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.DP_PLATENO,szDP_PlateNo);

									szDP_Type = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DP_TYPE);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.DP_TYPE,szDP_Type);

									szDP_Owner = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DP_OWNER);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.DP_OWNER,szDP_Owner);

									szDP_Address = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DP_ADDRESS);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.DP_ADDRESS,szDP_Address);

									szDP_UseCharacter = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DP_USECHARACTER);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.DP_USECHARACTER,szDP_UseCharacter);

									szDP_Model = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DP_MODEL);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.DP_MODEL,szDP_Model);

									szDP_Vin = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DP_VIN);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.DP_VIN,szDP_Vin);

									szDP_EngineNo = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DP_ENGINENO);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.DP_ENGINENO,szDP_EngineNo);

									szDP_RegisterDate = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DP_REGISTER_DATE);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.DP_REGISTER_DATE,szDP_RegisterDate);

									szDP_IssueDate = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DP_ISSUE_DATE);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.DP_ISSUE_DATE,szDP_IssueDate);

									allinfo = mThreadActivityRef.get().engine.TR_GetOCRStringBuf();
									mThreadActivityRef.get().cardInfo.setAllinfo(allinfo);

								}
								else if(tengineID == TengineID.TIDJSZCARD) // 驾驶证识别
								{
									String szDl_Num = "";
									String szDl_name = "";
									String szDl_gender = "";
									String szDl_country = "";
									String szDl_address = "";
									String szDl_birthday = "";
									String szDl_issueDate = "";
									String szDl_class = "";	
									String szDl_validfrom = "";
									String szDl_validfor = "";
									String allinfo = "";

									szDl_Num = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DL_NUM);
									mThreadActivityRef.get().cardInfo.setFieldString( TFieldID.DL_NUM, szDl_Num);

									szDl_name = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DL_NAME);
									mThreadActivityRef.get().cardInfo.setFieldString( TFieldID.DL_NAME, szDl_name);

									szDl_gender = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DL_SEX);
									mThreadActivityRef.get().cardInfo.setFieldString( TFieldID.DL_SEX, szDl_gender);

									szDl_country = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DL_COUNTRY);
									mThreadActivityRef.get().cardInfo.setFieldString( TFieldID.DL_COUNTRY, szDl_country);

									szDl_address = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DL_ADDRESS);
									mThreadActivityRef.get().cardInfo.setFieldString( TFieldID.DL_ADDRESS, szDl_address);

									szDl_birthday = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DL_BIRTHDAY);
									mThreadActivityRef.get().cardInfo.setFieldString( TFieldID.DL_BIRTHDAY, szDl_birthday);

									szDl_issueDate = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DL_ISSUE_DATE);
									mThreadActivityRef.get().cardInfo.setFieldString( TFieldID.DL_ISSUE_DATE, szDl_issueDate);

									szDl_class = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DL_CLASS);
									mThreadActivityRef.get().cardInfo.setFieldString( TFieldID.DL_CLASS, szDl_class);

									szDl_validfrom = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DL_VALIDFROM);
									mThreadActivityRef.get().cardInfo.setFieldString( TFieldID.DL_VALIDFROM, szDl_validfrom);

									szDl_validfor = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.DL_VALIDFOR);
									mThreadActivityRef.get().cardInfo.setFieldString( TFieldID.DL_VALIDFOR, szDl_validfor);

									allinfo = mThreadActivityRef.get().engine.TR_GetOCRStringBuf();
									mThreadActivityRef.get().cardInfo.setAllinfo(allinfo);

								}
								else if(tengineID == TengineID.TIDTICKET) // 火车票识别
								{
									String szTic_satrt = "";
									String szTic_num = "";
									String szTic_end = "";
									String szTic_time = "";
									String szTic_seat = "";
									String szTic_name = "";
									String allinfo = "";

									szTic_satrt = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.TIC_START);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.TIC_START, szTic_satrt);

									szTic_num = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.TIC_NUM);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.TIC_NUM, szTic_num);

									szTic_end = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.TIC_END);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.TIC_END, szTic_end);

									szTic_time = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.TIC_TIME);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.TIC_TIME, szTic_time);

									szTic_seat = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.TIC_SEAT);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.TIC_SEAT, szTic_seat);

									szTic_name = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.TIC_NAME);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.TIC_NAME, szTic_name);

									allinfo = mThreadActivityRef.get().engine.TR_GetOCRStringBuf();
									mThreadActivityRef.get().cardInfo.setAllinfo(allinfo);
									
								}
								else if(tengineID == TengineID.TIDSSCCARD) // 社保卡识别
								{
									String szSSC_name = "";
									String szSSC_num = "";
									String szSSC_shortnum = "";
									String szSSC_period = "";
									String szSSC_banknum = "";
									String allinfo = "";

									szSSC_name = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.SSC_NAME);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.SSC_NAME, szSSC_name);

									szSSC_num = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.SSC_NUM);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.SSC_NUM, szSSC_num);

									szSSC_shortnum = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.SSC_SHORTNUM);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.SSC_SHORTNUM, szSSC_shortnum);

									szSSC_period = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.SSC_PERIOD);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.SSC_PERIOD, szSSC_period);

									szSSC_banknum = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.SSC_BANKNUM);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.SSC_BANKNUM, szSSC_banknum);

									allinfo = mThreadActivityRef.get().engine.TR_GetOCRStringBuf();
									mThreadActivityRef.get().cardInfo.setAllinfo(allinfo);
									
								}
								else if(tengineID == TengineID.TIDPASSPORT) // 护照识别
								{
									String szPas_passNo = "";
									String szPas_name = "";
									String szPas_sex = "";
									String szPas_idCardNum = "";
									String szPas_birth = "";
									String szPas_placeBirth = "";
									String szPas_dateIssue = "";
									String szPas_dateExpiry = "";	
									String szPas_placeIssue = "";
									String szPas_nationName = "";
									String szPas_machineCode = "";
									String allinfo = "";

									szPas_passNo = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_PASNO);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_PASNO, szPas_passNo);

									szPas_name = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_NAME);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_NAME, szPas_name);

									szPas_sex = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_SEX);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_SEX, szPas_sex);

									szPas_idCardNum = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_IDCARDNUM);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_IDCARDNUM, szPas_idCardNum);

									szPas_birth = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_BIRTH);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_BIRTH, szPas_birth);

									szPas_placeBirth = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_PLACE_BIRTH);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_PLACE_BIRTH, szPas_placeBirth);

									szPas_dateIssue = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_DATE_ISSUE);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_DATE_ISSUE, szPas_dateIssue);

									szPas_dateExpiry = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_DATE_EXPIRY);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_DATE_EXPIRY, szPas_dateExpiry);

									szPas_placeIssue = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_PLACE_ISSUE);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_PLACE_ISSUE, szPas_placeIssue);

									szPas_nationName = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_NATION_NAME);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_NATION_NAME, szPas_nationName);

									szPas_machineCode = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.PAS_MACHINE_RCODE);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.PAS_MACHINE_RCODE, szPas_machineCode);

									allinfo = mThreadActivityRef.get().engine.TR_GetOCRStringBuf();
									mThreadActivityRef.get().cardInfo.setAllinfo(allinfo);
									
								}
								else if(tengineID == TengineID.TIDBIZLIC) // 营业执照
								{
									String szBlic_code = "";
									String szBlic_name = "";
									String szBlic_type = "";
									String szBlic_addr = "";
									String szBlic_person = "";
									String szBlic_captial = "";
									String szBlic_date = "";
									String szBlic_period = "";	
									String szBlic_issue = "";

									szBlic_code = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.BLIC_CODE);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.BLIC_CODE, szBlic_code);

									szBlic_name = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.BLIC_NAME);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.BLIC_NAME, szBlic_name);

									szBlic_type = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.BLIC_TYPE);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.BLIC_TYPE, szBlic_type);

									szBlic_addr = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.BLIC_ADDR);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.BLIC_ADDR, szBlic_addr);

									szBlic_person = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.BLIC_PERSON);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.BLIC_PERSON, szBlic_person);

									szBlic_captial = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.BLIC_CAPTIAL);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.BLIC_CAPTIAL, szBlic_captial);

									szBlic_date = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.BLIC_DATE);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.BLIC_DATE, szBlic_date);

									szBlic_period = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.BLIC_PERIOD);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.BLIC_PERIOD, szBlic_period);

									szBlic_issue = mThreadActivityRef.get().engine.TR_GetOCRFieldStringBuf(TFieldID.BLIC_ISSUE);
									mThreadActivityRef.get().cardInfo.setFieldString(TFieldID.BLIC_ISSUE, szBlic_issue);

									mThreadActivityRef.get().cardInfo.setAllinfo(mThreadActivityRef.get().engine.TR_GetOCRStringBuf());
								}
							}
							else if(Status == TStatus.TR_TIME_OUT)
							{
								// An engine time-out clears all fields and leaves a fixed message
								// in allinfo so the caller can tell it apart from an ordinary
								// failure.
								mThreadActivityRef.get().cardInfo.setNull();
								mThreadActivityRef.get().cardInfo.setAllinfo("引擎时间过期");
							}
							else
							{
								// Every other status clears the fields, keeping any error text
								// stored by the earlier status check.
								mThreadActivityRef.get().cardInfo.setNull();
							}
				    
							if (isOpenLog)
							{
								mThreadActivityRef.get().WriteFile("MyThread 1\n");
							}
				
							// Drops the JPEG bytes once the engine is done with them.
							mThreadActivityRef.get().data = null;

							// The camera is released on the main thread, where the touch, focus and
							// capture calls use it, before the close message, so the next scan can
							// open it; when the activity is already finishing, onDestroy releases it.
							mThreadActivityRef.get().runOnUiThread(new Runnable() {
								public void run() {
									// When the activity is already finishing, onDestroy releases
									// the camera instead.
									if (mThreadActivityRef.get().myCamera != null && !mThreadActivityRef.get().isFinishing()) {
										mThreadActivityRef.get().myCamera.setPreviewCallback(null);
										mThreadActivityRef.get().myCamera.stopPreview();
										isPreview = false;
										mThreadActivityRef.get().myCamera.release();
										mThreadActivityRef.get().myCamera = null;			
									}
								}
							});
							
							// Must be set before closeview is sent, because the handler's
							// closeview case acts only when isGetdataok is 0.
							mThreadActivityRef.get().isGetdataok = 0; // 识别完成
							Message msg = Message.obtain();
							msg.what = closeview;
							// The saved image path, or an empty string, becomes the picPath extra
							// of the success result.
							msg.obj = saveImgPath;
					        mThreadActivityRef.get().mHandler.sendMessage(msg);
						}
						
					}
				}
			}
		}
	    
		//////////////////////////////////////////////////////////////////////////////
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A result for request code 3 ends this screen with result code 2, the same value
			// RESULT_GET_CARD_OK holds by default.
			if (requestCode == 3) {
				setResult(2);
				finish();
			}
		}
		
		@Override
		public void onBackPressed() {
			// Back returns the cancel code with a cleared cardInfo, like the back button; finish()
			// has already run before the superclass handler is called.
			Intent intent = new Intent();
			cardInfo.setNull();
			intent.putExtra("cardinfo", cardInfo);
			setResult(RESULT_GET_CARD_CANCLE, intent);
			finish();
			super.onBackPressed();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			// Releases a camera that neither MyThread nor surfaceDestroyed has released, so that
			// the next open succeeds.
			if (myCamera != null) {
				myCamera.stopPreview();
				isPreview = false;
				myCamera.release();
				myCamera = null;			
			}
			
			// Drops pending focus and capture messages so none of them reach a destroyed activity
			// or a released camera.
			mHandler.removeCallbacksAndMessages(null);
			
			super.onDestroy();
		}

		/**
		 * CBInterface text output from the engine is ignored.
		 */
		@Override
		public void output(String output) {
			
		}

		@Override
		public int UserProcess(int processPercent) {
			// Only values from 0 to 100 are passed to the UI; for example 150 or -1 is ignored and
			// the bar keeps its last value. The update goes through mHandler because this callback
			// may run on the recognition thread, and the method always returns 0.
			if(processPercent >=0 && processPercent<=100)
			{
				Log.d("libLPOCRDLL", "Recphoto process = "+processPercent);
				process = processPercent;
				mHandler.sendEmptyMessage(flashtxt);
			}
			return 0;
		}
}
