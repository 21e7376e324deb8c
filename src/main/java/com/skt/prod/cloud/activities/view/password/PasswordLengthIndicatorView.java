/*
 * Shows how many password digits have been typed as a row of dot images, and collects those
 * digits. It listens to a `PasswordKeyInputSource` (wired through `setKeypad`). `onKeyInput` turns
 * digit and delete key codes into changes to `enteredChars` and `cursorIndex`, and `updateDots`
 * marks the dots up to the cursor as selected. The dot views and character buffer exist only after
 * `buildDots` has run, from `refreshLayout` or from `onMeasure` once `requestRelayout` has set the
 * flag. When the last dot is filled, a `PasswordNotifier` for this view is posted to the
 * application handler.
 */
package com.skt.prod.cloud.activities.view.password;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.skt.prod.cloud.application.CloudApplication;

import app.databinding.AppStyleable;
import ui.password.KeyInputListener;
import ui.password.PasswordKeyInputSource;
import ui.password.PasswordNotifier;

public class PasswordLengthIndicatorView extends LinearLayout implements KeyInputListener
{

	/**
	 * This is both the maximum number of digits accepted and the number of dots built.
	 */
	public int							dotCount = 4;

	/**
	 * These hold the size used for the last `buildDots` call; starting at -1 guarantees the first
	 * call builds.
	 */
	public int							cachedWidth = -1;
	public int							cachedHeight = -1;
	public int							dotSize = 10;
	public int							dotMargin;
	public int							dotDrawableId;

	public ImageView[]					dotViews;
	/**
	 * When set, every later `onMeasure` passes its size to `buildDots`. The size cache still stops
	 * repeat rebuilds at an unchanged size.
	 */
	public boolean						needsRelayout;

	public PasswordListener			passwordListener;

	public PasswordLengthIndicatorView(Context context)
	{
		super(context);
		init(context, null);
	}

	public PasswordLengthIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public final void init(Context context, AttributeSet attrs)
	{
		TypedArray a;
		if (null != attrs)
		{
			a = context.obtainStyledAttributes(attrs, AppStyleable.PasswordLengthIndicatorView);
			dotCount = a.getInt(3, 4);
			dotSize = a.getDimensionPixelSize(2, 10);
			dotMargin = a.getDimensionPixelSize(1, 0);
			dotDrawableId = a.getResourceId(0, -1);

			a.recycle();
		}

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void refreshLayout()
	{
		buildDots(getMeasuredWidth(), getMeasuredHeight());
	}

	public void requestRelayout()
	{
		needsRelayout = true;
	}

	/**
	 * Holds the index of the last entered character, or -1 when nothing has been entered. Dots 0
	 * through `cursorIndex` are shown as selected.
	 */
	public int							cursorIndex = -1;
	public char[]						enteredChars;

	public final void updateDots()
	{
		int i;
		for (i = 0; i < dotCount; i++)
		{
			if (i <= this.cursorIndex)
			{
				dotViews[i].setSelected(true);
			}
			else
			{
				dotViews[i].setSelected(false);
			}
		}
	}

	/**
	 * The height is fixed to `dotSize`, and the width is taken from the spec, which is what
	 * `buildDots` receives. `super.onMeasure` runs last, so the final measured size is whatever
	 * `LinearLayout` computes for the dots.
	 */
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		int width;
		int height;

		width = MeasureSpec.getSize(widthMeasureSpec);
		height = this.dotSize;
		setMeasuredDimension(width, height);
		if (this.needsRelayout)
		{
			buildDots(width, height);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	//////////////////////////////////////////////////////////////////////////////////

	public void setKeypad(PasswordKeyInputSource source)
	{
		source.setOnKeyInputListener(this);
	}

	/**
	 * Returns early on an unchanged size. A real rebuild recreates the dots and the buffer and
	 * resets `cursorIndex`, so any digits already typed are discarded. Only dots after the first
	 * get a left margin: 4 dots of 10 px with margin m take 40 + 3m px.
	 */
	public final void buildDots(int width, int height)
	{
		if (this.cachedWidth == width && this.cachedHeight == height)
		{
			return;
		}

		dotViews = new ImageView[dotCount];
		enteredChars = new char[dotCount];
		cursorIndex = -1;
		removeAllViews();

		ImageView item;
		int i;
		LayoutParams layoutParams;

		for (i = 0; i < dotCount; i++)
		{
			item = new ImageView(getContext());
			if (this.dotDrawableId > 0)
			{
				item.setImageResource(this.dotDrawableId);
			}
			layoutParams = new LayoutParams(this.dotSize, this.dotSize);
			if (i > 0)
			{
				layoutParams.leftMargin = this.dotMargin;
			}
			dotViews[i] = item;
			addView(item, layoutParams);
		}

		cachedWidth = width;
		cachedHeight = height;
	}

	/**
	 * Delete steps the cursor back and blanks the freed slot. From `cursorIndex` 2 it moves to 1
	 * and clears `enteredChars[2]`. At -1 the check (-2 ≥ -1) fails, so nothing changes. Key codes
	 * not listed here, including -1, are ignored.
	 */
	@Override
	public void onKeyInput(int keyCode)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DEL:
			{
				if (cursorIndex - 1 >= -1)
				{
					cursorIndex--;
					enteredChars[cursorIndex + 1] = ' ';
					updateDots();
				}
				break;
			}

			case KeyEvent.KEYCODE_0: //7
			{
				appendChar('0');
				break;
			}

			case KeyEvent.KEYCODE_1: //8
			{
				appendChar('1');
				break;
			}

			case KeyEvent.KEYCODE_2: //9
			{
				appendChar('2');
				break;
			}

			case KeyEvent.KEYCODE_3: //10
			{
				appendChar('3');
				break;
			}

			case KeyEvent.KEYCODE_4: //11
			{
				appendChar('4');
				break;
			}

			case KeyEvent.KEYCODE_5: //12
			{
				appendChar('5');
				break;
			}

			case KeyEvent.KEYCODE_6: //13
			{
				appendChar('6');
				break;
			}

			case KeyEvent.KEYCODE_7: //14
			{
				appendChar('7');
				break;
			}

			case KeyEvent.KEYCODE_8: //15
			{
				appendChar('8');
				break;
			}

			case KeyEvent.KEYCODE_9: //16
			{
				appendChar('9');
				break;
			}
		}
	}

	/**
	 * Input is dropped once the buffer is full. With `dotCount` 4, the fourth digit moves the
	 * cursor to 3, which reaches `dotCount` − 1 and posts the notifier after 100 ms. A fifth digit
	 * fails the first check.
	 */
	public final void appendChar(char c)
	{
		if (cursorIndex + 1 > dotCount - 1)
		{
			return;
		}

		cursorIndex++;
		enteredChars[cursorIndex] = c;
		if (cursorIndex >= dotCount - 1)
		{
			CloudApplication.getInstance().getHandler().postDelayed(new PasswordNotifier(PasswordLengthIndicatorView.this), 100);
		}
		updateDots();
	}

	//////////////////////////////////////////////////////////////////////////////////

	public void clearEntered()
	{
		int i;
		cursorIndex = -1;
		for (i = 0; i < dotCount; i++)
		{
			enteredChars[i] = ' ';
		}
		updateDots();
	}

	//////////////////////////////////////////////////////////////////////////////////

	public static interface PasswordListener
	{
		public void onPasswordEntered(String password);
	}

	public void setOnPasswordInputListener(PasswordListener listener)
	{
		this.passwordListener = listener;
	}
}
