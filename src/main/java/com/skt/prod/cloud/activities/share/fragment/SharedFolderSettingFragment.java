/*
 * Shows the settings screen for a shared folder as one RecyclerView built from a SettingAdapter.
 * onCreate must run first: it takes the repository and user API from the application component and
 * creates the adapter. onCreateView then fills the adapter with the name, owner and member labels,
 * the folder row under the name label and the owner row under the owner label. onActivityCreated
 * runs a SharedFolderTask behind a cancelable blocking dialog. The folder row's ExitHolder passes
 * its FileData to an ExitHandler, which starts the leave flow.
 */
package com.skt.prod.cloud.activities.share.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.share.ShareFolderUserData;

import app.api.UserApiProvider;
import app.share.api.ShareResults;
import app.base.activity.BaseActivity;
import app.base.activity.SelectableItem;
import app.ui.base.list.BaseFragment;
import app.di.activities.AppComponent;
import app.share.apps.SectionAdapter;
import app.share.folder.holder.EmptyViewHolder;
import app.share.folder.holder.MemberViewHolder;
import app.share.folder.holder.ShareSettingTextHolder;
import app.share.folder.list.SharedFolderTask;
import app.share.folder.list.TaskCancelListener;
import app.sharefolder.ShareFolder;
import app.recycler.decor.ListDividerDecoration;
import app.util3.TaskRegistry;

public class SharedFolderSettingFragment extends BaseFragment {
   /**
    * onCreateView reads this for the folder row and the owner nickname, so it must be set before
    * the view is created.
    */
   public FileData fileData;
   public SettingAdapter settingAdapter;
   /**
    * ExitTask casts this to ShareFolderManager to call the exit API and update the file database.
    */
   public ShareFolder repository;
   public ShareResults userProvider;
   /**
    * Header objects for the three sections; onCreateView fills their text from string resources.
    */
   public final LabelItem nameItem = new LabelItem();
   public final LabelItem ownerItem = new LabelItem();
   public final LabelItem memberItem = new LabelItem();

   public SharedFolderSettingFragment() {
   }

   /**
    * Does the same as reload: both just call handleBackPress.
    */
   public static void refresh(SharedFolderSettingFragment fragment) {
      fragment.handleBackPress();
   }

