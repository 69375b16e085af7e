/*
 * Detects the on-screen keyboard from layout size changes: each time this view is resized, it
 * measures how far the window's visible frame stops short of the display bottom and treats a
 * positive gap as a shown keyboard. mShownKeyboard remembers the last reported state, so the
 * registered listeners are called only when that state changes, not on every resize. The context
 * is cast to Activity, so the view works only when it is created with an Activity context.
 */
package kr.ac.valvatro.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SoftKeyboardDectectorView extends View {
	public interface OnHiddenKeyboardListener{
		public void onHiddenSoftKeyboard();
	}
	public interface OnShownKeyboardListener{
		public void onShowSoftKeyboard();
	}

	/**
	 * Last reported keyboard state; it starts false, so a keyboard already open at the first
	 * resize is reported as shown then.
	 */
	private boolean mShownKeyboard;
	private OnShownKeyboardListener mOnShownSoftKeyboard;
	private OnHiddenKeyboardListener onHiddenSoftKeyboard;
	private int diffHeight;
	private Context context;
    
	public SoftKeyboardDectectorView(Context context){
		this(context,null);
		this.context = context;
	}
	public SoftKeyboardDectectorView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	public SoftKeyboardDectectorView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	
	    //현재 activiity, 프레그먼트에서 사용하고 있는 context를 가져온다

	    Activity thisActivity = (Activity)context;

	    //현재 activity의 root view 를 가져온다. 즉, 화면 전체 영역에 대한 view를 가져온다.

	    Rect rect = new Rect();

	    thisActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

	    //현재 디스플레이의 가로 세로 길이를 구한다
	    Rect displayRect = new Rect();

	    thisActivity.getWindowManager().getDefaultDisplay().getRectSize(displayRect);

	    //현재 디스플레이 영역 전체 화면에서 rect.bottom 값을 뺀다
	    this.diffHeight = displayRect.bottom - rect.bottom;

	    Log.i("Main", "TestAPI diffHeight : " + diffHeight);

	    // Example: a display bottom of 1920 and a visible frame bottom of 1200 give 720, which
	    // reports shown once; a later gap of 0 reports hidden once.
	    if (diffHeight > 0 && !mShownKeyboard) {
            mShownKeyboard = true;
			onShownSoftKeyboard();
        }else if (diffHeight <= 0 && mShownKeyboard) {
			mShownKeyboard =false;
			onHiddenSoftKeyboard();
		}
	    super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public boolean getKeyboardState(){
	    return mShownKeyboard;
	}
	/**
	 * Returns the gap from the most recent resize, which is zero or negative whenever the keyboard
	 * was judged hidden.
	 */
	public int getKeyboardHeight(){
		return diffHeight;
	}
	
	public void onHiddenSoftKeyboard(){
		if(onHiddenSoftKeyboard != null)
		onHiddenSoftKeyboard.onHiddenSoftKeyboard();
	}

	public void onShownSoftKeyboard() {
		if (mOnShownSoftKeyboard != null)
			mOnShownSoftKeyboard.onShowSoftKeyboard();
	}
	
	public void setOnShownKeyboard(OnShownKeyboardListener l) {
		mOnShownSoftKeyboard= l;
	}
	
	public void setOnHiddenKeyboard(OnHiddenKeyboardListener l){
		onHiddenSoftKeyboard = l;
	}
}
