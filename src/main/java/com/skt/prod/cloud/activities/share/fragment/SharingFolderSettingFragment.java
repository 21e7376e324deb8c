/*
 * Drives a screen listing one shared folder, its members and its pending invitations, and lets the
 * user unshare the folder, change member or invitation write access, remove members, cancel
 * invitations, re-invite, and open the invite screen. A ShareAdapter holds fixed sections: a
 * folder label with the folder row, a member-count label, and an invite-button header whose
 * children are the members. An invitation section is added last only when tickets exist.
 * FolderSettingLoadTask loads the lists, which reach applyShareLists through updateShareLists.
 * Each row action starts a ResultTask registered in the fragment's TaskRegistry group, shows a
 * cancellable blocking dialog while it runs, then edits the adapter, recomputes divider gaps and
 * redraws.
 */
package com.skt.prod.cloud.activities.share.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.ShareFolderInviteActivity;
import com.skt.prod.cloud.activities.share.ShareFolderSettingActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.share.BaseContactData;
import com.skt.prod.cloud.model.share.ShareFolderSendFolderTicketData;
import com.skt.prod.cloud.model.share.ShareFolderUserData;
import com.skt.prod.lib.stat.StatManager;

import app.api.UserApiProvider;
import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.base.activity.SelectableItem;
import app.cloud.dao.FileDao;
import app.di.activities.AppComponent;
import app.net.task.ApiResult;
import app.permission2.PermissionManager;
import app.recycler.decor.ListDividerDecoration;
import app.share.api.ShareFolderApi;
import app.share.api.ShareFolderApiImpl;
import app.share.apps.SectionAdapter;
import app.share.folder.holder.EmptyViewHolder;
import app.share.folder.holder.ShareSettingTextHolder;
import app.share.folder.list.FolderSettingLoadTask;
import app.sharefolder.ShareFolderManager;
import app.sharefolder.ShareFolderManager;
import app.toast.CloudToast;
import app.ui.base.list.BaseFragment;
import app.ui.dialog.CloudDialog;
import app.util.ResultTask;
import app.util2.CharSequenceUtil;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.widget.FolderEvents;

import support.collection.ItemIndex;
import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 폴더공유설정
 */
public class SharingFolderSettingFragment extends BaseFragment {
	/**
	 * 섹션 라벨 헤더
	 */
	public static class LabelItemData implements SectionAdapter.HeaderItem {
		/**
		 * Text drawn by the label row; callers must set it and reformat it when counts change.
		 */
		public String label;

		/**
		 * View type 0 selects the label layout and EmptyViewHolder in ShareAdapter.
		 */
		@Override
		public int getViewType() {
			return 0;
		}
	}

	/**
	 * 공유된 폴더 항목
	 */
	public static class FileItemData implements SectionAdapter.ChildItem {
		/**
		 * The folder shown in the top section; the release button reads it back through the bound
		 * row.
		 */
		public FileData file;

		/**
		 * View type 4 selects the file row with the release button.
		 */
		@Override
		public int getViewType() {
			return 4;
		}

		public FileItemData(FileData file) {
			this.file = file;
		}
	}

	/**
	 * A member row: it copies the server user data and adds view type 5, so it can be a child in
	 * the adapter and also be returned as BaseContactData by getMemberList.
	 */
	@SuppressLint("ParcelCreator")
	public static class ShareMemberItemData extends ShareFolderUserData implements SectionAdapter.ChildItem {
		public ShareMemberItemData(ShareFolderUserData o) {
			super(o);
		}

		@Override
		public int getViewType() {
			return 5;
		}
	}

	/**
	 * An invitation row: it copies the ticket data and adds view type 6, so getTicketList can
	 * return it as BaseContactData.
	 */
	@SuppressLint("ParcelCreator")
	public static class ShareTicketItemData extends ShareFolderSendFolderTicketData implements SectionAdapter.ChildItem {
		public ShareTicketItemData(ShareFolderSendFolderTicketData o) {
			super(o);
		}

		@Override
		public int getViewType() {
			return 6;
		}
	}

	/**
	 * 폴더공유설정 어댑터
	 */
	public class ShareAdapter extends SectionAdapter<SectionAdapter.HeaderItem, SectionAdapter.ChildItem> {
		/**
		 * Same FileData the fragment holds; member and ticket tasks read its folderId through
		 * their handler's adapter.
		 */
		public final FileData file;

		public ShareAdapter(FileData file) {
			this.file = file;
		}

		/**
		 * Scans sections in map order and removes the first match only, using
		 * ArrayList.remove(Object), so a single equal entry goes away. removeEmptySection runs
		 * even when nothing was found, so the invitation section is still dropped if it is empty.
		 */
		public boolean removeItem(ChildItem p) {
			boolean found = false;
			for (Map.Entry<HeaderItem, ArrayList<ChildItem>> entry : childrenByHeader.entrySet()) {
				if (entry.getValue().remove(p)) {
					found = true;
					break;
				}
			}
			removeEmptySection();
			return found;
		}

		/**
		 * 대기중인 티켓이 모두 없어지면 초대 대기 섹션을 제거
		 */
		public final void removeEmptySection() {
			// Only the invitation section is ever pruned. The member section stays even with zero
			// members, because the invite button is its header.
			if (getChildCount(inviteHeader) == 0) {
				headers.remove(inviteHeader);
				childrenByHeader.remove(inviteHeader);
			}
		}

