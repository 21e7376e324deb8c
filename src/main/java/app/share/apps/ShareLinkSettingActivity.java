package app.share.apps;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.base.activity.ToolbarBaseActivity;
import e.a.a.a.config.AppConfig;
import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.util2.ValidatorUtil;
import app.util3.ProgressCallback;

/**
 * 링크 공유
 * <p/>
 * 링크를 생성하기 위해 링크 이름과 접근 제한 횟수, 만료일을 설정하는 화면입니다.
 * {@link #createLink(String, String, int, int)} 함수를 통해 링크 생성 후 ShareDialog를 표시할 수 있습니다.
 */
public abstract class ShareLinkSettingActivity extends ToolbarBaseActivity {
    /**
     * 접근 횟수 제한 숫자 라벨 목록
     */
    public static final int[] ACCESS_COUNT_LABELS = new int[]{
            R.string.share_link_access_unlimited,
            R.string.share_link_access_1time,
            R.string.share_link_access_10time,
            R.string.share_link_access_50time,
            R.string.share_link_access_100time,
    };
    /**
     * 접근 횟수 제한 숫자 값 목록
     */
    public static final int[] ACCESS_COUNT_VALUES = new int[]{
            0, 1, 10, 50, 100
    };
    /**
     * AppConfig.isQa일 때 사용하는 접근 횟수 제한 숫자 값 목록
     */
    public static final int[] ACCESS_COUNT_VALUES_ALT = new int[]{
            0, 1, 10, 15, 20
    };
    /**
     * 링크 만료일 숫자 라벨 목록
     */
    public static final int[] EXPIRE_LABELS = new int[]{
            R.string.share_link_expire_1day,
            R.string.share_link_expire_10day,
            R.string.share_link_expire_30day,
            R.string.share_link_expire_60day,
            R.string.share_link_expire_90day,
    };
    /**
     * 링크 만료일 숫자 값 목록
     */
    public static final int[] EXPIRE_DAYS = new int[]{
            1,
            10,
            30,
            60,
            90,
    };
    /**
     * AppConfig.isQa일 때 사용하는 링크 만료일 숫자 값 목록
     */
    public static final int[] EXPIRE_DAYS_ALT = new int[]{
            1,
            2,
            3,
            4,
            5,
    };

    // UI
    public EditText filenameEdit;
    public TextView expireText;
    public TextView accessCountText;
    public View nextButton;
    public View underline;
    public ImageView resetButton;
    public ShareChooser shareDialog;

    // 선택된 값들
    public int accessCount = AppConfig.isQa ? ACCESS_COUNT_VALUES_ALT[0] : ACCESS_COUNT_VALUES[0];
    public int expireDays = AppConfig.isQa ? EXPIRE_DAYS_ALT[2] : EXPIRE_DAYS[2];

    // 링크생성 액션을 위해 사용할 값들
    public String linkName;
    public String fileName;

    // ---- 상속한 activity에서 구현해야 하는 부분 ----

    /**
     * 링크 생성
     *
     * @param linkName      링크 제목
     * @param fileName      링크할 파일 이름
     * @param expireDays    링크 만료일 값
     * @param accessCount   접근 제한 횟수
     */
    public abstract void createLink(String linkName, String fileName, int expireDays,
                                    int accessCount);

    /**
     * 파일명, 링크명 기본값을 반환. 첫번째가 파일명, 두번째가 링크명
     */
    public abstract Pair<String, String> getInitialNames();

    // -------- public methods -------- //

