/*
 * Draws a single line of text itself and scrolls it leftward when the text is wider than the view.
 * A Handler drives this by reposting message 0 to itself. setText stores and measures the text and
 * schedules the first step after 2000 ms, and attaching restarts that delay. Detaching sets a flag
 * and drops pending messages, which ends the loop.
 */
package org.norveria.survey.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends  TextView{
	private String text;//文本
    float offsetX;//当前偏移的位置
    float textWidth;//文本宽度
    boolean detached;//当前是否分离
    @SuppressLint("HandlerLeak")
	private Handler scrollHandler=new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
				    //只有当文字宽度大于控件区域宽度时，才让其跑马灯效果
					if(textWidth <= getWidth()){
						break;
					}
                    //绘制的起始位置左移，超出范围时，让文本起始位置重新设置为0
					/*
                     *这里加上一个偏移的量，比如100，当文本滚动的距离超过 文本长度加上100是才让其
                     * 重新绘制，否则太紧凑了
                     * */
					if(Math.abs(offsetX) > textWidth+100){
						// Example: with textWidth 300, the offset moves 1 px every 30 ms until it
						// passes -400, which takes 401 steps or about 12 s. It then snaps back to
						// 0 and pauses 2000 ms.
						offsetX = 0;
						invalidate();
						if(!detached){
							sendEmptyMessageDelayed(0,2000);
						}
					}else{
						//否则让其左移，实现动画效果
						//invalidate()会重新调用onDraw()方法
						offsetX -= 1;
						invalidate();
						//30ms后再次移动
						if(!detached){
							sendEmptyMessageDelayed(0,30);
						}
					}
	
				default:
					break;
			}
			super.handleMessage(msg);
		};
		
	};
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/*
	 *设置文本
	 *  
	 */
	public void setText(String text){
		// This String overload does not hand the text to TextView; only onDraw paints it.
		this.text = text;
		textWidth = getPaint().measureText(this.text);
		//如果有记录，则清除掉现在的记录
		if(scrollHandler.hasMessages(0)){
			scrollHandler.removeMessages(0);
		}
		//2000ms后再执行
		scrollHandler.sendEmptyMessageDelayed(0, 2000);
	}
	@Override
	protected void onAttachedToWindow() {
		detached = false;
		// Removing messages before reposting keeps at most one pending step, so repeated attaches
		// do not speed up the scroll.
		if(text != null && text.length() > 0){
		    //重新开始滚动，2000ms延迟执行
			scrollHandler.removeMessages(0);
			scrollHandler.sendEmptyMessageDelayed(0,2000);
		}		
		super.onAttachedToWindow();
	}
	


	
	/*
	 * 脱离窗口时停止滚动
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		detached = true;
		//如果有存储记录，就清除掉
		if(scrollHandler.hasMessages(0)){
			scrollHandler.removeMessages(0);
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The text is drawn at horizontal offset offsetX with a fixed baseline 40 px from the top,
		// over whatever super.onDraw painted.
		if(text != null && text.length() > 0){
			//在（offsetX,这里是40） 绘制文字
			canvas.drawText(text,offsetX,40,getPaint());
		}
	}

}
