/*
 * Document auto-save settings screen: it reads the enabled flag and start type from preferences,
 * and shows or hides the detail section to match. It lets the user pick a start point through a
 * dialog factory. It lets the user pick folders through a multi-choice dialog, which is built
 * after a background task loads the folder list. Each change is written to preferences first, then
 * refreshSwitchState redraws the switch and detail section from the stored value, and the
 * auto-upload manager is asked to handle the document type. Dependencies are set in onCreate and
 * views in onCreateView, and both must exist before any listener or refreshSwitchState runs.
 */
package app.autosave.dialog;

import app.common.CollectionUtil;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.settings.base.BaseSettingFragment;
import app.di.activities.AppComponent;
import app.content.model.DocumentDirectoryData;
import app.content.model.MediaType;
import app.ui.dialog.ContextMenuDialog;
import app.util.Utilities;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.cloud.dao.DocumentDao;
import app.widget.FolderEvents;
import app.upload.AutoUploadManager;
import e.a.a.a.config.StoragePaths;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Document file auto-save fragment
 */
public class DocumentAutoSaveFragment extends BaseSettingFragment {

    public CancelableTask<Void, Void, Pair<Integer, Integer>> countTask = null;

    /**
     * Set in onCreate from the app component's preferences provider; every read and write casts it
     * to CloudPreferenceManager, and the folder dialog's confirm button passes it to
     * DocumentFolderSelector.apply.
     */
    public FolderEvents preferences;
    /**
     * Supplies the document folder list, which showFolderPicker reads in doInBackground, off the
     * main thread.
     */
    public DocumentDao documentSource;
    /**
     * Builds the start-point dialog; its selection callback goes to onStartPointSelected.
     */
    public AutoSaveDialogFactory startPointSelector;

    // Removes the storage root folder and everything below it from the list
    public final ArrayList<DocumentDirectoryData> removeExcludedItems(ArrayList<DocumentDirectoryData> list) {
        // The index only moves forward when nothing is removed, because remove shifts the later
        // items left; for [root, root/a, other] the index stays 0 while the first two go, then
        // moves past "other".
        for (int idx = 0; idx < list.size(); ) {
            String path = list.get(idx).path;
            // The match covers two cases: the path equals the root (case-insensitive, null-safe),
            // or it starts with the root plus a separator. With a root of "/r", "/R/a" is dropped
            // but a sibling "/r2" is kept.
            if (ValidatorUtil.equalsIgnoreCaseNullSafe(path, StoragePaths.rootDir) ||
                Utilities.startsWithIgnoreCase(path, StoragePaths.rootDir + File.separator)) {
                list.remove(idx);
            } else {
                ++idx;
            }
        }

        // The same list passed in is mutated and returned; no copy is made.
        return list;
    }

    /**
     * The four view fields below are bound in onCreateView; detailLayout is visible only while
     * auto-save is enabled.
     */
    public SettingItemView autoSaveSwitch;
    public SettingItemView startPointItem;
    public SettingItemView targetFolderItem;
    public View detailLayout;

    /**
     * Asks the auto-upload manager singleton to process the document media type; it is called
     * after each preference change so uploads follow the new settings.
     */
    public final void updateUploadTargets() {
    	AutoUploadManager.AutoUploadHolder.instance.uploadTypes(MediaType.DOCUMENT);
    }

