/*
 * Provides a checkbox whose checked state can be changed in code without notifying its listener.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

public class CloudCheckBox extends AppCompatCheckBox {
	public CloudCheckBox(Context context) {
		super(context);
	}

	public CloudCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A copy of the registered listener, kept so it can be reattached after a silent change.
	 */
	public CompoundButton.OnCheckedChangeListener checkedChangeListener;

	public void setCheckedProgrammatically(final boolean checked) {
		if(checkedChangeListener != null) {
			// The listener is detached through super, so the stored copy survives. setChecked then
			// fires no callback, and the listener is restored afterwards.
			super.setOnCheckedChangeListener(null);
		}
		setChecked(checked);
		if(checkedChangeListener != null) {
			super.setOnCheckedChangeListener(checkedChangeListener);
		}
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		super.setOnCheckedChangeListener(listener);
		this.checkedChangeListener = listener;
	}
}
