/*
 * Keeps at most one OptionBottomSheet for this fragment: each new sheet first dismisses the
 * previous one, and a showing sheet is dismissed when the fragment's view is destroyed.
 */
package app.ui.base.list;

import android.view.View;

import app.ui.dialog.OptionBottomSheet;

public class DialogHostFragment extends BaseFragment {
    public OptionBottomSheet dialog;

    @Override
    public void onDestroyView() {
        dismissDialog();
        super.onDestroyView();
    }

    public final void attachActionTask(OptionBottomSheet.Builder optionBottomSheetBuilder) {
        dismissDialog();
        dialog = optionBottomSheetBuilder.build();
        // Clicks on sheets built here go to onDialogItemSelected with the menu code; sheets from
        // showListDialog use the caller's listener instead.
        dialog.clickListener = new OptionBottomSheet.OptionClickListener() {
            @Override
            public void onItemSelected(View v, int menuCode) {
                DialogHostFragment.this.onDialogItemSelected(menuCode);
            }
        };
        dialog.show();
    }

    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showListDialog(String title, int[] items, OptionBottomSheet.OptionClickListener listener) {
        dismissDialog();
        dialog = OptionBottomSheet.createSimple(getContext(), title, items);
        dialog.clickListener = listener;
        dialog.show();
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onDialogItemSelected(int position) {

    }
}
