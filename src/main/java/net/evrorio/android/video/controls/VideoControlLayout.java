/*
 * Builds a video player's overlay entirely in code: a full-size RelativeLayout holding a tinted
 * control bar (close button, loading text, detail link, remaining-time text, replay button), a
 * centred loading image with a progress image that grows over it, a countdown label at the top
 * right, and a dislike layer that subclasses can add. The constructor creates the bar, runs the
 * init methods that fill it, and attaches the bar only for video type 2 or when the ad manager
 * does not ask to hide it. Views are placed with RelativeLayout rules that point at the fixed ids
 * declared below. Loading state goes through the static loadingText and progressParams, which
 * setLoadingProgress writes. Callers then drive the rest through showControls, hideControls,
 * setTime, setFinishTime and showDetailButton, and finish with release.
 */
package net.evrorio.android.video.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.evrorio.android.ui.view.BitmapAssets;
import net.evrorio.android.ui.view.DisLikeView;
import net.evrorio.android.ui.view.ReplayView;
import net.evrorio.android.video.VideoAdManager;
import net.evrorio.android.video.model.VideoInfo;

/**
 *
 * 该类封装了视频播放器的UI控件，并布局。
 *
 */

public abstract  class VideoControlLayout extends RelativeLayout {
	
	/**
	 * View ids for the children; rules such as RIGHT_OF closeId, LEFT_OF replayId and ABOVE/BELOW
	 * rootId resolve against them, so each must stay unique among the views sharing a parent.
	 */
	private final int rootId=1000;
	private final int closeId=1001;
	private final int replayId=1003;
	private final int timeTextId=1004;
	private final int loadingImageId=1005;
	private final int finishTextId=1006;
	private final int detailTextId=1007;
	private final int layerId=1008;
	private final int disLikeId=1009;
	
	protected boolean flagVisible=true;	

	// 控制栏是否在顶部
	private boolean alignTop=false;		
	/**
	 * ARGB colour string that Color.parseColor turns into the dislike layer's backdrop in
	 * initDisLikeLayer.
	 */
	private final String maskColor="#BA000000";
	
	// 全局上下文
	static Context appContext;		

	// 控件
	private ImageButton closeButton;		 // 关闭按钮
	/**
	 * Remaining-time label written by setTime; it starts INVISIBLE, so it still takes up its 80dp
	 * slot left of the replay button.
	 */
	protected TextView timeText;		
	/**
	 * Countdown label attached to the root rather than to the bar, so hiding the bar does not hide
	 * it; setFinishTime shows, hides and fills it.
	 */
	private TextView finishText;		
	private TextView detailText;			// 了解详情按钮
	protected DisLikeView disLikeView;		// 不喜欢按钮	
		
	/**
	 * Starts INVISIBLE; clicks go to a ReplayClickListener built with this layout.
	 */
	protected ReplayView replayView;				// 重播按钮	
	private ImageView loadingImage;      // 加载进度条底图
	private ImageView progressImage;	// 加载进度动图
	
	// 布局
	protected RelativeLayout controlLayer;	// 控件层
	/**
	 * Null until initDisLikeLayer runs.
	 */
	public  RelativeLayout disLikeLayer;	// 不喜欢层

	// 视频类型
	private int videoType;

	// 视频数据
	 VideoInfo videoInfo;

	/**
	 * Static and shared by every instance: each initLoadingViews call replaces it with the newest
	 * progress image's params, so setLoadingProgress resizes only that image.
	 */
	private static RelativeLayout.LayoutParams progressParams;
	
	/**
	 * Static like progressParams, so it is rebound by each construction and setLoadingProgress and
	 * showDetailButton act on the newest instance's label.
	 */
	private static TextView loadingText;
	
	// 8个角的弧度
	private static float[] cornerRadii = new float[] {10, 10,10,10,10,10,10,10 };
	
	/**
	 * Bound to the main looper, so anything posted to it runs on the UI thread, whichever thread
	 * posts it.
	 */
	public static Handler mainHandler  = new MainHandler(Looper.getMainLooper());  

	
	

