/*
 * Builds a phone-style numeric keypad from an inflated layout: ten digit buttons plus back and OK
 * image buttons, all routed to this view's click handlers. Digit presses append the button's first
 * character to mPassword and report the new string to an OnNumberListener on a later message-loop
 * pass; back clears the whole entry and OK only notifies. On each layout whose bounds change,
 * correctViewSize derives per-cell sizes from the grid shape, size limits and stored padding, and
 * getFingerDistance reads them. mView must be inflated before onFinishInflate runs, since that
 * method adds mView and looks the buttons up inside it; the code-built constructor calls it
 * itself.
 */
package com.gartevia.screenlock.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gartevia.screenlock.R;
import com.gartevia.screenlock.span.CustomTypefaceSpan;

public class PasswordViewIos extends LinearLayout implements View.OnClickListener,View.OnLongClickListener{
	private final static String TAG = "NumberLockView";

	/**
	 * onStart is called once, on the first click or long click after the listener is set, before
	 * the event itself is handled.
	 */
	public interface OnNumberListener{		
		void onNumberButton(String password);
		void onOkButton();		
		void onOkButtonLong();
		void onBackButton();
		void onBackButtonLong();	
		void onStart();
	}
	
	/**
	 * Digits entered so far; setPassword maps null to an empty string, so length() is never called
	 * on null in getFingerDistance or onBackButtonImpl.
	 */
	private String mPassword = "";
	private int mRows = 3;
	private int mCols = 3;
	private int mPaddingLeft = 0;
	private int mPaddingTop = 0;
	private int mPaddingRight = 0;
	private int mPaddingBottom = 0;

	private ImageButton mOkButton;
	private ImageButton mBackButton;

	private Button[] mButtons;

	/**
	 * Size limits in pixels from the maxWidth and maxHeight attributes; 0 means no limit in
	 * correctViewSize.
	 */
	private int mMaxWidth;
	private int mMaxHeight;

	/**
	 * Per-cell size from the last layout whose bounds changed; both stay 0 until then, so
	 * getFingerDistance returns 0 before the first layout.
	 */
	private int mChildWidth;
	private int mChildHeight;

	private int mHorizontalSpacing;
	private int mVerticalSpacing;
	private OnNumberListener mListener;

	/**
	 * Set on the first click or long click once a listener exists, so onStart is not repeated; a
	 * press before setListener leaves it false.
	 */
	private boolean mStarted;
	private int mWidth;
	private int mHeight;
	private final int mOkImageResource = R.drawable.ic_action_accept;
	private final int mBackImageResource = R.drawable.ic_action_cancel;

	/**
	 * Width-to-height ratio limits used by correctViewSize; the attribute constructor defaults
	 * them to 1 or replaces them with the grid's column and row ratio.
	 */
	private float mMaxVScale = 1.2f;
	private float mMaxHScale = 1.2f; 
	private boolean mEnableHapticFeedback = false;
	