		@Override
		public void addChild(HeaderItem header, ChildItem item) {
			// Pruning after each add means adding to any section while inviteHeader has no
			// children detaches inviteHeader. applyShareLists therefore re-adds it just before
			// filling it.
			super.addChild(header, item);
			removeEmptySection();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Cases map the view types returned by the item classes and inviteItem: 0 label, 2
			// invite button, 4 folder, 5 member, 6 ticket. Any other type yields null.
			switch (viewType) {
			case 0: {
				View itemView = LayoutInflater.from(SharingFolderSettingFragment.this.getContext()).inflate(
						R.layout.common_label_without_right_text, parent, false);
				return new EmptyViewHolder(itemView);
			}
			case 4: {
				View itemView = LayoutInflater.from(SharingFolderSettingFragment.this.getContext()).inflate(
						R.layout.view_default_file_list_item, parent, false);
				return new FileViewHolder(itemView, new FileViewHolder.ReleaseListener() {
					@Override
					public void onRelease(final FileData file) {
						((StatManager) CloudApplication.getInstance().getStatManager()).logEvent("share.send.setting", "unshare", "tap");
						// The confirmation dialog joins the fragment's task group, so it is
						// handled together with the fragment's running tasks.
						TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(SharingFolderSettingFragment.this);
						CancelableDialog cd = CloudDialog.showTwoChoiceDialog(SharingFolderSettingFragment.this.getContext(),
								SharingFolderSettingFragment.this.getString(R.string.share_release_question),
								SharingFolderSettingFragment.this.getString(R.string.share_member_access_limit_desc),
								SharingFolderSettingFragment.this.getString(R.string.common_yes),
								SharingFolderSettingFragment.this.getString(R.string.common_no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										TaskRegistry.TaskGroup releaseGroup = TaskRegistry.getOrCreateGroup(SharingFolderSettingFragment.this);
										// The task runs the server release in the background and
										// updates the local database on success. The blocking
										// dialog's cancel action cancels it.
										CancelableTask<Void, Void, OperationResult> task = new ResultTask<OperationResult>() {
											@Override
											public void onPostExecute(OperationResult result) {
												// unregisterFromActivity runs before the base
												// post-execute handling, matching the change, cancel
												// and reinvite tasks; the remove task uses the
												// reverse order.
												SharingFolderSettingFragment.this.unregisterFromActivity();
												super.onPostExecute(result);
											}

											@Override
											public void onSuccess(OperationResult result) {
												// The unshared result is sent only when the host is
												// ShareFolderSettingActivity. Under any other host
												// the toast is skipped too.
												FragmentActivity activity = SharingFolderSettingFragment.this.getActivity();
												if (activity instanceof ShareFolderSettingActivity) {
													((ShareFolderSettingActivity) activity).finishWithUnsharedResult();
													CloudToast.showResource(R.string.share_folder_release_desc, Toast.LENGTH_SHORT);
												}
											}

											@Override
											public OperationResult doInBackground(Void... voids) {
												SharingFolderSettingFragment fragment = SharingFolderSettingFragment.this;
												ShareFolderManager manager = fragment.fileRepository;
												// The release call needs both the user id from
												// preferences and the folder id from the bound row.
												long userId = ((CloudPreferenceManager) fragment.preferences).getUserId();
												ShareFolderManager managerImpl = manager;
												ShareFolderApi api = managerImpl.shareFolderApi;
												long folderId = file.folderId;
												OperationResult result = ((ShareFolderApiImpl) api).releaseShare(userId, folderId);
												// 공유 해제에 성공하면 로컬 DB에 반영
												if (result.result.code == 0) {
													int fileType = file.category;
													// Categories 1 and 7 keep the record and store
													// sharingYn as false. Category 8 deletes the
													// shared-folder record by folderId. Other categories
													// change no file record, but every success still
													// marks the parent folder's children as changed.
													if (fileType != 1 && fileType != 7) {
														if (fileType == 8) {
															managerImpl.fileDatabase.deleteSharedFolder(file.folderId);
														}
													} else {
														file.sharingYn = false;
														FileDao dao = managerImpl.fileDatabase;
														dao.updateFile(((SQLiteOpenHelper) dao.dbHelper).getWritableDatabase(), file);
													}
													managerImpl.fileDatabase.updateChildrenChanged(1, file.parentFolderId, true);
												}
												return result;
											}

											@Override
											public void onPreExecute() {
												SharingFolderSettingFragment.this.showBlockingDialog(false,
														new DialogInterface.OnCancelListener() {
															@Override
															public void onCancel(DialogInterface dialog) {
																// Cancelling the blocking dialog interrupts the
																// release with cancel(true).
																cancel(true);
															}
														});
												super.onPreExecute();
											}

											@Override
											public void onErrorCode(int code) {
												CloudToast.showErrorCode(code, null);
											}
										};
										// The task is started before it is added to the group; the
										// other actions follow the same order.
										task.executeDefault();
										releaseGroup.addTask(task);
									}
								}, null
						);
						taskGroup.addTask(cd);
						cd.showDialog();
					}
				});
			}
			case 5: {
				View itemView = LayoutInflater.from(SharingFolderSettingFragment.this.getContext()).inflate(R.layout.view_contact_item, parent, false);
				// Each member holder gets its own MemberActionHandler bound to this adapter, which
				// the holder casts back to reach the remove and permission actions.
				return new MemberViewHolder(itemView, new MemberActionHandler(this));
			}
			case 6: {
				View itemView = LayoutInflater.from(SharingFolderSettingFragment.this.getContext()).inflate(R.layout.view_contact_item, parent, false);
				return new TicketViewHolder(itemView, new TicketActionHandler(this));
			}
			case 2: {
				View itemView = LayoutInflater.from(SharingFolderSettingFragment.this.getContext()).inflate(R.layout.view_member_invite, parent, false);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((StatManager) CloudApplication.getInstance().getStatManager()).logEvent("share.send.setting", "invite", "tap");
						// The limit counts accepted members, which are children of inviteItem,
						// plus pending tickets. For example, 95 members and 5 tickets give 100 and
						// block the invite with a toast.
						int totalMemberCount = adapter.getChildCount(inviteItem)
								+ adapter.getChildCount(inviteHeader);
						if (totalMemberCount >= 100) {
							CloudToast.showToast(String.format(SharingFolderSettingFragment.this.getString(R.string.club_invite_member_over_max_format_and), 100), Toast.LENGTH_SHORT);
							return;
						}
						// The contacts permission is only asked for when the host is a
						// BaseActivity. Both the granted and denied callbacks open the invite
						// screen, so a denial does not stop inviting.
						if (!PermissionManager.isGranted(PermissionManager.contactsPermissions) && SharingFolderSettingFragment.this.getActivity() instanceof BaseActivity) {
							BaseActivity activity = (BaseActivity) SharingFolderSettingFragment.this.getActivity();
							activity.requestAppPermissions(
									PermissionManager.contactsPermissions,
									new BaseActivity.PermissionCallback() {
										@Override
										public void onGranted() {
											// Request code 1001 is the one onActivityResult checks
											// before reloading the lists.
											ShareFolderInviteActivity.startInviteFolder(SharingFolderSettingFragment.this, SharingFolderSettingFragment.this.file, getMemberList(), getTicketList(), 1001);
										}

										@Override
										public void onDenied() {
											ShareFolderInviteActivity.startInviteFolder(SharingFolderSettingFragment.this, SharingFolderSettingFragment.this.file, getMemberList(), getTicketList(), 1001);
										}
									}
							);
						} else {
							ShareFolderInviteActivity.startInviteFolder(SharingFolderSettingFragment.this, SharingFolderSettingFragment.this.file, getMemberList(), getTicketList(), 1001);
						}
					}
				});
				// The invite button needs no binding, so a bare holder is enough; its click was
				// wired above.
				return new RecyclerView.ViewHolder(itemView) {
				};
			}
			}
			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (getItemViewType(position)) {
			case 0: {
				EmptyViewHolder vh = (EmptyViewHolder) holder;
				// Label rows read their text from the header object, so changing a label only
				// shows after the adapter is notified.
				LabelItemData label = (LabelItemData) getHeader(position);
				TextView labelView = vh.itemView.findViewById(R.id.tv_label_text);
				labelView.setText(label.label);
				break;
			}
			case 4: {
				FileViewHolder vh = (FileViewHolder) holder;
				FileItemData fileData = (FileItemData) getChild(position);
				vh.bindRow(new SelectableItem<FileData>(fileData.file));
				break;
			}
			case 5: {
				MemberViewHolder vh = (MemberViewHolder) holder;
				vh.item = (ShareMemberItemData) getChild(position);
				vh.setName(vh.item.nickname);
				String contactOrPhone = null;
				// A description is shown unless it is empty or equals "owner". After that the
				// phone number is tried, and then the email, which may itself be null.
				if (!CharSequenceUtil.isEmpty(vh.item.description) && !"owner".equals(vh.item.description)) {
					contactOrPhone = vh.item.description;
				} else if (!CharSequenceUtil.isEmpty(vh.item.phoneNumber)) {
					contactOrPhone = vh.item.phoneNumber;
				} else {
					contactOrPhone = vh.item.email;
				}
				vh.setContactOrFallback(contactOrPhone, null);
				// The check box shows the stored writable flag. A failed permission change redraws
				// from this value, which undoes the tap.
				vh.checkView.setChecked(vh.item.writable);
				break;
			}
			case 6: {
				TicketViewHolder vh = (TicketViewHolder) holder;
				vh.item = (ShareTicketItemData) getChild(position);
				String name = vh.item.getDisplayName();
				vh.setName(name);
				String contact = null;
				// Phone and email are each dropped when they equal the display name, so the same
				// text is not shown twice. A ticket named by its email shows only the phone.
				if (vh.item.phoneNumber != null && !ValidatorUtil.equalsNullSafe(name, vh.item.phoneNumber)) {
					contact = vh.item.phoneNumber;
				}
				String email = null;
				if (vh.item.email != null && !ValidatorUtil.equalsNullSafe(name, vh.item.email)) {
					email = vh.item.email;
				}
				vh.setContactOrFallback(contact, email);
				vh.checkView.setChecked(vh.item.writable);
				break;
			}
			}
		}
	}

	/**
	 * 파일뷰 홀더(파일이름 + 해제버튼)
	 */
	public static class FileViewHolder extends ShareSettingTextHolder {
		public interface ReleaseListener {
			void onRelease(FileData file);
		}

		public final ReleaseListener listener;

		public FileViewHolder(View itemView, ReleaseListener listener) {
			super(itemView);
			this.listener = listener;
			getRightTextButton().setText(R.string.share_release);
			getRightTextButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clicks before the first bind are ignored, because row is set only by
					// bindRow.
					if (FileViewHolder.this.row == null) return;
					FileData file = FileViewHolder.this.row.data;
					FileViewHolder.this.listener.onRelease(file);
				}
			});
			// The description line is hidden once at construction, because file rows never use it.
			getDescriptionGroup().setVisibility(View.GONE);
		}

		@Override
		public void bindRow(SelectableItem<FileData> row) {
			super.bindRow(row);
			// The share badge is set on every bind, so a reused holder always shows it.
			getBadgeIconView().setVisibility(View.VISIBLE);
			getBadgeIconView().setImageResource(R.drawable.icon_20_badge_share_selector);
		}
	}

	/**
	 * 멤버정보 홀더(이름, 연락처, 권한변경, 삭제)
	 */
	public static class MemberViewHolder extends app.share.folder.holder.MemberViewHolder {
		public interface MemberActionListener {

		}

		public ShareMemberItemData item;
		public MemberActionListener listener;

		public MemberViewHolder(View itemView, MemberActionListener listener) {
			super(itemView);
			this.listener = listener;
			// Members cannot be re-invited, so the reinvite button is hidden. resetButton acts as
			// the remove button and the check box toggles write access.
			reinviteButton.setVisibility(View.GONE);
			resetButton.setVisibility(View.VISIBLE);
			checkView.setVisibility(View.VISIBLE);
			checkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener interface has no methods, so the handler is cast to its
					// concrete type. A null listener makes the tap do nothing.
					MemberActionHandler handler = (MemberActionHandler) MemberViewHolder.this.listener;
					if (handler != null) {
						// item is the member set by onBindViewHolder case 5, so the tap acts on
						// whichever member the holder last showed.
						handler.changeMemberPermission(item);
					}
				}
			});
			resetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MemberActionHandler handler = (MemberActionHandler) MemberViewHolder.this.listener;
					if (handler != null) {
						handler.showRemoveDialog(item);
					}
				}
			});
		}
	}

	/**
	 * 초대 대기중 홀더(이름, 연락처, 재초대, 권한변경, 초대취소)
	 */
	public static class TicketViewHolder extends app.share.folder.holder.MemberViewHolder {
		public interface TicketActionListener {

		}

		public ShareTicketItemData item;
		public TicketActionListener listener;

		public TicketViewHolder(View itemView, TicketActionListener listener) {
			super(itemView);
			this.listener = listener;
			// All three buttons act on item, set during onBindViewHolder case 6: reinvite, toggle
			// write access, and cancel the invitation.
			reinviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TicketActionHandler handler = (TicketActionHandler) TicketViewHolder.this.listener;
					if (handler != null) {
						handler.reinviteTicket(item);
					}
				}
			});
			checkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TicketActionHandler handler = (TicketActionHandler) TicketViewHolder.this.listener;
					if (handler != null) {
						handler.changeTicketPermission(item);
					}
				}
			});
			resetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TicketActionHandler handler = (TicketActionHandler) TicketViewHolder.this.listener;
					if (handler != null) {
						handler.showCancelDialog(item);
					}
				}
			});
		}
	}

	/**
	 * Seconds that must pass between re-invites of the same ticket; reinviteTicket converts it to
	 * milliseconds, giving 10000.
	 */
	private static final int CALLBACK_CALL_TICKET_REINVITE_TIMEOUT = 10;

	// 공유 폴더
	public FileData file;
	// 폴더, 멤버, 초대 대기 목록 어댑터
	public ShareAdapter adapter;

	// 멤버리스트 데코레이션
	public ListDividerDecoration divider;

	// 폴더, 멤버, 초대 버튼, 초대 대기 섹션정보
	public final LabelItemData memberHeader = new LabelItemData();
	public final LabelItemData memberCountHeader = new LabelItemData();
	/**
	 * Header of view type 2 drawn as the invite button. Its children are the member rows, which
	 * getMemberList and the member count read.
	 */
	public final SectionAdapter.HeaderItem inviteItem = new SectionAdapter.HeaderItem() {
		@Override
		public int getViewType() {
			return 2;
		}
	};
	/**
	 * Pending-invitation section. It is in the adapter only while it has tickets, and
	 * applyShareLists places it after the member section.
	 */
	public final LabelItemData inviteHeader = new LabelItemData();
	// 티켓별 마지막 재초대 시각
	public ItemIndex<Long> reinviteTimes = new ItemIndex<>(10);

	// API액세스 인스턴스
	public ShareFolderManager fileRepository;
	public ShareFolderApi shareService;
	public FolderEvents preferences;

	public static void closeScreen(SharingFolderSettingFragment fragment) {
		// Static entry point that asks the fragment to finish its host activity.
		fragment.finishHostActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppComponent appComponent = CloudApplication.getInstance().getAppComponent();
		// Dependencies come from the application component: the share manager, the user API cast
		// to ShareFolderApi, and a FolderEvents value that the release task uses as
		// CloudPreferenceManager.
		fileRepository = (ShareFolderManager) appComponent.storageProvider.get();
		shareService = (ShareFolderApi) UserApiProvider.provideUserApi(appComponent.storageModule);
		preferences = appComponent.httpClientProvider.get();
		// file is read here, so the host must assign it before onCreate. The adapter and the
		// folder row keep this reference.
		adapter = new ShareAdapter(file);
	}

	/**
	 * API 콜백 시 리스트 정보를 수신하는 핸들러
	 */
	public static void updateShareLists(SharingFolderSettingFragment fragment,
			List<ShareFolderUserData> memberList, List<ShareFolderSendFolderTicketData> ticketList) {
		// Static entry point that forwards loaded lists to applyShareLists, which applies them
		// once the blocking dialog is dismissed.
		fragment.applyShareLists(memberList, ticketList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RecyclerView rv = new RecyclerView(getContext());
		rv.setBackgroundResource(R.color.white);
		rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		// The divider starts with skip list {-1}, so it skips no real position until
		// updateDividerPositions first runs.
		divider = new ListDividerDecoration(R.drawable.list_divider_gray_2, 1, new int[]{-1});
		rv.addItemDecoration(divider);

		memberHeader.label = getString(R.string.share_folder_name);
		// Both counts start at 0 until the first load. inviteHeader is only labelled here and is
		// not added as a section.
		memberCountHeader.label = String.format(getString(R.string.share_folder_member_format_and), 0);
		inviteHeader.label = String.format(getString(R.string.share_wait_invite_format_and), 0);

		// Section order sets the screen order: folder label, member count label, then the invite
		// button with members. The invitation section is appended later.
		adapter.addSection(memberHeader);
		adapter.addSection(memberCountHeader);
		adapter.addSection(inviteItem);

		// The folder row is the only child of the first section, and it is added once per view
		// creation.
		adapter.addChild(memberHeader, new FileItemData(file));
		rv.setAdapter(adapter);
		return rv;
	}

	/**
	 * 초대 버튼이 아닌 헤더와 그 바로 앞 위치에는 구분선을 그리지 않는다
	 */
	public static void updateDividerPositions(SharingFolderSettingFragment fragment) {
		// Each header row other than the invite button skips its own divider and the divider of
		// the row before it. If rows 0 folder label, 1 folder, 2 count label, 3 invite button, 4
		// and 5 members, 6 ticket label, 7 ticket, the skip list becomes {0, 1, 2, 5, 6}.
		final int itemCount = fragment.adapter.getItemCount();
		// The LinkedHashSet drops a position added twice when two such headers are adjacent, and
		// keeps the order of first insertion.
		LinkedHashSet<Integer> dp = new LinkedHashSet<>();
		for (int i = 0; i < itemCount; i++) {
			SectionAdapter.ViewTyped header = fragment.adapter.getHeader(i);
			// A null header marks a child row here; the invite button keeps its divider.
			if (header != null && header.getViewType() != 2) {
				if (i != 0) {
					dp.add(i - 1);
				}
				dp.add(i);
			}
		}
		int[] skip = new int[dp.size()];
		int i = 0;
		for (int position : dp) {
			skip[i++] = position;
		}
		fragment.divider.setSkippedPositions(skip);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
		// First load of members and tickets once the host activity exists; its results arrive
		// through updateShareLists.
		CancelableTask<Void, Void, Integer> task = new FolderSettingLoadTask(SharingFolderSettingFragment.this);
		task.executeDefault();
		taskGroup.addTask(task);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 초대 화면에서 정상 종료되면 목록을 다시 불러온다
		if (requestCode == 1001
				&& resultCode == Activity.RESULT_OK) {
			loadShareData();
		}
	}

	/**
	 * Starts a fresh FolderSettingLoadTask in the fragment's group. It is used after inviting and
	 * after a ticket fails to re-invite.
	 */
	public final void loadShareData() {
		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
		CancelableTask<Void, Void, Integer> task = new FolderSettingLoadTask(this);
		task.executeDefault();
		taskGroup.addTask(task);
	}

	public final ArrayList<BaseContactData> getMemberList() {
		ArrayList<BaseContactData> members = new ArrayList<>();
		// Members are the children of inviteItem. The cast holds because applyShareLists puts only
		// ShareMemberItemData there. An absent list gives an empty result.
		ArrayList<SectionAdapter.ChildItem> children = adapter.getChildren(inviteItem);
		if (children != null) {
			for (SectionAdapter.ChildItem item : children) {
				members.add((ShareMemberItemData) item);
			}
		}
		return members;
	}

	public final ArrayList<BaseContactData> getTicketList() {
		ArrayList<BaseContactData> tickets = new ArrayList<>();
		// Returns an empty list when the invitation section is absent, which is the case whenever
		// there are no pending tickets.
		ArrayList<SectionAdapter.ChildItem> children = adapter.getChildren(inviteHeader);
		if (children != null) {
			for (SectionAdapter.ChildItem item : children) {
				tickets.add((ShareTicketItemData) item);
			}
		}
		return tickets;
	}

	public final void applyShareLists(
			final List<ShareFolderUserData> memberList,
			final List<ShareFolderSendFolderTicketData> ticketList
	) {
		// The list update runs in the dismiss callback of the blocking dialog, so rows change only
		// once the dialog closes.
		dismissBlockingDelayed(1, new BaseActivity.DismissListener() {
			@Override
			public void onDismiss() {
				// Members are replaced, not merged, so a reload never duplicates rows. A null or
				// empty list leaves the section empty and the label at 0.
				adapter.clearSection(inviteItem);
				if (!CollectionUtil.isEmpty(memberList)) {
					for (ShareFolderUserData member : memberList) {
						adapter.addChild(inviteItem, new ShareMemberItemData(member));
					}
					memberCountHeader.label = String.format(getString(R.string.share_folder_member_format_and), adapter.getChildCount(inviteItem));
				} else {
					memberCountHeader.label = String.format(getString(R.string.share_folder_member_format_and), 0);
				}

				// The invitation section is detached first and re-added only for a non-empty
				// ticket list. This keeps it last and removes it when no tickets remain.
				adapter.headers.remove(inviteHeader);
				adapter.childrenByHeader.remove(inviteHeader);
				if (!CollectionUtil.isEmpty(ticketList)) {
					adapter.addSection(inviteHeader);
					// Clearing right after addSection makes sure no children from an earlier load
					// remain in the section.
					adapter.clearSection(inviteHeader);
					for (ShareFolderSendFolderTicketData ticket : ticketList) {
						adapter.addChild(inviteHeader, new ShareTicketItemData(ticket));
					}
					inviteHeader.label = String.format(getString(R.string.share_wait_invite_format_and), adapter.getChildCount(inviteHeader));
				}
				// Divider gaps depend on header positions, which may have moved, so they are
				// recomputed before the redraw.
				updateDividerPositions(SharingFolderSettingFragment.this);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public class MemberRemoveListener implements DialogInterface.OnClickListener {
		final MemberActionHandler handler;
		final ShareMemberItemData data;

		public MemberRemoveListener(MemberActionHandler handler, ShareMemberItemData data) {
			this.handler = handler;
			this.data = data;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The Yes button of the remove dialog starts the removal; the No button passes null
			// and does nothing.
			final TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(SharingFolderSettingFragment.this);
			MemberRemoveTask task = new MemberRemoveTask(this);
			task.executeDefault();
			taskGroup.addTask(task);
		}
	}

	public class MemberRemoveTask extends ResultTask<OperationResult> {
		final MemberRemoveListener listener;

		public MemberRemoveTask(MemberRemoveListener listener) {
			this.listener = listener;
		}

		@Override
		public OperationResult doInBackground(Void... voids) {
			// Removes the member by the folder id from the handler's adapter and the member id
			// taken from the row data.
			return ((ShareFolderApiImpl) SharingFolderSettingFragment.this.shareService).removeMember(
					listener.handler.adapter.file.folderId, listener.data.id);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The base pre-execute runs first here, whereas the other tasks show the blocking
			// dialog before calling super.
			SharingFolderSettingFragment.this.showBlockingDialog(false, new MemberRemoveCancelListener(this));
		}

		@Override
		public void onPostExecute(OperationResult result) {
			super.onPostExecute(result);
			SharingFolderSettingFragment.this.unregisterFromActivity();
		}

		@Override
		public void onStatus(ApiResult status) {
			CloudToast.showErrorCode(status.code, status.message);
		}

		@Override
		public void onSuccess(OperationResult result) {
			// The section is looked up before removeItem, because afterwards the member can no
			// longer be found. If no section is found, the count label is left as it was.
			final SectionAdapter.HeaderItem item = listener.handler.adapter.findSection(listener.data);
			listener.handler.adapter.removeItem(listener.data);
			if (item != null) {
				// Only memberCountHeader is relabelled, using the child count of the section the
				// member was in, which is inviteItem.
				SharingFolderSettingFragment.this.memberCountHeader.label = String.format(
						SharingFolderSettingFragment.this.getContext().getString(R.string.share_folder_member_format_and),
						listener.handler.adapter.getChildCount(item));
			}
			updateDividerPositions(SharingFolderSettingFragment.this);
			listener.handler.adapter.notifyDataSetChanged();
		}
	}

	public class MemberChangeTask extends ResultTask<OperationResult> {
		final MemberActionHandler handler;
		final ShareMemberItemData data;
		final boolean writable;

		public MemberChangeTask(MemberActionHandler handler, ShareMemberItemData data, boolean writable) {
			this.handler = handler;
			this.data = data;
			this.writable = writable;
		}

		@Override
		public OperationResult doInBackground(Void... voids) {
			return ((ShareFolderApiImpl) SharingFolderSettingFragment.this.shareService).updateMemberWritable(
					handler.adapter.file.folderId, data.id, writable);
		}

		@Override
		public void onPreExecute() {
			SharingFolderSettingFragment.this.showBlockingDialog(false, new MemberChangeCancelListener(this));
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(OperationResult result) {
			SharingFolderSettingFragment.this.unregisterFromActivity();
			super.onPostExecute(result);
		}

		@Override
		public void onStatus(ApiResult status) {
			// On failure the model still holds the old flag, so redrawing returns the tapped check
			// box to it before the error toast.
			handler.adapter.notifyDataSetChanged();
			CloudToast.showErrorCode(status.code, status.message);
		}

		@Override
		public void onSuccess(OperationResult result) {
			// The stored flag is flipped, not set to writable; both give the same value, because
			// writable was built as the negation of the flag at tap time.
			data.writable = !data.writable;
			handler.adapter.notifyDataSetChanged();
		}
	}

	public class MemberActionHandler implements MemberViewHolder.MemberActionListener {
		final ShareAdapter adapter;

		public MemberActionHandler(ShareAdapter adapter) {
			this.adapter = adapter;
		}

		public void showRemoveDialog(final ShareMemberItemData data) {
			((StatManager) CloudApplication.getInstance().getStatManager()).logEvent("share.send.setting", "unmember", "tap");
			TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(SharingFolderSettingFragment.this);
			// The dialog has no title and its message names the member. Only the Yes button has a
			// listener, and it starts the removal.
			CancelableDialog cd = CloudDialog.showTwoChoiceDialog(SharingFolderSettingFragment.this.getContext(), null,
					String.format(SharingFolderSettingFragment.this.getString(R.string.share_release_format_and), data.getDisplayName()),
					SharingFolderSettingFragment.this.getString(R.string.common_yes), SharingFolderSettingFragment.this.getString(R.string.common_no),
					new MemberRemoveListener(this, data), null
			);
			taskGroup.addTask(cd);
			cd.showDialog();
		}

		public void changeMemberPermission(final ShareMemberItemData data) {
			((StatManager) CloudApplication.getInstance().getStatManager()).logEvent("share.send.setting", "change", "tap");
			// The requested value is the opposite of what the row shows now; the row itself
			// changes only after the server accepts.
			final boolean writable = !data.writable;
			TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(SharingFolderSettingFragment.this);
			MemberChangeTask task = new MemberChangeTask(this, data, writable);
			task.executeDefault();
			taskGroup.addTask(task);
		}
	}

	public static class MemberChangeCancelListener implements DialogInterface.OnCancelListener {
		final MemberChangeTask task;

		public MemberChangeCancelListener(MemberChangeTask task) {
			this.task = task;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the blocking dialog interrupts the permission request.
			task.cancel(true);
		}
	}

	public static class MemberRemoveCancelListener implements DialogInterface.OnCancelListener {
		final MemberRemoveTask task;

		public MemberRemoveCancelListener(MemberRemoveTask task) {
			this.task = task;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the blocking dialog interrupts the member removal.
			task.cancel(true);
		}
	}

	public class TicketCancelListener implements DialogInterface.OnClickListener {
		final TicketActionHandler handler;
		final ShareTicketItemData data;

		public TicketCancelListener(TicketActionHandler handler, ShareTicketItemData data) {
			this.handler = handler;
			this.data = data;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			final TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(SharingFolderSettingFragment.this);
			TicketCancelTask task = new TicketCancelTask(this);
			task.executeDefault();
			taskGroup.addTask(task);
		}
	}

	public class TicketCancelTask extends ResultTask<OperationResult> {
		final TicketCancelListener listener;

		public TicketCancelTask(TicketCancelListener listener) {
			this.listener = listener;
		}

		@Override
		public OperationResult doInBackground(Void... voids) {
			// Cancelling needs only the ticket id; the folder id is not sent.
			return ((ShareFolderApiImpl) SharingFolderSettingFragment.this.shareService).cancelTicket(listener.data.ticketId);
		}

		@Override
		public void onPreExecute() {
			SharingFolderSettingFragment.this.showBlockingDialog(false, new TicketCancelDialogListener(this));
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(OperationResult result) {
			SharingFolderSettingFragment.this.unregisterFromActivity();
			super.onPostExecute(result);
		}

		@Override
		public void onStatus(ApiResult status) {
			CloudToast.showErrorCode(status.code, status.message);
		}

		@Override
		public void onSuccess(OperationResult result) {
			// The section is found before removal. If this was the last ticket, removeItem drops
			// the whole section, and the label update then lands on the detached header, which
			// applyShareLists relabels when it re-adds it.
			final LabelItemData header = (LabelItemData) listener.handler.adapter.findSection(listener.data);
			listener.handler.adapter.removeItem(listener.data);
			if (header != null) {
				// The count is read from the fragment's adapter, which is the same ShareAdapter
				// the handler holds.
				header.label = String.format(
						SharingFolderSettingFragment.this.getString(R.string.share_wait_invite_format_and),
						SharingFolderSettingFragment.this.adapter.getChildCount(header));
			}
			updateDividerPositions(SharingFolderSettingFragment.this);
			listener.handler.adapter.notifyDataSetChanged();
		}
	}

	public static class TicketCancelDialogListener implements DialogInterface.OnCancelListener {
		final TicketCancelTask task;

		public TicketCancelDialogListener(TicketCancelTask task) {
			this.task = task;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the blocking dialog interrupts the ticket cancellation.
			task.cancel(true);
		}
	}

	public class TicketChangeTask extends ResultTask<OperationResult> {
		final TicketActionHandler handler;
		final ShareTicketItemData data;
		final boolean writable;

		public TicketChangeTask(TicketActionHandler handler, ShareTicketItemData data, boolean writable) {
			this.handler = handler;
			this.data = data;
			this.writable = writable;
		}

		@Override
		public OperationResult doInBackground(Void... voids) {
			// Write access for a pending invitation is set by ticket id alone.
			return ((ShareFolderApiImpl) SharingFolderSettingFragment.this.shareService).updateTicketWritable(data.ticketId, writable);
		}

		@Override
		public void onPreExecute() {
			SharingFolderSettingFragment.this.showBlockingDialog(false, new TicketChangeCancelListener(this));
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(OperationResult result) {
			SharingFolderSettingFragment.this.unregisterFromActivity();
			super.onPostExecute(result);
		}

		@Override
		public void onStatus(ApiResult status) {
			// As with members, a failure redraws so the check box shows the unchanged stored flag.
			handler.adapter.notifyDataSetChanged();
			CloudToast.showErrorCode(status.code, status.message);
		}

		@Override
		public void onSuccess(OperationResult result) {
			data.writable = !data.writable;
			handler.adapter.notifyDataSetChanged();
		}
	}

	public static class TicketChangeCancelListener implements DialogInterface.OnCancelListener {
		final TicketChangeTask task;

		public TicketChangeCancelListener(TicketChangeTask task) {
			this.task = task;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the blocking dialog interrupts the ticket permission request.
			task.cancel(true);
		}
	}

	public class TicketReinviteTask extends ResultTask<OperationResult> {
		final TicketActionHandler handler;
		final ShareTicketItemData data;

		public TicketReinviteTask(TicketActionHandler handler, ShareTicketItemData data) {
			this.handler = handler;
			this.data = data;
		}

		@Override
		public OperationResult doInBackground(Void... voids) {
			// Asks the server to resend the invitation for this ticket id.
			return ((ShareFolderApiImpl) SharingFolderSettingFragment.this.shareService).reinviteTicket(data.ticketId);
		}

		@Override
		public void onPreExecute() {
			SharingFolderSettingFragment.this.showBlockingDialog(false, new TicketReinviteCancelListener(this));
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(OperationResult result) {
			SharingFolderSettingFragment.this.unregisterFromActivity();
			super.onPostExecute(result);
		}

		@Override
		public void onStatus(ApiResult status) {
			// 재초대할 수 없는 티켓이면 목록에서 제거하고 다시 불러온다
			if (status.code == 63201) {
				// The header is read before removal so its count can be updated. A null header
				// means the ticket was already gone.
				final LabelItemData header = (LabelItemData) handler.adapter.findSection(data);
				handler.adapter.removeItem(data);
				if (header != null) {
					header.label = String.format(SharingFolderSettingFragment.this.getString(R.string.share_wait_invite_format_and),
							SharingFolderSettingFragment.this.adapter.getChildCount(header));
				}
				updateDividerPositions(SharingFolderSettingFragment.this);
				handler.adapter.notifyDataSetChanged();

				// Reloading re-reads the server lists, so the screen ends up matching the server
				// even after the local removal.
				SharingFolderSettingFragment.this.loadShareData();
				CloudToast.showResource(R.string.club_invite_fail_desc, Toast.LENGTH_SHORT);
			} else {
				CloudToast.showErrorCode(status.code, status.message);
			}
		}

		@Override
		public void onSuccess(OperationResult result) {
			// The ticket is taken out of its own list and put back through addChild, which moves
			// it to wherever addChild places new children in that section. A missing section skips
			// the move but still shows the toast.
			final LabelItemData header = (LabelItemData) handler.adapter.findSection(data);
			if (header != null) {
				handler.adapter.childrenByHeader.get(header).remove(data);
				handler.adapter.addChild(header, data);
				// addChild already pruned, but the explicit call keeps the empty-section rule in
				// place after the move.
				handler.adapter.removeEmptySection();
				updateDividerPositions(SharingFolderSettingFragment.this);
				handler.adapter.notifyDataSetChanged();
			}
			CloudToast.showToast(String.format(SharingFolderSettingFragment.this.getString(R.string.share_reinvite_member_format_and), data.getDisplayName()), Toast.LENGTH_SHORT);
		}
	}

	public static class TicketReinviteCancelListener implements DialogInterface.OnCancelListener {
		final TicketReinviteTask task;

		public TicketReinviteCancelListener(TicketReinviteTask task) {
			this.task = task;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the blocking dialog interrupts the re-invite request.
			task.cancel(true);
		}
	}

	public class TicketActionHandler implements TicketViewHolder.TicketActionListener {
		final ShareAdapter adapter;

		public TicketActionHandler(ShareAdapter adapter) {
			this.adapter = adapter;
		}

		public void showCancelDialog(final ShareTicketItemData data) {
			((StatManager) CloudApplication.getInstance().getStatManager()).logEvent("share.send.setting", "unmember", "tap");
			final TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(SharingFolderSettingFragment.this);
			// Only the Yes button has a listener, and it starts TicketCancelTask for this ticket.
			CancelableDialog cd = CloudDialog.showTwoChoiceDialog(SharingFolderSettingFragment.this.getContext(), null,
					String.format(SharingFolderSettingFragment.this.getString(R.string.share_invite_cancel_format_and), data.getDisplayName()),
					SharingFolderSettingFragment.this.getString(R.string.common_yes), SharingFolderSettingFragment.this.getString(R.string.common_no),
					new TicketCancelListener(this, data), null
			);
			taskGroup.addTask(cd);
			cd.showDialog();
		}

		public void changeTicketPermission(final ShareTicketItemData data) {
			((StatManager) CloudApplication.getInstance().getStatManager()).logEvent("share.send.setting", "change", "tap");
			// Write access is requested as the opposite of the row's current flag, and the row
			// changes only on success.
			final boolean writable = !data.writable;
			TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(SharingFolderSettingFragment.this);
			TicketChangeTask task = new TicketChangeTask(this, data, writable);
			task.executeDefault();
			taskGroup.addTask(task);
		}

		public void reinviteTicket(final ShareTicketItemData data) {
			((StatManager) CloudApplication.getInstance().getStatManager()).logEvent("share.send.setting", "reinvite", "tap");
			long now = SystemClock.elapsedRealtime();
			// An unseen ticket counts as last re-invited at time 0, so now minus 0 is the time
			// since boot and normally passes the 10-second check.
			long lastReinviteTime = 0L;
			if (reinviteTimes.indexOf(data.ticketId) >= 0) {
				lastReinviteTime = reinviteTimes.get(data.ticketId);
			}
			// Elapsed time since boot is immune to wall-clock changes. If the last attempt was at
			// 50000 ms and now is 57000 ms, 7000 < 10000 blocks the tap with a toast.
			if (now - lastReinviteTime < TimeUnit.SECONDS.toMillis(CALLBACK_CALL_TICKET_REINVITE_TIMEOUT)) {
				CloudToast.showResource(R.string.club_invite_user_already_desc, Toast.LENGTH_SHORT);
				return;
			}
			// The time is stored before the request runs, so a failed or cancelled re-invite still
			// starts the 10-second window for that ticket.
			reinviteTimes.put(data.ticketId, now);
			TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(SharingFolderSettingFragment.this);
			TicketReinviteTask task = new TicketReinviteTask(this, data);
			task.executeDefault();
			taskGroup.addTask(task);
		}
	}
}