   public static void reload(SharedFolderSettingFragment fragment) {
      fragment.handleBackPress();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      RecyclerView recyclerView = new RecyclerView(this.getContext());
      recyclerView.setBackgroundResource(R.color.white);
      // Orientation 1 is vertical, not reversed.
      LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), 1, false);
      recyclerView.setLayoutManager(layoutManager);
      ListDividerDecoration listDividerDecoration = new ListDividerDecoration(R.drawable.list_divider_gray_2, 1, new int[]{0, 1, 2, 3, 4, -1});
      recyclerView.addItemDecoration(listDividerDecoration);
      // settingAdapter is created in onCreate, so that must have run before this point.
      this.nameItem.text = this.getString(R.string.share_folder_name);
      this.ownerItem.text = this.getString(R.string.share_folder_owner_info);
      this.memberItem.text = this.getString(R.string.share_folder_member);
      this.settingAdapter.addSection(this.nameItem);
      this.settingAdapter.addSection(this.ownerItem);
      this.settingAdapter.addSection(this.memberItem);
      SectionAdapter adapter = this.settingAdapter;
      LabelItem folderNameItem = this.nameItem;
      FileData folderData = this.fileData;
      // The folder row is a FileItem (view type 1), so ExitHolder draws it with the exit button.
      FileItem fileItem = new FileItem(folderData);
      adapter.addChild(folderNameItem, fileItem);
      // Only the nickname is set on the owner row, and that is all onBindViewHolder reads for view
      // type 2.
      ShareMemberItemData ownerData = new ShareMemberItemData();
      FileData ownerFolderData = this.fileData;
      ownerData.nickname = ownerFolderData.shareFolderOwnerNickname;
      this.settingAdapter.addChild(this.ownerItem, ownerData);
      recyclerView.setAdapter(this.settingAdapter);
      return recyclerView;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The object returned by getPreferences is used as the AppComponent that provides the
      // storage objects.
      AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
      this.repository = component.storageProvider.get();
      this.userProvider = UserApiProvider.provideUserApi(component.storageModule);
      this.settingAdapter = new SettingAdapter();
   }

   /**
    * Passes the folder id and listener to the host's dismissBlockingDelayed; if the host is not a
    * BaseActivity, nothing happens. dispatchResult does exactly the same.
    */
   public static void notifyResult(SharedFolderSettingFragment fragment, int folderId, BaseActivity.DismissListener listener) {
      FragmentActivity activity = fragment.getActivity();
      if (activity instanceof BaseActivity) {
         BaseActivity baseActivity = (BaseActivity) activity;
         baseActivity.dismissBlockingDelayed(fragment, folderId, listener);
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The task goes to a TaskCancelListener so that cancelling the blocking dialog, shown as
      // cancelable, can cancel it. The task is added to the fragment's task group before execute
      // is called.
      SharedFolderTask task = new SharedFolderTask(this);
      TaskCancelListener cancelListener = new TaskCancelListener(this, task);
      this.showBlockingDialog(true, cancelListener);
      TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
      taskGroup.addTask(task);
      task.execute();
   }

   public static void dispatchResult(SharedFolderSettingFragment fragment, int folderId, BaseActivity.DismissListener listener) {
      FragmentActivity activity = fragment.getActivity();
      if (activity instanceof BaseActivity) {
         BaseActivity baseActivity = (BaseActivity) activity;
         baseActivity.dismissBlockingDelayed(fragment, folderId, listener);
      }
   }

   /**
    * Member row item, view type 2; the no-argument constructor creates an empty entry whose fields
    * are then set directly.
    */
   @SuppressLint({"ParcelCreator"})
   public static class ShareMemberItemData extends ShareFolderUserData implements SectionAdapter.ChildItem {
      public ShareMemberItemData() {
      }

      public ShareMemberItemData(ShareFolderUserData data) {
         super(data);
      }

      @Override
      public int getViewType() {
         return 2;
      }
   }

   /**
    * Folder row item, view type 1, wrapping the folder's FileData.
    */
   public static class FileItem implements SectionAdapter.ChildItem {
      public FileData fileData;

      public FileItem(FileData data) {
         this.fileData = data;
      }

      @Override
      public int getViewType() {
         return 1;
      }
   }

   /**
    * Section label, view type 0; text stays null until assigned.
    */
   public static class LabelItem implements SectionAdapter.HeaderItem {
      public String text;

      public LabelItem() {
      }

      @Override
      public int getViewType() {
         return 0;
      }
   }

   public static class ShareMemberHolder extends MemberViewHolder {
      public ShareMemberItemData member;

      /**
       * Hides the check mark, reinvite, reset and contact views so the row shows only the name.
       */
      public ShareMemberHolder(View itemView) {
         super(itemView);
         this.checkView.setVisibility(View.GONE);
         this.reinviteButton.setVisibility(View.GONE);
         this.resetButton.setVisibility(View.GONE);
         this.contactText.setVisibility(View.GONE);
      }
   }

   public static class ExitHolder extends ShareSettingTextHolder {
      public final ExitHolder.ExitListener listener;

      /**
       * Marker interface with no methods; the click handler below still requires the concrete
       * ExitHandler.
       */
      public interface ExitListener {
      }


      public ExitHolder(View itemView, ExitHolder.ExitListener listener) {
         super(itemView);
         this.listener = listener;
         this.getRightTextButton().setText(R.string.share_folder_exit);
         this.getRightTextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clicks before a row has been bound are ignored.
               if(ExitHolder.this.row == null) {
                  return;
               }

               // Any other ExitListener implementation would throw ClassCastException here; the
               // adapter always passes an ExitHandler.
               ExitHandler handler = (ExitHandler) ExitHolder.this.listener;
               handler.confirmExit(ExitHolder.this.row.data);
            }
         });
         this.getDescriptionGroup().setVisibility(View.GONE);
      }

   }

   public class SettingAdapter extends SectionAdapter<SectionAdapter.HeaderItem, SectionAdapter.ChildItem> {
      // Enclosing fragment, used by the top-level exit listeners and task.
      final SharedFolderSettingFragment fragment = SharedFolderSettingFragment.this;

      public SettingAdapter() {
      }

      // View types: 0 section label, 1 shared folder row with exit button, 2 owner row.
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // Any view type other than 0, 1 or 2 yields a null holder.
         if (viewType != 0) {
            if (viewType != 1) {
               if (viewType != 2) {
                  return null;
               }
               LayoutInflater inflater = LayoutInflater.from(SharedFolderSettingFragment.this.getContext());
               View view = inflater.inflate(MemberViewHolder.getLayoutResId(), parent, false);
               // Member rows use a fixed height from the dimension resource rather than the
               // layout's own.
               view.getLayoutParams().height = SharedFolderSettingFragment.this.getContext().getResources()
                       .getDimensionPixelSize(R.dimen.shared_folder_setting_share_member_item_height);
               return new ShareMemberHolder(view);
            }
            // Each folder holder gets its own ExitHandler tied to this adapter and so to the
            // enclosing fragment.
            return new ExitHolder(LayoutInflater.from(SharedFolderSettingFragment.this.getContext())
                    .inflate(R.layout.view_default_file_list_item, parent, false), new ExitHandler(this));
         }
         return new EmptyViewHolder(LayoutInflater.from(SharedFolderSettingFragment.this.getContext())
                 .inflate(R.layout.common_label_without_right_text, parent, false));
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // SectionAdapter maps the position to a view type, header or child, so getChild and
         // getHeader here take the adapter position directly.
         int viewType = this.getItemViewType(position);
         if(viewType != 0) {
            if(viewType != 1) {
               if(viewType == 2) {
                  // holder1 and holder2 are the same holder; the member is stored on it before the
                  // name is set.
                  ShareMemberHolder holder1 = (ShareMemberHolder) holder;
                  ShareMemberItemData memberData = (ShareMemberItemData)this.getChild(position);
                  holder1.member = memberData;
                  ShareMemberHolder holder2 = (ShareMemberHolder) holder;
                  String name = holder1.member.nickname;
                  holder2.setName(name);
               }
            } else {
               ShareSettingTextHolder rowHolder = (ShareSettingTextHolder) holder;
               // A new SelectableItem wraps the FileData on every bind; the exit click later reads
               // row.data from the holder as the folder to leave.
               SelectableItem<FileData> row = new SelectableItem<FileData>(((FileItem)this.getChild(position)).fileData);
               rowHolder.bindRow(row);
            }
         } else {
            EmptyViewHolder labelHolder = (EmptyViewHolder) holder;
            // The label text comes from the LabelItem at this position and is set on the
            // tv_label_text view.
            String text = ((LabelItem) getHeader(position)).text;
            ((TextView) labelHolder.itemView.findViewById(R.id.tv_label_text)).setText(text);
         }

      }
   }
}
