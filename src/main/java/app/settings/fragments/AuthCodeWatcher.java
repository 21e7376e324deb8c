/*
 * Text watcher for the SMS auth code field. It empties the field while the field is disabled and
 * otherwise cuts it to six characters. It enables the confirm button and clears the error text
 * whenever text remains.
 */
package app.settings.fragments;

import android.text.Editable;
import android.text.TextWatcher;

public class AuthCodeWatcher implements TextWatcher {
	public final SmsAuthFragment fragment;

	public AuthCodeWatcher(SmsAuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable s) {
		if (!fragment.authInput.isEnabled()) {
			// The watcher is detached around setText so that its own edit does not re-enter
			// afterTextChanged.
			fragment.authInput.removeTextChangedListener(this);
			fragment.authInput.setText("");
			fragment.authInput.addTextChangedListener(this);
		} else if (s.length() > 6) {
			// Auth codes are at most 6 characters long
			fragment.authInput.removeTextChangedListener(this);
			fragment.authInput.setText(s.subSequence(0, 6));
			// Moves the cursor to the end of the trimmed text; for example, seven typed digits
			// leave six, with the cursor after the sixth.
			fragment.authInput.setSelection(fragment.authInput.getEditableText().length());
			fragment.authInput.addTextChangedListener(this);
		}

		fragment.authInput.setActivated(s.length() > 0);

		// Reads the field again instead of s, so the button state reflects any clearing or
		// trimming done above.
		if (fragment.authInput.getEditableText().length() > 0) {
			fragment.confirmButton.setEnabled(true);
			fragment.clearErrorInfo();
		} else {
			fragment.confirmButton.setEnabled(false);
		}
	}
}