    public final void showFolderPicker() {
        // The group is keyed by this fragment; the loading task is added to it here, and the
        // folder dialog is added later.
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, Pair<HashSet<String>, ArrayList<DocumentDirectoryData>>> prepareTask = new CancelableTask<Void, Void, Pair<HashSet<String>, ArrayList<DocumentDirectoryData>>>() {
            @Override
            public Pair<HashSet<String>, ArrayList<DocumentDirectoryData>> doInBackground(Void... params) {
                // Folders under the storage root are stripped before the list is used, so neither
                // the dialog nor the saved selection ever contains them.
                ArrayList<DocumentDirectoryData> allFolders = removeExcludedItems(documentSource.getFolders());
                // The pair's first value is the set of paths selected at load time, and its second
                // is the folder list. The dialog changes the list's selected flags in place while
                // the set keeps the original selection, and both are handed to
                // DocumentFolderSelector.apply on confirm.
                Pair<HashSet<String>, ArrayList<DocumentDirectoryData>> items =
                    new Pair<HashSet<String>, ArrayList<DocumentDirectoryData>>(new HashSet<String>(), allFolders);
                for (DocumentDirectoryData folder : items.second) {
                    if (folder.selected) {
                        items.first.add(folder.path);
                    }
                }
                return items;
            }

            @Override
            public void onPostExecute(final Pair<HashSet<String>, ArrayList<DocumentDirectoryData>> result) {
                unregisterFromActivity();
                super.onPostExecute(result);
                final ContextMenuDialog.Builder builder = new ContextMenuDialog.Builder(DocumentAutoSaveFragment.this.getActivity(), 1);
                builder.setTitle(DocumentAutoSaveFragment.this.getString(R.string.common_save_target_folder_and));
                builder.multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
                    // Row 0 is the "all" row added first below, so each folder row sits one index
                    // above its list position.
                    private int allChoiceIdx = 0;

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Toggling "all" checks or clears every row, and unchecking any folder
                        // clears "all". When the checked count reaches the number of folder rows,
                        // "all" is checked.
                        if (which == allChoiceIdx) {
                            builder.checkAllItems(isChecked);
                            for (DocumentDirectoryData folder : result.second) {
                                folder.selected = isChecked;
                            }
                        } else {
                            // Row indexes map back to the list by subtracting one: row 3 updates
                            // result.second at index 2.
                            result.second.get(which - 1).selected = isChecked;
                            if (!isChecked) {
                                builder.setItemChecked(allChoiceIdx, false);
                            } else if (builder.getCheckedItemCount() >= result.second.size()) {
                                builder.setItemChecked(allChoiceIdx, true);
                            }
                        }
                    }
                };
                // Only this button commits the changes: it applies the selection to preferences,
                // then redraws the switch and refreshes upload targets. Dismissing the dialog any
                // other way only leaves the flags changed in this throwaway list.
                builder.setNegativeButton(DocumentAutoSaveFragment.this.getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DocumentFolderSelector.apply(result.first, result.second, DocumentAutoSaveFragment.this.preferences);
                        refreshSwitchState();
                        updateUploadTargets();
                    }
                });
                // The "all" row starts checked only when every folder is selected; an empty list
                // gives 0 == 0, so it starts checked with no folder rows.
                builder.addItem(DocumentAutoSaveFragment.this.getString(R.string.common_all), false, result.second.size() == countChecked(result.second));
                for (DocumentDirectoryData folder : result.second) {
                    // Folder rows show only the last path segment and follow list order, which
                    // keeps the which - 1 mapping valid.
                    builder.addItem(Utilities.getFileName(folder.path), false, folder.selected);
                }
                CancelableDialog dialog = builder.create();
                // The dialog joins the fragment's task group before it is shown.
                TaskRegistry.getOrCreateGroup(DocumentAutoSaveFragment.this).addTask(dialog);
                dialog.showDialog();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // A blocking dialog covers the background load; cancelling it cancels the task
                // with the interrupt flag set.
                showBlockingDialog(true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        };
        prepareTask.stopAndReturn();
        taskGroup.addTask(prepareTask);
    }

    /**
     * Counts items whose selected flag is set; an empty list gives 0.
     */
    public final int countChecked(ArrayList<DocumentDirectoryData> list) {
        int checkedCount = 0;
        for (DocumentDirectoryData item : list) {
            if (item.selected) {
                ++checkedCount;
            }
        }
        return checkedCount;
    }

    /**
     * Redraws from the stored flag, not from the switch, so the switch, divider and detail
     * visibility always match what was last saved.
     */
    public final void refreshSwitchState() {
        boolean enabled = ((CloudPreferenceManager) preferences).isDocumentAutoSaveEnabled();
        autoSaveSwitch.setSwitchChecked(enabled);
        autoSaveSwitch.setDividerResource(R.drawable.list_divider_gray_2);
        detailLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application's getPreferences() result is cast to AppComponent, and all three
        // dependencies come from it.
        AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        documentSource = CollectionUtil.provideDocumentDao(component.storage);
        preferences = component.preferencesProvider.get();
        startPointSelector = CollectionUtil.createDialogFactory(component.autoSaveDialogFactory);
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_document_auto_save, container, false);

        detailLayout = view.findViewById(R.id.ll_fragment_setting_document_auto_save_detail);

        autoSaveSwitch = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_document_auto_save);
        autoSaveSwitch.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Events arriving after the view is destroyed are dropped, because
                // refreshSwitchState would work on views that are no longer shown.
                if (viewDestroyed) {
                    return;
                }

                ((CloudPreferenceManager) preferences).setDocumentAutoSave(isChecked);
                // After the flag is stored, the UI is redrawn from storage and uploads are told to
                // re-check documents.
                refreshSwitchState();
                updateUploadTargets();
            }
        });

        startPointItem = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_document_auto_save_start_point);
        startPointItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewDestroyed) {
                    return;
                }

                // The stored start type is passed so the dialog can show the current choice; the
                // lambda forwards the user's pick to onStartPointSelected.
                int startType = ((CloudPreferenceManager) preferences).getDocumentAutoSaveStartType();
                TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(DocumentAutoSaveFragment.this);
                CancelableDialog dialog = startPointSelector.createSaveTargetDialog(startType, getContext(), selected -> onStartPointSelected(selected));
                taskGroup.addTask(dialog);
                dialog.showDialog();
            }
        });

        targetFolderItem = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_image_video_auto_save_select_target_folder);
        targetFolderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewDestroyed) {
                    return;
                }

                showFolderPicker();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first sync runs here, after onCreateView has bound the switch and detail layout.
        refreshSwitchState();
    }

    /**
     * Callback in Kotlin's Unit-returning style; the Integer is unboxed, so a null argument would
     * throw NullPointerException. It stores the start type, redraws, and makes the same upload
     * call as updateUploadTargets.
     */
    public Unit onStartPointSelected(Integer startPoint) {
        int intValue = startPoint;
        ((CloudPreferenceManager) preferences).setDocumentAutoSaveStartType(intValue);
        refreshSwitchState();
        AutoUploadManager.AutoUploadHolder.instance.uploadTypes(MediaType.DOCUMENT);
        return Unit.INSTANCE;
    }

    @Override
    public String getStatName() {
        return "setting.autoupload.document";
    }

    /** What the folder picker's listeners (FolderChoiceListener, FolderSelectClickListener) act on. */
    public static class FolderPickOwner {
        public final DocumentAutoSaveFragment fragment;

        public FolderPickOwner(DocumentAutoSaveFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** The number of selected folders in the list, for the folder picker's listeners. */
    public static int countCheckedFor(DocumentAutoSaveFragment fragment, ArrayList<DocumentDirectoryData> folders) {
        return fragment.countChecked(folders);
    }
}
