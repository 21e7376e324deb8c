/*
 * Draws a 3×4 grid of numeric keypad buttons as image views and reports each tap to a
 * `KeyInputListener` as an Android key code. `init` reads the styled attributes, picks a
 * `KeyDrawableProvider` from the key theme, creates one tagged `ImageView` per grid cell and gives
 * each its image. `onMeasure` and `onLayout` ignore the parent's constraints: they size and place
 * every key from `keySize` and the spacing fields. `onClick` turns a key's tag, its row-major cell
 * index, into a key code. Changing the theme later swaps the provider and reassigns the images.
 */
package com.skt.prod.cloud.activities.view.password;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.skt.prod.cloud.R;

import app.databinding.AppStyleable;
import ui.password.KeyInputListener;
import ui.password.PasswordKeyInputSource;

public class NumberKeypadView extends LinearLayout implements PasswordKeyInputSource, View.OnClickListener
{

    /**
     * Columns first, then rows. The array is static, so every keypad instance shares it: `init`
     * creates columns × rows keys (3 × 4 = 12), `onLayout` wraps after `gridSize[0]` keys, and
     * `onMeasure` sizes from both values. A keypad only gets a matching child count if the array
     * is set before it is constructed.
     */
    public static int[]				gridSize = {3, 4};

	/**
	 * Theme 0 shows visible digit images and theme 1 shows hidden-digit images, as mapped by
	 * `createKeyProvider`.
	 */
	public int							keyTheme = 0;

	public int							keySize;
	public int							horizontalSpacing;
	public int							verticalSpacing;

	public KeyDrawableProvider			keyProvider;

	//////////////////////////////////////////////////////////////////////////////////////////

	public NumberKeypadView(Context context)
	{
		super(context);
		init(context, null);
	}

	public NumberKeypadView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * The attributes must be read before `createKeyProvider` and before the keys are created,
	 * because `updateKeyImages` at the end reads `keyProvider` and the children. Keys are numbered
	 * row by row: the cell at row 2, column 1 gets index 2 × 3 + 1 = 7.
	 */
	public final void init(Context context, AttributeSet attrs)
	{
		TypedArray a;
		if (null != attrs)
		{
			a = context.obtainStyledAttributes(attrs, AppStyleable.NumberKeypadView);
			keyTheme = a.getInt(1, 0);
			horizontalSpacing = a.getDimensionPixelSize(0, 0);
			verticalSpacing = a.getDimensionPixelSize(2, 0);
			keySize = a.getDimensionPixelSize(3, 0);

			a.recycle();
		}

		setOrientation(VERTICAL);

		this.keyProvider = createKeyProvider(this.keyTheme);

		ImageView keyView;

		Context themedContext;
		themedContext = getContext();

		int i;
		int j;
		int keyIndex;
		int xCount;
		int yCount;

		if (gridSize.length >= 2)
		{
			xCount = gridSize[0];
			yCount = gridSize[1];
			keyIndex = 0;
			for (i = 0; i < yCount; i++)
			{
				for (j = 0; j < xCount; j++)
				{
					keyView = new ImageView(themedContext);
					// This index is the value that `onClick` and both drawable providers switch
					// on.
					keyView.setTag(keyIndex);
					keyView.setOnClickListener(this);
					addView(keyView);
					keyIndex++;
				}
			}
		}

		this.updateKeyImages();
	}

	/**
	 * Places the children itself, ignoring the l/t/r/b bounds and starting at (0,0). With
	 * `keySize` 60 and `horizontalSpacing` 10, the keys in a row sit at x = 0, 70 and 140. After
	 * the third key, (2+1) % 3 == 0 resets x and moves y down by 60 + `verticalSpacing`.
	 */
	@Override
	public void onLayout (boolean changed, int l, int t, int r, int b)
	{
		ImageView item;
		int curX = 0;
		int curY = 0;

		int[]	gridSize;
		gridSize = NumberKeypadView.gridSize;

		int i;
		int xCount;

		xCount = gridSize[0];
		int count;
		count = getChildCount();

		for (i = 0; i < count; i++)
		{
			item = (ImageView) getChildAt(i);
			item.layout(curX, curY, curX + item.getMeasuredWidth(), curY + item.getMeasuredHeight());
            curX += item.getMeasuredWidth() + this.horizontalSpacing;
			if ((i + 1) % xCount == 0)
			{
				curX = 0;
				curY += item.getMeasuredHeight() + this.verticalSpacing;
			}
		}
	}

	/**
	 * Each key is forced to exactly `keySize` square, and the view's own size comes only from the
	 * grid. For example, 3 × 60 + 2 × 10 = 200 px wide, whatever size the parent offers.
	 */
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int finalWidth;
		int finalHeight;
		int[]	gridSize;

		gridSize = NumberKeypadView.gridSize;
		final int xCount, yCount;
		xCount = gridSize[0];
		yCount = gridSize[1];

		if (gridSize.length > 1)
		{
			ImageView item;

			int i;
			int count;
			count = getChildCount();
			for (i = 0; i < count; i++)
			{
				item = (ImageView) getChildAt(i);
				item.measure(	MeasureSpec.makeMeasureSpec(this.keySize, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(this.keySize, MeasureSpec.EXACTLY));
			}

			finalWidth = xCount * this.keySize + (xCount - 1) * this.horizontalSpacing;
			finalHeight = yCount * this.keySize + (yCount - 1) * this.verticalSpacing;
			setMeasuredDimension(finalWidth, finalHeight);
		}
	}

	/**
	 * Returning on an unchanged theme skips rebuilding the provider and reloading every image.
	 */
	public void setKeyTheme(int theme)
	{
		if (this.keyTheme == theme)
		{
			return;
		}

		this.keyTheme = theme;
		this.keyProvider = createKeyProvider(theme);
		updateKeyImages();
	}

