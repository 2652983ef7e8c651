/*
 * Wraps the Baidu Frontia social-share API around one shared content object. The constructor
 * registers client IDs for several media types and sets a fixed title and link. Each share method
 * then fills in text and an image and opens the share panel. Every share method reuses that same
 * FrontiaSocialShareContent, so text or an image set by one call stays until a later call
 * overwrites it. The share methods cast the context to Activity, so a Share must be built with an
 * Activity context for them to work, and results come back through SocialShareListener as short
 * toasts.
 */
package org.norveria.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;

import org.norveria.frame.R;

public class Share {

	private FrontiaSocialShare socialShare;
	/**
	 * A single content object reused by all share calls, and initShare sets its title, link and
	 * media type only once.
	 */
	private FrontiaSocialShareContent shareContent;
	private Context context;

	public Share(Context context) {
		this.context = context;
		initShare();
	}

	private void initShare() {
		socialShare = Frontia.getSocialShare();
		shareContent = new FrontiaSocialShareContent();

		socialShare.setContext(context);
		
		//配置新浪微博的clientID  key: FrontiaAuthorization.MediaType.SINAWEIBO.toString().
		socialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_CLIENT_ID");
		
		//配置QQ空间的clientID  key: FrontiaAuthorization.MediaType.QZONE.toString().     
		socialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		
		//配置qq的clientID 和客户端名称
		socialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		socialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "i西科");
		
		//（预先配置）配置微信的appid   key: FrontiaAuthorization.MediaType.WEIXIN.toString().
		socialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
		//配置微信分享的媒体类型、标题和链接
		shareContent.setWXMediaObjectType(5);
		shareContent.setTitle("i西科");
		shareContent.setLinkUrl("http://www.app.example/");
	}

	/**
	 * SocialShareListener 实现了 FrontiaSocialShareListener的接口
	 */
	class SocialShareListener implements FrontiaSocialShareListener    
	{   
	    @Override  
	    public void onSuccess()    
	    {   
	        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	    }   
	    @Override   
	    public void onFailure(int errCode, String errMsg)   
	    {   
	    	Toast.makeText(context, "抱歉,分享失败", Toast.LENGTH_SHORT).show();
	    }   
	    /**
	     * Cancelling the panel shows nothing, and only success and failure produce a toast.
	     */
	    @Override   
	    public void onCancel()   
	    {   
	          
	    }   
	}; 

	/**
	 * 分享默认图片，icon.png
	 */
	public void shareDefault() {
		// Uses the bundled icon drawable as the image, and the cast assumes R.drawable.icon
		// resolves to a BitmapDrawable.
		Bitmap imageBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon)).getBitmap();
		shareContent.setImageData(imageBitmap);
		shareContent.setContent("我正在使用i西科，感觉非常好用，小伙伴们快来试试吧！");
		
		// The window's decor view is the anchor for the share panel, shown with the light theme
		// and a new listener on each call.
		socialShare.show(((Activity) context).getWindow().getDecorView(), shareContent,
				FrontiaSocialShare.FrontiaTheme.LIGHT, new SocialShareListener());
	}
	
	/**
	 * 分享当前Activity的屏幕截图
	 * @param content 分享的文字内容
	 */
	public void shareScreen(String content){
		View screenView = ((Activity) context).getWindow().getDecorView(); 
	    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
	    // Lays out the decor view at the full display size before capture, so the snapshot covers
	    // the whole screen.
	    screenView.layout(0, 0, display.getWidth(), display.getHeight()); 
	    // Enabling the drawing cache first lets getDrawingCache return a rendered snapshot of the
	    // laid-out decor view.
	    screenView.setDrawingCacheEnabled(true);
	    Bitmap imageBitmap = Bitmap.createBitmap(screenView.getDrawingCache()); 
	    shareContent.setImageData(imageBitmap);
		shareContent.setContent(content);  
		socialShare.show(((Activity) context).getWindow().getDecorView(), shareContent,
				FrontiaSocialShare.FrontiaTheme.LIGHT, new SocialShareListener());
	}
	
	/**
	 * 分享内容以及图片
	 * @param content 分享的文字内容
	 * @param imageBitmap 分享的图片
	 */
	public void shareWithImage(String content, Bitmap imageBitmap){
		// The text and image replace whatever a previous share left in shareContent, while the
		// title and link from initShare remain.
		shareContent.setContent(content);  
		shareContent.setImageData(imageBitmap);
		
		socialShare.show(((Activity) context).getWindow().getDecorView(), shareContent,
				FrontiaSocialShare.FrontiaTheme.LIGHT, new SocialShareListener());
	}
}
