/*
 * Builds one row of a settings screen by inflating `view_setting_item` into this `FrameLayout` and
 * filling it from XML attributes. The row has a title, optional subtitles and a description, plus
 * one accessory chosen by `accessoryType`: arrow, radio button, switch, or none with an adjusted
 * subtitle margin. `ViewHolder` caches the inflated child views, and every setter works through
 * it. A divider drawable is painted over the bottom edge after the children are drawn. Switch
 * updates made in code detach `switchListener` while the checked state changes.
 */
package com.skt.prod.cloud.activities.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;

import app.databinding.AppStyleable;
import app.resource.ResourceUtils;
import app.util.CloudUtils;
import app.util2.CharSequenceUtil;
import ui.setting.SettingClickListener;

public class SettingItemView extends FrameLayout
{

	public Drawable						divider;

	public String							titleText;
	public String							subtitleText;
	public String							ellipsizedSubtitleText;
	public int								minWidth;
	public String							descriptionText;
	public int								descriptionTopMargin;
	public int								dividerHeight;

	/**
	 * 0 shows the arrow, 1 the radio button, 2 the switch, and 3 hides the arrow. This field is
	 * read by `init` and `setDescription`, and by the `ViewHolder` constructor when it decides
	 * whether to attach a row click listener.
	 */
	public int								accessoryType = 0;

	public ViewHolder						viewHolder;
	/**
	 * Kept here so that `setSwitchChecked` can reattach it after a silent state change.
	 */
	public CompoundButton.OnCheckedChangeListener			switchListener;

	//////////////////////////////////////////////////////////////////////////////////////

	public static interface SettingItemCallback
	{
	}

	/**
	 * As an inner class, it sees `accessoryType` and calls `setOnClickListener` on the enclosing
	 * item, so it must be created after `init` has read the attributes.
	 */
	public final class ViewHolder
	{


		public View						rootView;

		public View						subtitleRoot;
		public TextView					titleView;
		public TextView					subtitleView;
		public TextView					ellipsizedSubtitleView;
		public TextView					descriptionView;
		
		public ImageView					arrowView;
		public ToggleButton				switchView;
		public RadioButton 				radioView;

		public ViewHolder(View parent)
		{
			rootView = parent.findViewById(R.id.ll_view_setting_item_root);

            parent.findViewById(R.id.v_view_setting_item_new_badge);

			titleView = (TextView) parent.findViewById(R.id.tv_view_setting_item_title);
			descriptionView = (TextView) parent.findViewById(R.id.tv_view_setting_item_description);
			subtitleRoot = parent.findViewById(R.id.ll_subtitle_root);
			subtitleView = (TextView) parent.findViewById(R.id.tv_view_setting_item_subtitle);
			ellipsizedSubtitleView = (TextView) parent.findViewById(R.id.tv_view_setting_item_subtitle_ellipsized);
			arrowView = (ImageView) parent.findViewById(R.id.iv_view_setting_item_arrow);
			switchView = (ToggleButton) parent.findViewById(R.id.s_view_setting_item_switch);
			radioView = (RadioButton) parent.findViewById(R.id.rb_view_setting_item_radio);

			// radio (1) and switch (2) items react to clicks on the whole row
			if (accessoryType == 1 || accessoryType == 2) 
			{
				setOnClickListener(new SettingClickListener(this, SettingItemView.this));
			}
		}

