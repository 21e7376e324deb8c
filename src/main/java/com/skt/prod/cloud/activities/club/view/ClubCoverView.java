/*
 * Builds a club cover header: a cover image behind a ClubEditText for the club name, recoloured in
 * white over a translucent black background. initView inflates the layout and binds coverImageView
 * and clubNameEditText, and every other method reads those fields, so it must run first; each
 * constructor calls it. The name is held to 20 characters in two places: the input filter set in
 * initView and the truncation in setClubNameText. loadCoverImage hands a file path to
 * CoverImageTask, whose doInBackground decodes it and whose onPostExecute puts the bitmap on the
 * cover only when decoding produced one.
 */
package com.skt.prod.cloud.activities.club.view;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.skt.prod.cloud.R;

import e.a.a.b.a.support.ExecutableTask;
import e.a.a.a.c.bitmap.BitmapUtils;

public class ClubCoverView extends FrameLayout {

    public ImageView coverImageView;
    public ClubEditText clubNameEditText;

    public ClubCoverView(Context context) {
        super(context);
        initView();
    }

    public ClubCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClubCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // view initialize
    public final void initView() {
        // background
        setBackgroundResource(R.color.black_opacity_20);

        // layout인플레이션
        LayoutInflater.from(getContext()).inflate(R.layout.view_club_cover, this);

        // The casts require view_club_cover to hold an ImageView with id iv_cover and a
        // ClubEditText with id edit_text; any other view type there throws ClassCastException.
        this.coverImageView = (ImageView) findViewById(R.id.iv_cover);
        this.clubNameEditText = (ClubEditText) findViewById(R.id.edit_text);

        // edit text color modify
        clubNameEditText.getEditText().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        clubNameEditText.getEditText().setHintTextColor(ContextCompat.getColor(getContext(), R.color.white_opacity_50));
        clubNameEditText.setCurrentStatusTextColor(ContextCompat.getColor(getContext(), R.color.white));
        clubNameEditText.setTotalStatusTextColor(ContextCompat.getColor(getContext(), R.color.white_opacity_60));
        clubNameEditText.getResetImageView().setImageResource(R.drawable.input_btn_reset_white_selector);
        clubNameEditText.getEditTextUnderline().setBackgroundResource(R.drawable.common_edit_text_underline_white_color_selector);

        // Sets both the input length filter and the total shown in the counter; setClubNameText
        // truncates to the same 20, so the two numbers must change together.
        clubNameEditText.setMaxTextLength(20);
        clubNameEditText.getEditText().setHint(R.string.club_name_input_desc);
    }

    // club name text get
    public String getClubNameText() {
        // Leading and trailing whitespace is dropped, so a name of only spaces comes back as an
        // empty string.
        return clubNameEditText.getEditText().getText().toString().trim();
    }

    public ImageView getCoverImageView() {
        return coverImageView;
    }

    // club name text set
    public void setClubNameText(String clubName) {
        // Keeps at most the first 20 characters, e.g. a 25-character name keeps characters 0 to 19
        // and a 7-character name is kept whole; a null name throws NullPointerException here.
        String originName = clubName.substring(0, Math.min(clubName.length(), 20));
        clubNameEditText.getEditText().setText(originName);
        // 마지막 위치에 curser가 위치하도록 조정한다.
        clubNameEditText.getEditText().setSelection(originName.length());
        // If the field had focus, the ClubEditText focus listener now hides its counter, reset
        // button and keyboard.
        clubNameEditText.getEditText().clearFocus();
    }

    public void setCoverImageResource(int resId) {
        coverImageView.setImageResource(resId);
    }

    public void setVisibilityOfClubNameEditText(int visibility) {
        clubNameEditText.setVisibility(visibility);
    }

    // default image bitmap load
    public class CoverImageTask extends ExecutableTask<Void, Void, Bitmap> {
        public String imagePath;

        public CoverImageTask(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // A null path skips decoding and returns null, which onPostExecute treats as nothing
            // to show.
            if(imagePath != null) {
                // default image decode
                Bitmap coverBitmap = BitmapUtils.decodeFile(imagePath, null);

                return coverBitmap;
            }
            else {
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // bitmap이 null이 아닐때만 set
            if(result != null) {
                // A null result leaves the cover image already set unchanged.
                coverImageView.setImageBitmap(result);
            }
        }
    }

    // default cover image load
    public void loadCoverImage(String defaultThumbnail) {
        // Each call creates a new task for the given path; a null path leaves the cover as it is.
        new CoverImageTask(defaultThumbnail).executeDefault();
    }

    public void addClubNameTextWatcher(TextWatcher watcher) {
        clubNameEditText.getEditText().addTextChangedListener(watcher);
    }
}
