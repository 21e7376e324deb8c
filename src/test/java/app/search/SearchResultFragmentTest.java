package app.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A search that finds nothing on the server shows the "no results" view. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultFragmentTest {

    @Test
    public void searchWithNoHitsShowsTheEmptyView() throws Exception {
        SearchActivity.start(SignIn.asNewUser("search-nothing"));
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, SignIn.started(SearchActivity.class)).setup().get();
        screen.searchEditText.setText("holiday");
        screen.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        View empty = SignIn.await(() -> {
            Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            return page instanceof SearchResultFragment && ((SearchResultFragment) page).emptyView.getVisibility() == View.VISIBLE
                    ? ((SearchResultFragment) page).emptyView : null;
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_empty_desc),
                ((TextView) empty.findViewById(R.id.tv_view_file_empty_title)).getText().toString());
    }
}