		/**
		 * Sound effects are turned off only for this one click and then restored to their earlier
		 * setting, so the view's own preference is not changed.
		 */
		public final void performClickSilently(View v) 
		{
			boolean soundEffectsEnabled = v.isSoundEffectsEnabled();
			v.setSoundEffectsEnabled(false);
			v.performClick();
			v.setSoundEffectsEnabled(soundEffectsEnabled);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////

	public SettingItemView(Context context)
	{
		super(context);
		init(context, null);
	}

	public SettingItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * With state saving off, the framework does not save or restore these children's state (such
	 * as the switch's checked state), so callers have to set it again in code. Attributes are read
	 * before inflating, because the `ViewHolder` constructor reads `accessoryType`.
	 */
	public final void init(Context context, AttributeSet attrs)
	{
		setSaveEnabled(false);
		setSaveFromParentEnabled(false);

		TypedArray a;
		if (null != attrs)
		{
			a = context.obtainStyledAttributes(attrs, AppStyleable.SettingItemView);
			accessoryType = a.getInt(4, 0);
			minWidth = a.getDimensionPixelSize(5, -1);
			titleText = a.getString(8);
			subtitleText = a.getString(7);
			ellipsizedSubtitleText = a.getString(6);
			descriptionTopMargin = a.getDimensionPixelSize(0, -1);
			descriptionText = a.getString(1);
			divider = a.getDrawable(2);
			dividerHeight = a.getDimensionPixelSize(3, 0);

			a.recycle();
		}

		View content;
		LinearLayout root;

		content = inflate(getContext(), R.layout.view_setting_item, this);
		viewHolder = new ViewHolder(content);
		root = (LinearLayout) findViewById(R.id.ll_view_setting_item);


		// Value changes
		if (minWidth != -1)
		{
			viewHolder.rootView.getLayoutParams().width = minWidth;
		}

		if (null != titleText)
		{
			viewHolder.titleView.setText(titleText);
		}

		// Either subtitle attribute makes the shared subtitle container visible.
		if (null != ellipsizedSubtitleText) {
			viewHolder.subtitleRoot.setVisibility(View.VISIBLE);
			viewHolder.ellipsizedSubtitleView.setText(ellipsizedSubtitleText);
		}

		if (null != subtitleText)
		{
			viewHolder.subtitleRoot.setVisibility(View.VISIBLE);
			viewHolder.subtitleView.setText(subtitleText);
		}

		if (null != descriptionText)
		{
			viewHolder.descriptionView.setText(descriptionText);
			// A missing top-margin attribute (-1) keeps the layout's own margin.
			if (descriptionTopMargin != -1)
			{
				LinearLayout.LayoutParams params;
				params = (LinearLayout.LayoutParams)viewHolder.descriptionView.getLayoutParams();
				params.topMargin = descriptionTopMargin;
			}
			viewHolder.descriptionView.setVisibility(VISIBLE);
		}
		
		switch (accessoryType)
		{
			case 0:
			{
				viewHolder.arrowView.setVisibility(VISIBLE);
				break;
			}

			case 1: 
			{
				viewHolder.radioView.setVisibility(VISIBLE);
				break;
			}

			case 2:
			{
				viewHolder.switchView.setVisibility(VISIBLE);
				break;
			}
			
			// Type 3 only hides the arrow. A 16 dp right margin is put on the subtitle in its
			// place.
			case 3: 
			{
				viewHolder.arrowView.setVisibility(GONE);
				LinearLayout.LayoutParams params;
				params = (LinearLayout.LayoutParams)viewHolder.subtitleView.getLayoutParams();
				params.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_16);
				break;
			}
		}
	}