	/**
	 * appContext is stored first because dpToPx and every init method read it. controlLayer must
	 * exist before the init calls, since each adds children to it. Any exception that escapes,
	 * including one from initLoadingViews, is swallowed by the outer catch and leaves later fields
	 * null.
	 */
	public VideoControlLayout(Context context, boolean alignTop,int videoType) {
		super(context);
		appContext=context;
		this.alignTop=alignTop;
		this.videoType=videoType;
		try{
			// 全屏布局
			LayoutParams mainLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);				
			// 初始化控件层,自定义大小
			controlLayer = new RelativeLayout(appContext);
			controlLayer.setId(rootId);
			controlLayer.setBackgroundColor(Color.parseColor("#90000000"));						
			// Bar height in dp: 46 for video type 2, otherwise 40; at density 2.0 that is 92 or 80
			// px.
			int h=videoType==2?dpToPx(46):dpToPx(40);	
			RelativeLayout.LayoutParams controlLayerParams = new LayoutParams(LayoutParams.MATCH_PARENT,h);
			if(alignTop)
			{
				// 控件层顶部布局
				controlLayerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);		
			}
			else {
				// 控件层底部布局
				controlLayerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);					
			}
			
			// 关闭按钮
			initCloseButton();
			
			// 重播按钮
			initReplayButton();
			
			// 剩余时间
			initTimeText();
			
			//视频播放完毕
			initFinishText();
			
			// 了解详情
			initDetailText();
			// 进度条
			initLoadingViews();

			
			// The bar's children are built either way, but only this call puts the bar into the
			// layout; when it is skipped, none of its buttons or labels are drawn.
			if(videoType==2||!VideoAdManager.getInstance(appContext).isHideControlBar())
			{
				addView(controlLayer,controlLayerParams);							
			}
			
			// 设定play layer 的大小
			
			setLayoutParams(mainLayoutParam);
		}catch(Exception e){}
			
	}

	/**
	 * 转换像素单位
	 * @param dpValue
	 * @return int
	 */
	private static int dpToPx(float dpValue){
        // applyDimension returns a float and the cast truncates it: 25dp at density 1.5 gives
        // 37.5, so 37 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, appContext.getResources().getDisplayMetrics());
	}
	
	/**
	 * 设置加载进度条
	 * @param progress
	 */
	 protected static void setLoadingProgress(int progress)
	 {
		 try
		 {
			 // The progress image grows 0.8dp per percent: 50 gives dpToPx(40), and 100 gives
			 // dpToPx(80), the full height of the loading image it covers. A negative value leaves
			 // the height unchanged; 150 would give dpToPx(120).
			 if (progressParams != null) {
				 if (progress >= 0) {
					 progressParams.height = dpToPx((float)(progress*0.8));	
				 }
			 }	
			if(loadingText!=null)
			{
				// Only 0 to 99 shows a percentage. Anything from 100 up falls through to
				// the completed text.
				if(progress<100&&progress>=0)
				{
					loadingText.setText("正在加载视频···"+" ["+progress+"%]");											
				}
				else if(progress<0)
				{
					// Any negative value is reported as a load failure.
					loadingText.setText("视频加载失败");
				}
				else {
					loadingText.setText("正在加载视频···"+" ["+"完成"+"]");

				}
				
			}
		 }catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		
	 }
	 

	/**
	 * 了解详情
	 */
	private void initDetailText() {
		// Stays GONE until showDetailButton; it sits right of the close button and shows the arrow
		// bitmap as a 24dp right-hand compound drawable 8dp from the text.
		try

		{
			// 了解详情
			detailText =new TextView(appContext);
			detailText.setId(detailTextId);
			detailText.setText("了解详情");
			detailText.setTextColor(Color.WHITE);

			detailText.setTextSize(16);
			detailText.setGravity(Gravity.CENTER);
			// 右箭头图标
			Bitmap source = BitmapAssets.getDetailArrow();
			BitmapDrawable right = new BitmapDrawable(getResources(),source);
			int size=dpToPx(24);
			// 数据
			right.setBounds(0,0,size, size);
			detailText.setCompoundDrawablePadding(dpToPx(8));
			// setCompoundDrawables draws with the bounds set above, so the arrow would have no
			// size without the setBounds call.
			detailText.setCompoundDrawables(null, null,right, null);
			LayoutParams detailTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			detailTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			detailTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, closeId);
			detailText.setLayoutParams(detailTextLayoutParams);
			
			detailText.setVisibility(View.GONE);
			// 添加到View
			controlLayer.addView(detailText);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 关闭按钮
	 */
	private void initCloseButton() {
		// A 46dp square at the bar's left with 6dp top and 8dp left margins. Both the detail and
		// loading texts are laid out RIGHT_OF closeId, so this id anchors the left side of the
		// bar. A failure is swallowed here, which is why later setters check closeButton for null.
		try
		{
			// 关闭按钮图标
			Bitmap source = BitmapAssets.getCloseIcon();
			// 按钮
			closeButton  = new ImageButton(appContext);
			closeButton.setId(closeId);
			// 图片
			closeButton.setImageBitmap(source);
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton.setScaleType(ScaleType.CENTER_CROP);

			int heightPx = dpToPx(46);
			
			LayoutParams closeButtonLayoutParams = new LayoutParams(heightPx,heightPx);
			closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			closeButtonLayoutParams.topMargin=dpToPx(6);
			closeButtonLayoutParams.leftMargin=dpToPx(8);
			closeButton.setLayoutParams(closeButtonLayoutParams);
			
			controlLayer.addView(closeButton);
		}
		catch(Exception e)
		{
		}

	}
	
	/**
	 * 初始化重播按钮
	 */
	private void initReplayButton() {
	    
		try
		{
			// Anchored to the bar's right edge with a 16dp margin; timeText is laid out LEFT_OF
			// replayId and so follows this view's position.
			replayView =new ReplayView(appContext);
			replayView.setId(replayId);
			replayView.setScaleType(ScaleType.CENTER_CROP);
			int height = dpToPx(24);
			int width = dpToPx(26);
			LayoutParams replayButtonLayoutParams= new LayoutParams(width,height);
			replayButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			replayButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			replayButtonLayoutParams.rightMargin=dpToPx(16);
			replayView.setLayoutParams(replayButtonLayoutParams);
			controlLayer.addView(replayView);
			// INVISIBLE rather than GONE keeps the view's space, so timeText keeps its LEFT_OF
			// position while replay is hidden.
			replayView.setVisibility(View.INVISIBLE);
			replayView.setOnClickListener(new ReplayClickListener(this));
		}
		catch(Exception e)
		{
		}
		
	}

	/**
	 * 初始化剩余时间Text
	 */
	private void initTimeText(){

		try
		{
			// 剩余时间
			timeText =new TextView(appContext);
			timeText.setId(timeTextId);
			timeText.setTextColor(Color.WHITE);
			timeText.setTextSize(16);
			timeText.setGravity(Gravity.RIGHT);
			// A fixed 80dp width with right gravity keeps the text's right edge steady as the
			// number of digits changes.
			LayoutParams timeTextLayoutParams = new LayoutParams(dpToPx(80),LayoutParams.WRAP_CONTENT);
			timeTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			timeTextLayoutParams.rightMargin=dpToPx(16);
			timeTextLayoutParams.addRule(RelativeLayout.LEFT_OF, replayId);
			timeTextLayoutParams.topMargin=dpToPx(4);
			controlLayer.addView(timeText,timeTextLayoutParams);
			timeText.setVisibility(View.INVISIBLE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * 视频播放完毕
	 */
	private void initFinishText(){

		try
		{
			finishText =new TextView(appContext);
			finishText.setId(finishTextId);
			finishText.setTextColor(Color.WHITE);
			finishText.setTextSize(16);
			// RoundRectShape reads the eight values as x/y radius pairs for the four corners, so
			// each corner is rounded by 10 px.
			ShapeDrawable sp=new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
			sp.getPaint().setColor(Color.parseColor("#D82c2c38"));
			int pad=dpToPx(8);
			// When this drawable becomes the background, the TextView takes the drawable's padding
			// as its own, giving the text an 8dp inset.
			sp.setPadding(pad, pad, pad, pad);
			try{
				// setBackground exists only from API 16, hence the SDK_INT > 15 test; older
				// devices, and any exception, fall back to the deprecated setBackgroundDrawable.
				if(android.os.Build.VERSION.SDK_INT>15)
				{
					finishText.setBackground(sp);
				}
				else {
					finishText.setBackgroundDrawable(sp);
				}
			}catch (Exception e)
			{
				finishText.setBackgroundDrawable(sp);
			}
			finishText.setGravity(Gravity.RIGHT);
			RelativeLayout.LayoutParams finishTextLayoutParams =new  RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			finishTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			finishTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			finishTextLayoutParams.rightMargin=dpToPx(8);
			finishTextLayoutParams.topMargin=dpToPx(4);
			addView(finishText,finishTextLayoutParams);
			finishText.setVisibility(View.INVISIBLE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	

	
	/**
	 * 初始化loading控件
	 */
	private void initLoadingViews()
	{
		
		// Has no try of its own, so a failure here propagates to the constructor's catch and stops
		// construction at this point. It also rebinds the static loadingText to this instance.
		loadingText= new TextView(appContext);
		loadingText.setTextColor(Color.parseColor("#757584"));
		loadingText.setTextSize(16);
		loadingText.setText("正在请求视频···");
		RelativeLayout.LayoutParams loadingTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		loadingTextParams.addRule(RelativeLayout.RIGHT_OF,closeId);
		loadingTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		loadingTextParams.leftMargin=dpToPx(8);
		controlLayer.addView(loadingText,loadingTextParams);
		
		
		// 进度条底图
		Bitmap loadingBM = BitmapAssets.getLoadingBackground();
		loadingImage = new ImageView(appContext);
		loadingImage.setId(loadingImageId);
		loadingImage.setImageBitmap(loadingBM);
		loadingImage.setBackgroundColor(Color.TRANSPARENT);
		loadingImage.setScaleType(ScaleType.CENTER_CROP);
		
		// A 200x80dp centred loading image; the progress image below shares its width and centre.
		RelativeLayout.LayoutParams loadingImageParams= new LayoutParams(dpToPx(200),dpToPx(80));	
		loadingImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 添加到layout
		addView(loadingImage,loadingImageParams);
		
		Bitmap progressBM = BitmapAssets.getProgressImage();
		progressImage = new ImageView(appContext);
		progressImage.setImageBitmap(progressBM);
		progressImage.setBackgroundColor(Color.TRANSPARENT);
		progressImage.setScaleType(ScaleType.CENTER_CROP);
		
		// The progress image starts at height 0, so it is hidden until setLoadingProgress raises
		// its height toward 80dp through these statically kept params.
		progressParams = new LayoutParams(dpToPx(200),0);	
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 添加到layout
		addView(progressImage,progressParams);  
		
	}
	
	
	/**
	 * 隐藏控制器
	 */
	public void hideControls() {
        
	    // Hides the bar and both loading images but leaves finishText and the dislike layer as
	    // they are, then makes the root focusable and takes focus; showControls reverses the focus
	    // setting.
	    try
	    {
	    	// 隐藏控制层
		      controlLayer.setVisibility(View.GONE);
		      loadingImage.setVisibility(View.GONE);
		      progressImage.setVisibility(View.GONE);
		      // 获取焦点
		      setFocusable(true);
		      requestFocus();	
	    }
	    catch(Exception e)
	    {
	    	
	    }
	}
	
	public void setCloseButtonHidden(boolean isHidden)
	{
		// Only hiding is handled: passing false leaves the button as it is, so this method never
		// shows a hidden button again.
		if(isHidden)
		{
			 if(closeButton!=null)
			 {
				 closeButton.setVisibility(View.GONE);
			 }
		}
	}
	
	
	/**
	 * 显示控制器
	 */
	public void showControls()
	{
	    // Calls relayout first, then shows the bar and the root and brings the root in front of
	    // its siblings. Loading images hidden by hideControls stay hidden.
	    try
	    {
	    	// 实现布局
	    	relayout();
	    	// 设置控制层可见
			controlLayer.setVisibility(View.VISIBLE);
	        setVisibility(View.VISIBLE);		
			// 不获取焦点
			setFocusable(false);
			bringToFront();
	    }
	    catch(Exception e)
	    {
	    }
	};
	
	/**
	 * 布局
	 */
	protected void  relayout()
	{
		// Hook that showControls calls before making the bar visible; the base version only asks
		// for a new layout pass.
		requestLayout();
	}
	
	/**
	 * 显示详情按钮
	 */
	 public void showDetailButton()
	 {
		 try
			{
			 // Switches from the loading state to the ready state: the loading text and both
			 // images go GONE and the detail text appears. Nothing changes while loadingText is
			 // null.
			 if(loadingText!=null)
			 {
				 loadingText.setVisibility(View.GONE);
				 loadingImage.setVisibility(View.GONE);
				 progressImage.setVisibility(View.GONE);			
				 if(detailText!=null)
				 {
					 detailText.setVisibility(View.VISIBLE);					
				 }	 
			 }
			}
			catch(Exception e)
			{
			}

	 }
	/**
	 * 释放
	 */
	public void release()
	{
		
		 // Each image's drawable callback is cleared before its bitmap and field are dropped.
		 // Children are then removed from the dislike layer, the bar and the root, in that order.
		 // Catching Throwable means a null field ends the remaining steps with no error reported.
		 try
		 {
			// 释放播动图
			 replayView.release();
			 loadingImage.getDrawable().setCallback(null);
			 loadingImage.setImageBitmap(null);
			 loadingImage=null;
			// 释放进度条
			 progressImage.getDrawable().setCallback(null);
			 progressImage.setImageBitmap(null);
			 progressImage=null;
			// 释放关闭按钮
			 closeButton.getDrawable().setCallback(null);
			 closeButton.setImageBitmap(null); 
			 closeButton=null;
			// 释放界面
			 disLikeView.getDrawable().setCallback(null);
			 disLikeView.setImageBitmap(null); 
			 disLikeView=null;
				// 移除不喜欢层所有子控件
			 disLikeLayer.removeAllViews();
				// 移除控件层
			 controlLayer.removeAllViews();
		    // 移除自身层
			 removeAllViews();
		 }catch(Throwable e)
		 {
			 
		 }
	}

	 /**
      * 初始化“不喜欢”布局
      */
     protected void initDisLikeLayer() {
	    
		    // Builds a full-size masked layer holding a centred 158x54dp dislike button, adds it
		    // to the root as GONE, and assigns disLikeLayer and disLikeView. Video type 2 places
		    // it ABOVE the bar (rootId); other types place it BELOW.
		    try
		    {
		    	// 不喜欢布局 
				disLikeLayer = new RelativeLayout(appContext);
		    	disLikeLayer.setVisibility(View.GONE);
		    	disLikeLayer.setId(layerId);
		    	// 按钮大小
		    	int h=dpToPx(54);
				int w=dpToPx(158.0f);
				RelativeLayout.LayoutParams disLikeLayerParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				disLikeLayerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				if(videoType==2)
				{
					disLikeLayerParams.addRule(RelativeLayout.ABOVE,rootId);
				}
				else {
					disLikeLayerParams.addRule(RelativeLayout.BELOW,rootId);

				}
				disLikeLayer.setBackgroundColor(Color.parseColor(maskColor));
				disLikeLayer.setVisibility(View.GONE);
				disLikeLayer.setLayoutParams(disLikeLayerParams);
				// 不喜欢按钮	
				disLikeView= new DisLikeView(appContext);
				int pad=dpToPx(4);
				disLikeView.setPadding(pad, pad, pad, pad);
				disLikeView.setId(disLikeId);
				RelativeLayout.LayoutParams disLikeViewParams = new LayoutParams(w,h);
				disLikeViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				disLikeLayer.addView(disLikeView,disLikeViewParams);
				// 添加
				addView(disLikeLayer);
		    }
		    catch(Throwable e)
		    {
		    	e.printStackTrace();
		    }
	    
     }
     
     /**
      * Returns the detail text, which stays hidden until showDetailButton.
      */
     public TextView getClickTv()
 	{
 		return detailText;
 	}
 	
 	/**
 	 * Null until initDisLikeLayer has run, and again after release.
 	 */
 	public ImageView getDisClkBtn()
 	{
 		return disLikeView;
 	}

     public int getVideoType()
     {
    	 return this.videoType;
     }
     public View getView()
     {
    	 return this;
     }
     
    /**
     * Both overrides only delegate to RelativeLayout, so key and touch handling stay the default.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {      	
			return super.onKeyDown(keyCode, event);
    }
    
    @Override
  	public boolean onTouchEvent(MotionEvent evt) {
  		return super.onTouchEvent(evt); 		
  	}
    /**
     * Any time below 1 hides the label; otherwise the label is shown and reads "5 秒后关闭" for 5.
     */
    public void setFinishTime(int time)
	{
		 try
			{
			if(time<1)
			{
				finishText.setVisibility(View.GONE);
			}
			else {
			 if(finishText.getVisibility()!=View.VISIBLE)
			 {
				 finishText.setVisibility(View.VISIBLE);					
			 }
			 if(finishText!=null)
			 {
				 String text = time +" 秒后关闭";	 
				 finishText.setText(text);
			 }	
			}
			}
			catch(Exception e)
			{
			}

	}
	
	/**
	 * Does nothing when the close button was not built.
	 */
	public void setOnCloseBtnListener(View.OnClickListener listener)
	{
		if(closeButton!=null)
		{
			closeButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * Shows the label on the first call and writes "剩余 12 秒" for 12; the value is printed as
	 * given, so 0 or a negative number appears as it is.
	 */
	public void setTime(int time)
	{
		 try
			{
			 if(timeText.getVisibility()!=View.VISIBLE)
			 {
				 timeText.setVisibility(View.VISIBLE);					
			 }
			 if(timeText!=null)
			 {
				 String timeString="剩余 "+time +" 秒";	 
				 timeText.setText(timeString);
			 }	
			}
			catch(Exception e)
			{
			}

	}

}