	/**
	 * Asks the provider for each child's image by child position. Values of 0 or less leave that
	 * key's current image untouched. Neither provider maps index 9 (bottom-left cell), so that key
	 * shows no image.
	 */
	public final void updateKeyImages()
	{
		ImageView item;
		int resource;

		int i;
		int count;
		count = getChildCount();
		for (i = 0; i < count; i++)
		{
			item = (ImageView) getChildAt(i);
			resource = this.keyProvider.getKeyDrawable(i);
			if (resource > 0)
			{
				item.setImageResource(resource);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////

	public final KeyDrawableProvider createKeyProvider(int theme)
	{
		if (theme == 0)
		{
			return new VisibleKeyDrawables();
		}
		else if (theme == 1)
		{
			return new HiddenKeyDrawables();
		}
		return null;
	}

	/**
	 * Maps a key's cell index to a drawable resource id; -1 means the cell has no image.
	 */
	public static interface KeyDrawableProvider
	{
		public int getKeyDrawable(int index);
	}

	/**
	 * Indices 0–8 give digits 1–9, index 10 gives 0 and index 11 gives the backspace image.
	 */
	public static class VisibleKeyDrawables implements KeyDrawableProvider
	{
		@Override
		public int getKeyDrawable(int index)
		{
			int drawable = -1;
			switch (index)
			{
				case 0:
					drawable = R.drawable.keypad_btn_num_1_selector;
					break;

				case 1:
					drawable = R.drawable.keypad_btn_num_2_selector;
					break;

				case 2:
					drawable = R.drawable.keypad_btn_num_3_selector;
					break;

				case 3:
					drawable = R.drawable.keypad_btn_num_4_selector;
					break;

				case 4:
					drawable = R.drawable.keypad_btn_num_5_selector;
					break;

				case 5:
					drawable = R.drawable.keypad_btn_num_6_selector;
					break;

				case 6:
					drawable = R.drawable.keypad_btn_num_7_selector;
					break;

				case 7:
					drawable = R.drawable.keypad_btn_num_8_selector;
					break;

				case 8:
					drawable = R.drawable.keypad_btn_num_9_selector;
					break;

				case 10:
					drawable = R.drawable.keypad_btn_num_0_selector;
					break;

				case 11:
					drawable = R.drawable.keypad_btn_backspace_black_selector;
					break;

				default:
					break;
			}
			return drawable;
		}
	}

	/**
	 * Uses the same index layout as `VisibleKeyDrawables`, but with hidden-digit images and a
	 * different backspace drawable.
	 */
	public static class HiddenKeyDrawables implements KeyDrawableProvider
	{
		@Override
		public int getKeyDrawable(int index)
		{
			int drawable = -1;
			switch (index)
			{
				case 0:
					drawable = R.drawable.keypad_btn_num_hidden_1_selector;
					break;

				case 1:
					drawable = R.drawable.keypad_btn_num_hidden_2_selector;
					break;

				case 2:
					drawable = R.drawable.keypad_btn_num_hidden_3_selector;
					break;

				case 3:
					drawable = R.drawable.keypad_btn_num_hidden_4_selector;
					break;

				case 4:
					drawable = R.drawable.keypad_btn_num_hidden_5_selector;
					break;

				case 5:
					drawable = R.drawable.keypad_btn_num_hidden_6_selector;
					break;

				case 6:
					drawable = R.drawable.keypad_btn_num_hidden_7_selector;
					break;

				case 7:
					drawable = R.drawable.keypad_btn_num_hidden_8_selector;
					break;

				case 8:
					drawable = R.drawable.keypad_btn_num_hidden_9_selector;
					break;

				case 10:
					drawable = R.drawable.keypad_btn_num_hidden_0_selector;
					break;

				case 11:
					drawable = R.drawable.keypad_btn_backspace_selector;
					break;

				default:
					break;
			}
			return drawable;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	public KeyInputListener			keyInputListener;

	@Override
	public void setOnKeyInputListener(KeyInputListener listener)
	{
		this.keyInputListener = listener;
	}

	/**
	 * Uses the same index-to-key mapping as the drawable providers. For example, tag 10 sends
	 * `KEYCODE_0` and tag 11 sends `KEYCODE_DEL`. Index 9, or any other unmapped index, leaves
	 * `keyCode` at -1, and that value is still passed to the listener. Taps are ignored entirely
	 * while there is no tag or no provider.
	 */
	@Override
	public void onClick(View view)
	{
		Object tag;
		tag = view.getTag();
		if (tag == null || keyProvider == null)
		{
			return;
		}

		int index;
		index = ((Integer) tag).intValue();

        int keyCode = -1;
        switch (index) {
            case 0:
                keyCode = KeyEvent.KEYCODE_1;
                break;

            case 1:
                keyCode = KeyEvent.KEYCODE_2;
                break;

            case 2:
                keyCode = KeyEvent.KEYCODE_3;
                break;

            case 3:
                keyCode = KeyEvent.KEYCODE_4;
                break;

            case 4:
                keyCode = KeyEvent.KEYCODE_5;
                break;

            case 5:
                keyCode = KeyEvent.KEYCODE_6;
                break;

            case 6:
                keyCode = KeyEvent.KEYCODE_7;
                break;

            case 7:
                keyCode = KeyEvent.KEYCODE_8;
                break;

            case 8:
                keyCode = KeyEvent.KEYCODE_9;
                break;

            case 10:
            	keyCode = KeyEvent.KEYCODE_0;
            	break;

            case 11:
            	keyCode = KeyEvent.KEYCODE_DEL;
            	break;

            default:
                break;
        }
		if (null != keyInputListener)
		{
			keyInputListener.onKeyInput(keyCode);
		}
	}
}
