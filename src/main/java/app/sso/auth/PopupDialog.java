package app.sso.auth;

import com.skt.prod.cloud.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/***********************************************
 * Component Source Information
 * - Name : PopupDialog
 * - Description : Class for representing client popup
 * - Resource required : R.layout.activity_dialog_popup
 * ********************************************/

public class PopupDialog extends Dialog {
	public static Context context;

	public ImageButton closeButton;
	public ImageView iconView;
	public TextView titleView;
	public TextView bodyView;

	public Button leftButton;
	public Button rightButton;
	
	public View.OnClickListener leftClickListener;
	public View.OnClickListener rightClickListener;

	public String popupType;
	public String title;
	public String body;
	public String leftButtonText;
	public String rightButtonText;


	/************************************************
	 * @brief Popup constructor
	 * @param context Application context
	 * @param popupType Determines icon
	 * @param title Title
	 * @param body Body
	 * @param rightButtonText Text of right button
	 * @param rightClickListener Listener to be activated when right button is clicked.
	 ***********************************************/
	public PopupDialog(Context context, String popupType,
                       String title, String body,
                       String rightButtonText, View.OnClickListener rightClickListener) {
		
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		PopupDialog.context = context;
		
		this.popupType = popupType;
		this.title = title;
		this.body = body;
		this.rightButtonText = rightButtonText;
		this.rightClickListener = rightClickListener;
	}

	/************************************************
	 * @brief Popup constructor
	 * @param context Application context
	 * @param popupType Determines icon
	 * @param title Title
	 * @param body Body
	 * @param leftButtonText Text of left button
	 * @param rightButtonText Text of right button
	 * @param leftClickListener Listener to be activated when left button is clicked.
	 * @param rightClickListener Listener to be activated when right button is clicked.
	 ***********************************************/
	public PopupDialog(Context context, String popupType,
                       String title, String body,
                       String leftButtonText, String rightButtonText,
                       View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {

		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		PopupDialog.context = context;
		
		this.popupType = popupType;
		this.title = title;
		this.body = body;
		this.leftButtonText = leftButtonText;
		this.rightButtonText = rightButtonText;
		this.leftClickListener = leftClickListener;
		this.rightClickListener = rightClickListener;
	}

	/************************************************
	 * @brief Popup's onCreate
	 * @param savedInstanceState Parameters passed in from before
	 ***********************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.activity_dialog_popup);

		closeButton = (ImageButton) findViewById(R.id.ssolib_popup_top_close);
		iconView = (ImageView) findViewById(R.id.ssolib_popup_icon);
		titleView = (TextView) findViewById(R.id.ssolib_popup_textview_title);
		bodyView = (TextView) findViewById(R.id.ssolib_popup_textview_body);


		leftButton = (Button)findViewById(R.id.ssolib_popup_btn_left);
		rightButton = (Button)findViewById(R.id.ssolib_popup_btn_right);
		
		/* Popup 아이콘 정보 설정 (공지사항일 때는, 공지 아이콘) */
		if ("type1".equalsIgnoreCase(popupType) || "type2".equalsIgnoreCase(popupType) || "type3".equalsIgnoreCase(popupType)) {
			iconView.setImageResource(R.drawable.ssolib_img_popup_icon_notice);	
		}

		// 타이틀 정보가 없으면, 텍스트 뷰 visibility 'GONE' 처리
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
			titleView.setGravity(Gravity.CENTER);
		}

		// 본문 정보가 없으면, 텍스트 뷰 visibility 'GONE' 처리
		if (body == null) {
			bodyView.setVisibility(View.GONE);
		} else {
			bodyView.setText(body);
			bodyView.setGravity(Gravity.CENTER);
		}

		String msg_left_btn = leftButtonText;
		View.OnClickListener click_left_btn = leftClickListener;
		
		if ((msg_left_btn == null) && (click_left_btn != null)) {
			leftButton.setVisibility(View.GONE);
		}
		else {
			leftButton.setText(msg_left_btn);
			leftButton.setOnClickListener(click_left_btn);
			closeButton.setOnClickListener(click_left_btn);
		}
		
		String msg_right_btn = rightButtonText;
		View.OnClickListener click_right_btn = rightClickListener;
		
		if (msg_right_btn == null) {
			rightButton.setVisibility(View.GONE);
		}
		else {
			rightButton.setText(msg_right_btn);
			rightButton.setOnClickListener(click_right_btn);
			
			if (leftButtonText == null) {
				closeButton.setOnClickListener(click_right_btn);
			}
		}
		
		// 타이틀 정보가 없으면, 텍스트 뷰 visibility 'GONE' 처리
		if (title == null) {
			titleView.setVisibility(View.GONE);
		}
		
		leftButton.setBackgroundResource(R.drawable.ssolib_btn_main_negative);
		leftButton.setTextColor(context.getResources().getColor(android.R.color.black));
		
		rightButton.setBackgroundResource(R.drawable.ssolib_btn_main_positive);
		rightButton.setTextColor(context.getResources().getColor(android.R.color.white));
		
		if (leftButtonText == null) {	// If there's only one choice.
			leftButton.setVisibility(View.GONE);
		} else {						// If there are 2 choices,
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams((int) dpToPx(context, 130), (int) dpToPx(context, 50));
			leftParams.setMargins(0, 0, (int) dpToPx(context, 4), 0);
			
			leftButton.setLayoutParams(leftParams);
			
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams((int) dpToPx(context, 130), (int) dpToPx(context, 50));
			rightParams.setMargins((int) dpToPx(context, 4), 0, 0, 0);
			
			rightButton.setLayoutParams(rightParams);
		}
	}
	
	/************************************************
	 * @brief Method that changes dp to px.
	 *        Converts to the resolution of the screen where the device is used.
	 * @param context Application context
	 * @param dp Value made in dp
	 ***********************************************/
	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				context.getResources().getDisplayMetrics());
	}
}