    /**
     * 링크 ShareDialog 표시
     */
    public void showShareDialog(String link) {
        // 앱을 선택하면 액티비티 종료
        shareDialog = new ShareChooser(this, link) {
            @Override
            public void onAppSelected(AppListDialog.AppViewHolder.AppEntry app) {
                super.onAppSelected(app);
                // Finishing is requested here, and onResume calls finish again if the screen comes
                // back before it is gone.
                finishRequested = true;
                finish();
            }
        };
        shareDialog.dialogBuilder.dismissListener = new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                // Only progress 0 from the dismiss callback closes the screen. Other values leave
                // it open.
                if(progress == 0) {
                    finish();
                }
            }
        };
        shareDialog.loadApps();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity. Skipping setup avoids touching
        // views that will not be used.
        if (isFinishing()) return;

        // 액션바 초기화
        TActionBar bar = getTActionBar();
        bar.setTitleText(getString(R.string.share_link_setting));
        bar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        bar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
        bar.setLeftImageButton(R.drawable.appbar_btn_close_black_selector, new CloseClickListener(this));
        bar.clearButtons();
        nextButton = bar.addTextButton(
                R.string.common_next, R.drawable.appbar_right_text_button_text_color_black_selector,
                new NextClickListener(this));
        // 화면 메인 부분 content 세팅
        View view = getLayoutInflater().inflate(R.layout.activity_share_link_setting, null);
        addContentViewDefault(view);
        // Tapping the background moves focus to the root view, taking it off the name field.
        view.setOnClickListener(new RequestFocusClickListener(this, view));
        // 요기부터 객체 획득/초기화 작업...
        TextView filenameGuide = (TextView) findViewById(R.id.tv_activity_share_link_setting_filename_guide);

        underline = findViewById(R.id.underline);
        underline.setActivated(false);
        
        resetButton = (ImageView) findViewById(R.id.iv_reset);
        resetButton.setOnClickListener(new ClearClickListener(this));

        filenameEdit = (EditText) findViewById(R.id.et_edit_text);
        // Link names are capped at 40 characters.
        filenameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        filenameEdit.setOnFocusChangeListener(new FilenameFocusListener(this));
        // Called before the text is set, so the reset button starts hidden.
        updateResetVisibility();
        filenameEdit.addTextChangedListener(new FilenameTextWatcher(this));

        // 이름 받아서 유효하지 않으면 닫아버리기
        Pair<String, String> names = getInitialNames();
        fileName = names.first;
        linkName = names.second;
        // Both initial names are required. Returning early keeps linkName.length() below from
        // running on null.
        if(ValidatorUtil.isBlank(fileName)
                || ValidatorUtil.isBlank(linkName)) {
            finish();
            return;
        }

        // 텍스트 세팅
        String fileNameLine1 = String.format(getString(
                R.string.share_link_input_name_format_and), fileName);
        filenameGuide.setText(fileNameLine1);
        filenameEdit.setText(linkName);
        // Places the cursor after the prefilled link name.
        filenameEdit.setSelection(linkName.length());
        // access - access count
        LinearLayout accessCountListbox = (LinearLayout) findViewById(R.id.ll_access_count_listbox);
        accessCountText = (TextView) findViewById(R.id.tv_access_count);
        // Matches the default accessCount, index 0, whose value is 0.
        accessCountText.setText(R.string.share_link_access_unlimited);
        accessCountListbox.setOnClickListener(new AccessCountClickListener(this));

        // access - expire after
        LinearLayout expireAfterListbox = (LinearLayout) findViewById(R.id.ll_expire_after_listbox);
        expireText = (TextView) expireAfterListbox.findViewById(R.id.tv_link_expire);
        // Must match the default expireDays, index 2.
        expireText.setText(R.string.share_link_expire_30day);
        expireAfterListbox.setOnClickListener(new ExpireClickListener(this));
    }

    @Override
    public void onDestroy() {
        // 액티비티 종료 시 ShareDialog의 대화상자도 정리
        if(shareDialog != null && shareDialog.dialog != null) {
            // The listener is detached first, so dismissing the dialog during teardown does not
            // run it.
            shareDialog.dialog.setOnDismissListener(null); // dismiss 리스너 해제
            Utilities.dismissQuietly(shareDialog.dialog);
        }
        super.onDestroy();
    }

    // finishRequested 체크하여 finish
    public boolean finishRequested = false;
    /**
     * Set by the share dialog when an app is chosen. It is checked each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(finishRequested) finish();
    }

    public final void updateResetVisibility() {
        // The reset button is shown only while the field has focus and is not empty.
        if(CharSequenceUtil.isEmpty(filenameEdit.getText()) || !filenameEdit.hasFocus())
            resetButton.setVisibility(View.GONE);
        else
            resetButton.setVisibility(View.VISIBLE);
    }

    // --- Static method for event handler ---
    public static void refreshResetVisibility(ShareLinkSettingActivity activity) {
        activity.updateResetVisibility();
    }
}
