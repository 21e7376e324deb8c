/*
 * Composite view for editing a profile. It inflates a round profile image, an edit-image button
 * and a name editor, then styles the editor's text, hint, counter colors, reset icon and underline
 * in the constructor. The accessors expose the image view, the inner EditText, the button's click
 * listener and the hint, so callers never touch the inflated layout directly.
 */
package app.ui.profile.edit;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.view.ClubEditText;
import com.skt.prod.cloud.activities.view.imageview.CircleImageView;

public class ProfileEditView extends LinearLayout {
    public ImageView editImageButton;
    public CircleImageView profileImage;
    public ClubEditText nameEditor;

    public ProfileEditView(Context context) {
        super(context);
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below find them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_common_profile_edit, this);
        profileImage = (CircleImageView) view.findViewById(R.id.iv_profile_image);
        editImageButton = (ImageView) view.findViewById(R.id.iv_edit_profile_image_btn);
        nameEditor = (ClubEditText) view.findViewById(R.id.edit_text);
        nameEditor.getEditText().setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        nameEditor.getEditText().setHintTextColor(ContextCompat.getColor(getContext(), R.color.gray_4));
        nameEditor.setCurrentStatusTextColor(ContextCompat.getColor(getContext(), R.color.black));
        nameEditor.setTotalStatusTextColor(ContextCompat.getColor(getContext(), R.color.black_opacity_60));
        nameEditor.getResetImageView().setImageResource(R.drawable.input_btn_reset_selector);
        nameEditor.getEditTextUnderline().setBackgroundResource(R.drawable.common_edit_text_underline_orange_color_selector);
        // The editor caps names at 20 characters.
        nameEditor.setMaxTextLength(20);
    }

    public CircleImageView getProfileImageView() {
        return profileImage;
    }

    /**
     * Returns the editor's inner EditText rather than the wrapper, so callers get the field styled
     * above.
     */
    public EditText getProfileNameEditText() {
        return nameEditor.getEditText();
    }

    public void setOnEditProfileImageButtonClickListener(OnClickListener listener) {
        editImageButton.setOnClickListener(listener);
    }

    public void setProfileImage(Bitmap bitmap) {
        profileImage.setImageBitmap(bitmap);
    }

    /**
     * resId is a string resource ID that is applied to the inner EditText.
     */
    public void setProfileNameHintText(int resId) {
        nameEditor.getEditText().setHint(resId);
    }
}