	Typeface fontBold;
	Typeface fontLight;
	View mView;
	/**
	 * Keeps the field defaults: a 3 by 3 grid, no size limits, ratio limits of 1.2 and no padding,
	 * since no attributes are read.
	 */
	public PasswordViewIos(Context context){
        super(context);
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
        fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/normal-font.ttf");
    	setOrientation(LinearLayout.VERTICAL);
    	setGravity(Gravity.CENTER);
    	
		LayoutInflater li =
				(LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without being attached. onFinishInflate adds it and wires the
		// buttons; no inflation calls it for a view built in code, so it is called here.
		mView = li.inflate(  R.layout.m_view_lock_number, this, false);
		onFinishInflate();
    }
 
    /**
     * When this view comes from XML, inflation calls onFinishInflate after this constructor, so
     * mView is only inflated here, not added.
     */
    public PasswordViewIos(Context context, AttributeSet attrs ){
        super(context, attrs);
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
        fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/normal-font.ttf");
    	LayoutInflater li =
				(LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mView = li.inflate(  R.layout.m_view_lock_number, this, false);
		
		setOrientation(LinearLayout.VERTICAL);
    	setGravity(Gravity.CENTER);
		
		// attributes are read by their R.styleable.PasswordViewIos_ indices
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PasswordViewIos);
		boolean squareChildren;
		try{
			mHorizontalSpacing = 0;
			mVerticalSpacing = 0;
			mRows = array.getInteger(R.styleable.PasswordViewIos_rows, mRows);
			mCols = array.getInteger(R.styleable.PasswordViewIos_cols, mCols);		
			// Clamped to at least 1 so the divisions by mRows and mCols here and in
			// correctViewSize never divide by zero.
			if(mRows <= 0){
				mRows = 1;
			}
			if(mCols <= 0){
				mCols = 1;
			}
			mMaxWidth = array.getDimensionPixelSize(R.styleable.PasswordViewIos_maxWidth, 0);
			mMaxHeight = array.getDimensionPixelSize(R.styleable.PasswordViewIos_maxHeight, 0);
			mMaxHScale = array.getFloat(R.styleable.PasswordViewIos_maxHScale, 1);
			mMaxVScale = array.getFloat(R.styleable.PasswordViewIos_maxVScale, 1);
			squareChildren = array.getBoolean(R.styleable.PasswordViewIos_squareChildren, true);
		}finally{
			array.recycle();
		}
		
		// XML padding is stored and the real padding zeroed, so the keypad fills the whole view
		// while correctViewSize and getUnpaddedWidth still subtract the stored values.
		mPaddingLeft = getPaddingLeft();
		mPaddingRight = getPaddingRight();
		mPaddingTop = getPaddingTop();
		mPaddingBottom = getPaddingBottom();
		setPadding(0, 0, 0, 0);

		// For square cells the ratio limits follow the grid shape; 4 rows by 3 columns gives
		// mMaxHScale 0.75 and mMaxVScale about 1.33.
		if(squareChildren && mHorizontalSpacing == mVerticalSpacing){
			mMaxHScale = (float)mCols / (mRows);
			mMaxVScale = (float)mRows / (mCols);
		}else if(squareChildren){
			Log.w(TAG, "To get square children, horizontal and vertical spacing should be set to equal!");
		}
	}
	
	/**
	 * Must be set before the first key press for onStart to be delivered; it may be null, and
	 * every callback checks for that.
	 */
	public void setListener( OnNumberListener listener ){
		mListener = listener;
	}
	
	/**
	 * Takes mView's layout params, which exist because it was inflated against this parent, sets
	 * them to fill the view, and only then adds it.
	 */
	protected void onFinishInflate(){
		super.onFinishInflate();

		mView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		mView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		addView(mView);
		
		// Index i holds the button for digit i; each label starts with that digit, which
		// onNumberButtonImpl reads with charAt(0).
		mButtons = new Button[]{
			(Button)mView.findViewById(R.id.numlock_b0),
			(Button)mView.findViewById(R.id.numlock_b1),
			(Button)mView.findViewById(R.id.numlock_b2),
			(Button)mView.findViewById(R.id.numlock_b3),
			(Button)mView.findViewById(R.id.numlock_b4),
			(Button)mView.findViewById(R.id.numlock_b5),
			(Button)mView.findViewById(R.id.numlock_b6),
			(Button)mView.findViewById(R.id.numlock_b7),
			(Button)mView.findViewById(R.id.numlock_b8),
			(Button)mView.findViewById(R.id.numlock_b9)
		};
		
		for(Button b : mButtons){
			// Each label is the digit in the light font, then a newline and letters in the bold
			// font at 0.35 size; span end 5 covers a 5-character label, and 6 covers the
			// 6-character labels of 7 and 9.
			if (b == mButtons[0]){
				b.setLineSpacing(1, 0.8f);
		        // The three spaces give 0 and 1 a second line as long as those of the three-letter
		        // keys.
		        SpannableStringBuilder btnText = new SpannableStringBuilder("0\n   ");
		        btnText.setSpan (new CustomTypefaceSpan("", fontLight), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan (new CustomTypefaceSpan("", fontBold), 1, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan(new RelativeSizeSpan(0.35f), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        b.setText(btnText);
			}
			if (b == mButtons[1]){
				b.setLineSpacing(1, 0.8f);
		        SpannableStringBuilder btnText = new SpannableStringBuilder("1\n   ");
		        btnText.setSpan (new CustomTypefaceSpan("", fontLight), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan (new CustomTypefaceSpan("", fontBold), 1, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan(new RelativeSizeSpan(0.35f), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        b.setText(btnText);
			}
			if (b == mButtons[2]){
				b.setLineSpacing(1, 0.8f);
		        SpannableStringBuilder btnText = new SpannableStringBuilder("2\nABC");
		        btnText.setSpan (new CustomTypefaceSpan("", fontLight), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan (new CustomTypefaceSpan("", fontBold), 1, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan(new RelativeSizeSpan(0.35f), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        b.setText(btnText);
			}
			if (b == mButtons[3]){
				b.setLineSpacing(1, 0.8f);
		        SpannableStringBuilder btnText = new SpannableStringBuilder("3\nDEF");
		        btnText.setSpan (new CustomTypefaceSpan("", fontLight), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan (new CustomTypefaceSpan("", fontBold), 1, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan(new RelativeSizeSpan(0.35f), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        b.setText(btnText);
			}
			if (b == mButtons[4]){
				b.setLineSpacing(1, 0.8f);
		        SpannableStringBuilder btnText = new SpannableStringBuilder("4\nGHI");
		        btnText.setSpan (new CustomTypefaceSpan("", fontLight), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan (new CustomTypefaceSpan("", fontBold), 1, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan(new RelativeSizeSpan(0.35f), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        b.setText(btnText);
			}
			if (b == mButtons[5]){
				b.setLineSpacing(1, 0.8f);
		        SpannableStringBuilder btnText = new SpannableStringBuilder("5\nJKL");
		        btnText.setSpan (new CustomTypefaceSpan("", fontLight), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan (new CustomTypefaceSpan("", fontBold), 1, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan(new RelativeSizeSpan(0.35f), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        b.setText(btnText);
			}
			if (b == mButtons[6]){
				b.setLineSpacing(1, 0.8f);
		        SpannableStringBuilder btnText = new SpannableStringBuilder("6\nMNO");
		        btnText.setSpan (new CustomTypefaceSpan("", fontLight), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan (new CustomTypefaceSpan("", fontBold), 1, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan(new RelativeSizeSpan(0.35f), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        b.setText(btnText);
			}
			if (b == mButtons[7]){
				b.setLineSpacing(1, 0.8f);
		        SpannableStringBuilder btnText = new SpannableStringBuilder("7\nPQRS");
		        btnText.setSpan (new CustomTypefaceSpan("", fontLight), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan (new CustomTypefaceSpan("", fontBold), 1, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan(new RelativeSizeSpan(0.35f), 1, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        b.setText(btnText);
			}
			if (b == mButtons[8]){
				b.setLineSpacing(1, 0.8f);
		        SpannableStringBuilder btnText = new SpannableStringBuilder("8\nTUV");
		        btnText.setSpan (new CustomTypefaceSpan("", fontLight), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan (new CustomTypefaceSpan("", fontBold), 1, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan(new RelativeSizeSpan(0.35f), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        b.setText(btnText);
			}
			if (b == mButtons[9]){
				b.setLineSpacing(1, 0.8f);
		        SpannableStringBuilder btnText = new SpannableStringBuilder("9\nWXYZ");
		        btnText.setSpan (new CustomTypefaceSpan("", fontLight), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan (new CustomTypefaceSpan("", fontBold), 1, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		        btnText.setSpan(new RelativeSizeSpan(0.35f), 1, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        b.setText(btnText);
			}
			// Digit buttons get a click listener only, so long presses on them never reach
			// onLongClick.
			b.setOnClickListener(this);
		}
		// bLeft starts as back and bRight as OK; setSwitchButtons can reverse this mapping.
		mBackButton = (ImageButton)mView.findViewById(R.id.numlock_bLeft);
		mOkButton = (ImageButton)mView.findViewById(R.id.numlock_bRight);
		
		mBackButton.setImageResource( mBackImageResource );
		mBackButton.setOnClickListener(this);
		mBackButton.setOnLongClickListener(this);
		
		mOkButton.setImageResource( mOkImageResource );
		mOkButton.setOnClickListener(this);
		mOkButton.setOnLongClickListener(this);
	}

	/**
	 * Must be called after onFinishInflate, since it reads mButtons and both image buttons.
	 */
	public void setButtonBackgrounds( int backgroundResId ){
		for(Button b : mButtons){
			b.setBackgroundResource(backgroundResId);
		}
		mBackButton.setBackgroundResource(backgroundResId);
		mOkButton.setBackgroundResource(backgroundResId);
	}
	
	@Override
	public void onClick(View v){
		if(!mStarted && mListener != null){
			mListener.onStart();
			mStarted=true;
		}
		// Any view other than OK and back is taken to be a digit button; ids are read from the
		// fields, so after setSwitchButtons a physical button takes the other role.
		if(v.getId() == mOkButton.getId()){
			onOkButtonImpl();
		}else if(v.getId() == mBackButton.getId()){
			onBackButtonImpl();
		}else{
			onNumberButtonImpl(v);
		}
		if(mEnableHapticFeedback){
			// These flags make the feedback play even when the view or system setting has it
			// turned off.
			performHapticFeedback(
							 HapticFeedbackConstants.VIRTUAL_KEY, 
							 HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							 | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING );
		}
	}
	
	/**
	 * Estimates finger travel over the entered digits: mean cell size in pixels (integer-averaged)
	 * over mean dpi, times the digit count. Cells of 300 by 300 at 400 dpi give 0.75 inch per
	 * digit, so 4 digits give 3.0.
	 */
	public float getFingerDistance(){
		float xppi = getResources().getDisplayMetrics().xdpi;
		float yppi = getResources().getDisplayMetrics().ydpi;
		float ppi = (xppi+yppi)/2;
		float inchesPerDot = ((mChildWidth+mChildHeight)/2)/ppi;
		return inchesPerDot*mPassword.length();

	}
	
	/**
	 * Only OK and back have long-click listeners; returning true consumes the press, so no click
	 * follows the long click.
	 */
	@Override
	public boolean onLongClick(View v){
		if(!mStarted && mListener != null){
			mListener.onStart();
			mStarted=true;
		}
		if(v.getId() == mOkButton.getId()){
			onOkButtonLongImpl();
		}else if(v.getId() == mBackButton.getId()){
			onBackButtonLongImpl();
		}		
		if(mEnableHapticFeedback){
			performHapticFeedback( 
								 HapticFeedbackConstants.LONG_PRESS, 
								 HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
								 | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING );
		}
		return true;
	}
	
	/**
	 * Clears before notifying, so the listener sees an empty getPassword().
	 */
	private void onBackButtonLongImpl(){
		clearPassword();
		if(mListener != null){
			mListener.onBackButtonLong();
		}
	}
	
	private void onOkButtonLongImpl(){
		if(mListener != null){
			mListener.onOkButtonLong();
		}
	}
	
	private void onOkButtonImpl(){
		if(mListener != null){
				mListener.onOkButton();
		}
	}
	
	/**
	 * Back clears every digit, not only the last, and the listener is notified even when nothing
	 * was entered.
	 */
	private void onBackButtonImpl(){
		if(mPassword.length() != 0){
			clearPassword();
		}
		if(mListener != null){
			mListener.onBackButton();
		}
	}
	
	/**
	 * The listener gets the captured newPassword through post, so it runs on a later message-loop
	 * pass, after onClick, including its haptic feedback, has returned.
	 */
	private void onNumberButtonImpl(View v){
		Button b = (Button)v;		
		final String newPassword = mPassword+b.getText().toString().charAt(0);
		setPassword( newPassword );
		post( new Runnable(){
			public void run(){
				if(mListener != null){
						mListener.onNumberButton(newPassword);
				}
			}
		});
	}
	
	public String getCurrentNumbers(){
		return mPassword;
	}

	/**
	 * Limits are applied first; then if width over height is at most maxHScale the height is cut
	 * to width times maxVScale, otherwise if height over width is at most maxVScale the width is
	 * cut to height times maxHScale. With a 3 by 3 grid and square cells (both limits 1), 900 by
	 * 1200 gives ratio 0.75 and height 900, so with no padding or spacing the cells are 300 by
	 * 300. mWidth and mHeight are rebuilt from the integer cell sizes, so division remainders drop
	 * out.
	 */
	private void correctViewSize( int width, int height, int maxWidth, int maxHeight, float maxHScale, float maxVScale ){		
		if( maxWidth != 0 ){
			width = Math.min( width, maxWidth);
		}
		if( maxHeight != 0 ){
			height = Math.min( height, maxHeight);
		}		
		
		float hScale = (float)width/height;
		float vScale = (float)height/width;
		if( hScale <= maxHScale ){
			int desiredHeight = (int)(width*maxVScale);
			height = Math.min(height, desiredHeight);
		} else if ( vScale <= maxVScale ){
			int desiredWidth = (int)(height * maxHScale);
			width = Math.min(width, desiredWidth);
		}
		int horizontalSpacing = mHorizontalSpacing * (mCols-1);
		int verticalSpacing = mVerticalSpacing * (mRows-1);
		Log.d("width", ""+width);
		Log.d("mPaddingLeft", ""+mPaddingLeft);
		Log.d("mPaddingRight", ""+mPaddingRight);
		Log.d("horizontalSpacing", ""+horizontalSpacing);
		mChildWidth = (width - mPaddingLeft - mPaddingRight - horizontalSpacing)/mCols;
		mChildHeight = (height - mPaddingTop - mPaddingBottom - verticalSpacing)/mRows;		
		Log.d("H:"+getScreenHeight(), "W: "+getScreenWidth()+": "+getDensity());
		Log.d("mChildWidth", ""+mChildWidth);
		Log.d("mChildHeight", ""+mChildHeight);
		mWidth = mPaddingLeft + mPaddingRight + mChildWidth * mCols + mHorizontalSpacing*(mCols-1);
		mHeight = mPaddingTop + mPaddingBottom + mChildHeight * mRows + mVerticalSpacing*(mRows-1);
		
		Log.d("mWidth", ""+mWidth);
		Log.d("mHeight", ""+mHeight);
		
	}
	
	/**
	 * Sizes are recomputed only when the bounds change, so spacing set later waits for the next
	 * such layout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		if(changed){
			correctViewSize(r - l, b - t, mMaxWidth, mMaxHeight, mMaxHScale, mMaxVScale);
		}
	}
	
	/**
	 * Read only by correctViewSize, so a new value applies at the next layout whose bounds change.
	 */
	public void setHorizontalSpacing( int horizontalSpacing ){
		mHorizontalSpacing = horizontalSpacing;
	}
	
	public void setVerticalSpacing( int verticalSpacing ){
		mVerticalSpacing = verticalSpacing;
	}
	
	/**
	 * null becomes an empty string; the listener is not notified of the change.
	 */
	public void setPassword( String password ){
		mPassword = password==null?"":password;
	}
	
	public void clearPassword(){
		setPassword(null);
	}
	
	public String getPassword(){
		return mPassword;
	}
	
	/**
	 * Uses the stored padding, because the view's own padding is zeroed in the attribute
	 * constructor.
	 */
	public int getUnpaddedWidth(){
		return getWidth() - mPaddingLeft - mPaddingRight;
	}
		
	/**
	 * Does nothing before onFinishInflate has looked the buttons up.
	 */
	public void setOkButtonVisibility( int visibility ){
		if(mOkButton != null){
			mOkButton.setVisibility( visibility );
		}
	}
	
	public void setBackButtonVisibility( int visibility ){
		if(mBackButton != null){
			mBackButton.setVisibility( visibility );
		}
	}
	
	/**
	 * Re-reads both buttons by id so bLeft and bRight take the other roles, then restores each
	 * role's icon and earlier visibility, so a hidden OK stays hidden on its new side. Listeners
	 * need no change, since both buttons already route to this view.
	 */
	public void setSwitchButtons( boolean swap){
		final int okVisibility = mOkButton.getVisibility();
		final int backVisibility = mBackButton.getVisibility();
		if(swap){
			mBackButton = (ImageButton)findViewById(R.id.numlock_bRight);
			mOkButton = (ImageButton)findViewById(R.id.numlock_bLeft);
		}else{
			mBackButton = (ImageButton)findViewById(R.id.numlock_bLeft);
			mOkButton = (ImageButton)findViewById(R.id.numlock_bRight);
		}
		//Set the Asset Image Resources
		mOkButton.setImageResource( mOkImageResource );
		mBackButton.setImageResource( mBackImageResource );
		//Set Visibility
		mOkButton.setVisibility(okVisibility);
		mBackButton.setVisibility(backVisibility);
	}
	
	public boolean isTactileFeedbackEnabled() {
		return mEnableHapticFeedback;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}
	
	private int getScreenWidth(){
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		return displaymetrics.widthPixels;
	}
	
	private int getScreenHeight(){
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		return displaymetrics.heightPixels;
	}
	
	private float getDensity(){
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		return displaymetrics.density;
	}	
}