	/**
	 * The divider is drawn after the children, so it covers the bottom `dividerHeight` pixels. For
	 * example, a height of 56 with `dividerHeight` 1 gives bounds from y 55 to 56 across the full
	 * width.
	 */
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		if (dividerHeight > 0 && divider != null)
		{
			int w;
			int h;

			w = getMeasuredWidth();
			h = getMeasuredHeight();

			divider.setBounds(0, h - dividerHeight, w, h);
			divider.draw(canvas);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	//////////////////////////////////////////////////////////////////////////////////////

	public void setDescription(String description)
	{
		if (CharSequenceUtil.isEmpty(description))
		{
			viewHolder.descriptionView.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.descriptionView.setVisibility(View.VISIBLE);
		}
		viewHolder.descriptionView.setText(description);

		if (accessoryType == 0) 
		{
			viewHolder.arrowView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A resource id of 0 or less removes the divider.
	 */
	public void setDividerResource(int res)
	{
		if (res > 0)
		{
			this.divider = ContextCompat.getDrawable(getContext(), res);
		}
		else
		{
			this.divider = null;
		}
		requestLayout();
	}

	public boolean isSwitchChecked()
	{
		return viewHolder.switchView.isChecked();
	}

	/**
	 * Propagates the enabled state to every cached child, and covers the row with the
	 * `setting_item_view_bg` foreground only while it is disabled.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		viewHolder.rootView.setEnabled(enabled);
		viewHolder.titleView.setEnabled(enabled);
		viewHolder.subtitleView.setEnabled(enabled);
		viewHolder.ellipsizedSubtitleView.setEnabled(enabled);
		viewHolder.descriptionView.setEnabled(enabled);
		viewHolder.arrowView.setEnabled(enabled);
		viewHolder.switchView.setEnabled(enabled);
		viewHolder.radioView.setEnabled(enabled);

		if (enabled)
		{
			this.setForeground(null);
		}
		else
		{
			this.setForeground(getResources().getDrawable(R.drawable.setting_item_view_bg));
		}
	}

	public void setOnSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		this.switchListener = listener;
		this.viewHolder.switchView.setOnCheckedChangeListener(this.switchListener);
	}

	public void setOnSwitchClickable(boolean clickable)
	{
		this.viewHolder.switchView.setClickable(clickable);
	}
	
	public void setRadioChecked(boolean checked)
	{
		this.viewHolder.radioView.setChecked(checked);
	}

	/**
	 * Clears the ellipsized part so that only this text shows in the subtitle row.
	 */
	public void setSubTitleText(String subtitleText)
	{
		viewHolder.subtitleRoot.setVisibility(View.VISIBLE);
		viewHolder.ellipsizedSubtitleView.setText(null);
		viewHolder.subtitleView.setText(subtitleText);
	}
	
	/**
	 * Null hides the subtitle container. The first element goes to the ellipsized view through
	 * `CloudUtils.abbreviate(…, 7)`, and the second, if present, goes to the main subtitle. An
	 * empty array changes nothing, and a non-null array does not change the container's
	 * visibility.
	 */
	public void setSubTitleText(String[] details) 
	{
		if (details == null) 
		{
			viewHolder.subtitleRoot.setVisibility(View.GONE);
			return;
		}
		if (details.length > 0)  
		{
			viewHolder.ellipsizedSubtitleView.setVisibility(View.VISIBLE);
			viewHolder.ellipsizedSubtitleView.setText(CloudUtils.abbreviate(details[0], 7));
			if (details.length > 1) 
			{
				viewHolder.subtitleView.setText(details[1]);
			}
		} 
		
	}
	
	public void setSubTitleText(Spanned subtitleText)
	{
		viewHolder.subtitleRoot.setVisibility(View.VISIBLE);
		viewHolder.ellipsizedSubtitleView.setText(null);
		viewHolder.subtitleView.setText(subtitleText);
	}

	/**
	 * Detaching the listener around `setChecked` keeps a change made in code from reaching
	 * `switchListener`. `setSwitchCheckedProgrammatically` does the same steps.
	 */
	public void setSwitchChecked(boolean checked)
	{
		viewHolder.switchView.setOnCheckedChangeListener(null);
		viewHolder.switchView.setChecked(checked);
		viewHolder.switchView.setOnCheckedChangeListener(switchListener);
	}
	
	public void setSwitchCheckedProgrammatically(boolean checked)
	{
		viewHolder.switchView.setOnCheckedChangeListener(null);
		viewHolder.switchView.setChecked(checked);
		viewHolder.switchView.setOnCheckedChangeListener(switchListener);
	}

	public void setTitleText(String title)
	{
		viewHolder.titleView.setText(title);
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
	}
}
