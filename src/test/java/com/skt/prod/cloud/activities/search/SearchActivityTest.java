package com.skt.prod.cloud.activities.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.search.SearchAutoCompleteFragment;
import app.search.SearchInitFragment;

import com.skt.prod.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The search screen: what is typed into its box chooses the page below it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static Fragment page(SearchActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    @Test
    public void typingSwitchesBetweenStartAndSuggestionPagesAndOverlongInputIsRefused() {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(page(screen) instanceof SearchInitFragment);

        screen.searchEditText.setText(" 여행 ");
        assertTrue(page(screen) instanceof SearchAutoCompleteFragment);
        assertEquals(View.VISIBLE, screen.clearBtn.getVisibility());

        screen.searchEditText.append("1234567890123456789012345678901");   // past 30 characters
        assertEquals(" 여행 ", screen.searchEditText.getText().toString());
        assertTrue(ShadowToast.showedCustomToast(RuntimeEnvironment.getApplication().getString(R.string.search_input_out_of_length),
                R.id.tv_view_common_toast));

        screen.searchEditText.setText("   ");
        assertTrue(page(screen) instanceof SearchInitFragment);
        assertEquals(View.GONE, screen.clearBtn.getVisibility());
    }
}
