/*
 * Builds a list menu dialog in one of four modes: plain tap lists (0 and 3), a check list (1) and
 * a single-choice radio list (2). The Builder inflates one layout and keeps every view and all row
 * data in public fields. It hands itself to separate click listeners that read and change that
 * shared state. Setters change the views at once. create() then attaches ItemAdapter, builds the
 * dialog and decides outside-touch canceling from the button bar's visibility at that moment. Row
 * taps go through the mode's item listener to multiChoiceListener, and button taps go to the
 * positive or negative listener.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.util3.CancelableDialog;
import app.util3.ProgressCallback;

import java.util.ArrayList;

public class ContextMenuDialog extends CancelableDialog implements DialogInterface {

	/**
	 * Mirrors the flag set through setCanceledOnTouchOutside so that CanceledOnTouchListener can
	 * read it. It starts false.
	 */
	public boolean canceledOnTouchOutside;
	
	public ContextMenuDialog(Context context) {
		super(context);
		canceledOnTouchOutside = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window draws no background of its own, so only the content view is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Keeps the field in step with Dialog's own flag, so change the flag through this method
	 * rather than by writing the field.
	 */
	@Override
	public void setCanceledOnTouchOutside(boolean canceled) {
		super.setCanceledOnTouchOutside(canceled);
		canceledOnTouchOutside = canceled;
	}
	
	/**
	 * Listener classes receive the Builder and read its fields directly. Row data lives in lists
	 * indexed by position: items and itemTypes grow through addItem, while subtitles and
	 * iconResIds are filled directly and may be shorter.
	 */
	public static class Builder {
		
		/**
		 * Chooses the item listener, the list divider drawable and the row layout. Only the values
		 * 0 to 3 are handled.
		 */
		public final int mode;
		public Context context;
		public LayoutInflater inflater;
		/**
		 * Null until create(). The listeners check it before dismissing or canceling.
		 */
		public ContextMenuDialog dialog;

		public LinearLayout rootView;
		public TextView titleView;
		public LinearLayout headerLayout;
		public LinearLayout bodyLayout;
		public ListView listView;
		public LinearLayout footerLayout;
		
		public View divider;
		public View buttonContainer;

		public LinearLayout negativeButtonLayout;
		public LinearLayout positiveButtonLayout;
		public TextView negativeButton;
		public TextView positiveButton;

		public BaseAdapter adapter;
		public ArrayList<String> items = new ArrayList<String>();
		public ArrayList<String> subtitles = new ArrayList<>();
		public ArrayList<Integer> iconResIds = new ArrayList<Integer>();
		public ArrayList<Integer> itemTypes = new ArrayList<Integer>();
		/**
		 * Keys are row positions, and only a key's presence matters because every stored value is
		 * true.
		 */
		public SparseBooleanArray checkedItems = new SparseBooleanArray();
		/**
		 * Rows present here are drawn disabled, and tap handling in modes 0, 1 and 3 returns early
		 * for them.
		 */
		public SparseBooleanArray disabledItems = new SparseBooleanArray();

		public DialogInterface.OnClickListener negativeListener = null;
		public DialogInterface.OnClickListener positiveListener = null;
		public OnMultiChoiceClickListener multiChoiceListener;
		public boolean showDivider;
		public boolean showWhenLocked = false;
		/**
		 * Receives 0 on every dismiss and 1 on a positive click. The positive handler clears this
		 * field before dismissing, so that click is not also reported as 0.
		 */
		public ProgressCallback callback;
		/**
		 * 0 means no limit. Only CheckItemClickListener enforces it; setItemChecked does not.
		 */
		public int maxSelection = 0;//최대 선택 갯수
		/**
		 * Read only by the shared button handlers. The negative handler installed by
		 * setNegativeButton dismisses regardless of this flag.
		 */
		public boolean dismissOnButtonClick = true;
		public View centerMargin;
		public View bottomMargin;

		public Builder(Context context, int mode) {
			this.mode = mode;
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates the whole dialog once, hides the title, header and footer, wires the
			// buttons and the root click, then applies the list setup for the mode.
			rootView = (LinearLayout)inflater.inflate(R.layout.common_contextmenu_dialog_main, null);

			titleView = (TextView)rootView.findViewById(R.id.tvTitle);
			titleView.setVisibility(View.GONE);

			LinearLayout mainContainer = (LinearLayout) rootView.findViewById(R.id.ll_main_container);
			headerLayout = (LinearLayout)rootView.findViewById(R.id.layHeader);
			headerLayout.setVisibility(View.GONE);

			bodyLayout = (LinearLayout)rootView.findViewById(R.id.llBody);
			listView = (ListView)rootView.findViewById(R.id.listViewCommonContextmenu);

			footerLayout = (LinearLayout)rootView.findViewById(R.id.layFooter);
			footerLayout.setVisibility(View.GONE);

			divider = rootView.findViewById(R.id.view_button_divider);
			buttonContainer = rootView.findViewById(R.id.dialog_bottom_btn_container);


			negativeButtonLayout = (LinearLayout)rootView.findViewById(R.id.llBtnNegative);
			positiveButtonLayout = (LinearLayout)rootView.findViewById(R.id.llBtnPositive);
			negativeButton = (TextView)rootView.findViewById(R.id.btnNegative);
			positiveButton = (TextView)rootView.findViewById(R.id.btnPositive);
			 View topMargin = rootView.findViewById(R.id.top_margin);
			centerMargin = rootView.findViewById(R.id.center_margin);
			bottomMargin = rootView.findViewById(R.id.bottom_margin);

			negativeButtonLayout.setOnClickListener(new ContextMenuNegativeButtonListener(this));
			// The listener fields are still null at this point, so both button layouts start
			// hidden until a button setter shows them.
			if(negativeListener == null) {
				negativeButtonLayout.setVisibility(View.GONE);

			}
			positiveButtonLayout.setOnClickListener(new ContextMenuPositiveButtonListener(this));
			if(positiveListener == null) {
				positiveButtonLayout.setVisibility(View.GONE);
			}
			// Root clicks cancel only when create() left canceling by outside touch switched on.
			rootView.setOnClickListener(new CanceledOnTouchListener(this));

			// Cases 1 and 2 clear the body's margins, while cases 0 and 3 keep the margins from
			// the layout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bodyLayout.getLayoutParams();
			switch(mode) {
			case 0:
				listView.setDivider(androidx.core.content.res.ResourcesCompat.getDrawable(CloudApplication.getInstance().getResources(), R.drawable.common_list_divider, null));
				// Modes 0 and 3 keep no check state; every tap is reported as checked.
				listView.setOnItemClickListener(new MultiChoiceItemListener(this));
				return;
			case 1:
                params.setMargins(0, 0, 0, 0);
                bodyLayout.setLayoutParams(params);
				listView.setDivider(androidx.core.content.res.ResourcesCompat.getDrawable(CloudApplication.getInstance().getResources(), R.drawable.common_list_divider_check, null));
				listView.setOnItemClickListener(new CheckItemClickListener(this));
				return;
			case 2:

                params.setMargins(0, 0, 0, 0);
				bodyLayout.setLayoutParams(params);

				//버튼이 없을 때 divider를 보여주지 않음.
				if(positiveListener == null && negativeListener == null){
					divider.setVisibility(View.GONE);
				}
				else{
					divider.setVisibility(View.VISIBLE);
				}

				listView.setDivider(androidx.core.content.res.ResourcesCompat.getDrawable(CloudApplication.getInstance().getResources(), R.drawable.common_list_divider_check, null));
				listView.setOnItemClickListener(new RadioItemClickListener(this));
				return;
			case 3:
				listView.setDivider(androidx.core.content.res.ResourcesCompat.getDrawable(CloudApplication.getInstance().getResources(), R.drawable.common_list_divider, null));
				listView.setOnItemClickListener(new MultiChoiceItemListener(this));
				return;
			}
		}

		
		@SuppressLint("Override")
		public ContextMenuDialog create() {
			// The adapter exists only from this point. setItemChecked and the item listeners call
			// notifyDataSetChanged on it.
			adapter = new ItemAdapter();
			listView.setAdapter(adapter);
			dialog = new ContextMenuDialog(context);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && showWhenLocked)
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			dialog.getWindow().setDimAmount(0.4f);
			dialog.setContentView(rootView);
			// as wide as a CloudDialog
			CloudDialog.setPanelWidth(dialog.getWindow(), context);

			dialog.setCancelable(true);
			// Decided once, from the bar's visibility now. A button setter called after create()
			// does not change this flag, so add buttons before calling create().
			dialog.setCanceledOnTouchOutside(buttonContainer.getVisibility()!=View.VISIBLE);
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismiss, whether from a button, a cancel or a direct dismiss.
					if(callback!=null)
						callback.onProgress(0);
				}
			});
	
			//버튼이 없을 때는 선을 보여주지 않는다.
			if(showDivider){
				divider.setVisibility(View.VISIBLE);
			}else{
				divider.setVisibility(View.GONE);
			}
			

			return dialog;
		}
		
		/**
		 * Shows the bottom spacer in place of the button bar. The two button setters do the
		 * reverse.
		 */
		public Builder hideButtonBar(){
			bottomMargin.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.GONE);
			return this;
		}
		
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			// This field is null once setNegativeButton has run, which makes this call do nothing.
			if(positiveButtonLayout == null)
				return this;
			bottomMargin.setVisibility(View.GONE);
			buttonContainer.setVisibility(View.VISIBLE);
			positiveButtonLayout.setVisibility(View.VISIBLE);
			positiveButton.setText(text);
			positiveListener = listener;
			showDivider = true;
			return this;
		}
		
		/**
		 * Besides showing the text, this registers a layout listener that shrinks the font while
		 * the first line is ellipsized.
		 */
		public Builder setTitle(CharSequence text) {
			
			titleView.setText(text);
			titleView.setVisibility(View.VISIBLE);
			centerMargin.setVisibility(View.VISIBLE);

			float titleTextSize = titleView.getTextSize();
			// The lower bound is 80% of the starting size. For example, a 50px title goes to 48,
			// then 46, then straight to 40 on the third pass. At 40 it is no longer above the
			// bound, so it stops.
			titleTextSize = titleTextSize * 80 / 100;
			final float smallTextSize = titleTextSize;
			// The listener stays registered and checks again on every later layout pass.
			titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				int shrinkCount = 0;
				
				@Override
				public void onGlobalLayout() {
					android.text.Layout layout = titleView.getLayout();
			        if(layout != null){
			        	int ellipsisCount = layout.getEllipsisCount(0);
			        	float textSize = titleView.getTextSize();
			            if(ellipsisCount > 0 && smallTextSize < textSize) {
			            	if(shrinkCount > 1)
			            		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
			            	else {
			            		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 2);
			            		shrinkCount ++;
			            	}
			            }
			        }
				}
			});
			return this;
		}
		
		/**
		 * The second flag puts the row into disabledItems, and the third puts it into
		 * checkedItems. The new row's index is items.size() - 1 after the add.
		 */
		public Builder addItem(String item, boolean showIcon, boolean checked) {
			items.add(item);
				itemTypes.add(0);
			if(showIcon)//disable
				disabledItems.put(items.size() - 1, true);
			if(checked)
				checkedItems.put(items.size() - 1, true);

			return this;
		}

		/** setItemChecked for every row. */
		public void checkAllItems(boolean checked) {
			// Has an effect only in mode 1, because setItemChecked ignores every other mode.
			for (int i = 0; i < items.size(); i++) {
				setItemChecked(i, checked);
			}
		}

		/**
		 * Counts every row present in checkedItems, including rows checked through addItem.
		 */
		public int getCheckedItemCount() {
			return checkedItems.size();
		}

		/**
		 * Acts only in mode 1 and only for indexes inside items, and refreshes only when the state
		 * actually changes. A change needs create() to have run first, because adapter is null
		 * before it.
		 */
		public void setItemChecked(int index, boolean checked) {
			if(index >= 0 && index < items.size() && mode == 1) {
				if(checkedItems.indexOfKey(index) >= 0 && !checked) {
					checkedItems.delete(index);
					adapter.notifyDataSetChanged();
				} else if(checkedItems.indexOfKey(index) < 0 && checked) {
					checkedItems.put(index, true);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Replaces the shared negative handler with one that dismisses first and then calls
		 * clickListener with BUTTON_NEUTRAL. negativeListener stays unset.
		 */
		public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener clickListener) {
			if(positiveButtonLayout == null || negativeButtonLayout == null)
				return this;
			bottomMargin.setVisibility(View.GONE);
			buttonContainer.setVisibility(View.VISIBLE);
			negativeButtonLayout.setVisibility(View.VISIBLE);
			negativeButton.setText(text);
			negativeButton.setText(text);
			negativeButtonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialog != null) {
						try {
							if(dialog.isShowing()) {
								dialog.dismiss();
							}
						} catch(Exception ex) {
						}
					}
					if(clickListener != null)
						clickListener.onClick(dialog, BUTTON_NEUTRAL);
					
				}
			});
			// Only the negative button stays visible, even if setPositiveButton ran earlier.
			// Nulling both fields makes later calls to either button setter return early.
			positiveButtonLayout.setVisibility(View.GONE);
			negativeButtonLayout = null;
			positiveButtonLayout = null;

			showDivider = true;
			return this;
		}
		
		/**
		 * Stored on each row view with setTag. checkBox is filled only in modes 1 and 2 and stays
		 * null otherwise.
		 */
		public class ItemViewHolder {
			public ImageView icon;
			public TextView titleText;
			public TextView subtitleText;
			public CheckBox checkBox;
		}

		/**
		 * Reads items, subtitles, iconResIds, checkedItems and disabledItems from the Builder on
		 * every getView, so a notifyDataSetChanged call shows changes made to those fields.
		 */
		public class ItemAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout layout = (LinearLayout) convertView;
				ItemViewHolder vh;
				// Inflates only when there is no recycled view. The holder goes into the tag, so
				// recycled rows skip findViewById.
				if (null == layout) {
					switch(mode){
					case 0:
						layout = (LinearLayout) inflater.inflate(R.layout.common_contextmenu_default, parent, false);
						vh = new ItemViewHolder();
						vh.titleText = (TextView) layout.findViewById(R.id.tvContent);
						vh.subtitleText = (TextView) layout.findViewById(R.id.tvContentSub);
						vh.icon = (ImageView) layout.findViewById(R.id.ivIcon);
						break;
					case 1:
						layout = (LinearLayout) inflater.inflate(R.layout.common_contextmenu_check, parent, false);
						vh = new ItemViewHolder();
						vh.titleText = (TextView) layout.findViewById(R.id.tvContent);
						vh.subtitleText = (TextView) layout.findViewById(R.id.tvContentSub);
						vh.icon = (ImageView) layout.findViewById(R.id.ivIcon);
						vh.checkBox = (CheckBox) layout.findViewById(R.id.cbCheck);
						break;
					case 2:
						layout = (LinearLayout) inflater.inflate(R.layout.common_contextmenu_radio, parent, false);
						vh = new ItemViewHolder();
						vh.titleText = (TextView) layout.findViewById(R.id.tvContent);
						vh.subtitleText = (TextView) layout.findViewById(R.id.tvContentSub);
						vh.icon = (ImageView) layout.findViewById(R.id.ivIcon);
						vh.checkBox = (CheckBox) layout.findViewById(R.id.cbCheck);
						break;
					case 3:
						layout = (LinearLayout) inflater.inflate(R.layout.common_contextmenu_with_icon, parent, false);
						vh = new ItemViewHolder();
						vh.titleText = (TextView) layout.findViewById(R.id.tvContent);
						vh.subtitleText = (TextView) layout.findViewById(R.id.tvContentSub);
						vh.icon = (ImageView) layout.findViewById(R.id.ivIcon);
						break;
					default:
						return null;
					}

					layout.setTag(vh);
				}

				vh = (ItemViewHolder) layout.getTag();
				String item = items.get(position);
				if(vh != null) {
					vh.titleText.setText(item);
					vh.titleText.setEnabled(isEnabled(position));
					if(vh.icon!=null){
						// An icon shows only when iconResIds has an entry for the row that is not
						// -1. For example, with two entries, rows 2 onward show no icon.
						if(position<iconResIds.size()){
							int iconResId = iconResIds.get(position);
							if(iconResId!=-1){
								vh.icon.setVisibility(View.VISIBLE);
								vh.icon.setImageResource(iconResId);
							}else
								vh.icon.setVisibility(View.GONE);
						}else
							vh.icon.setVisibility(View.GONE);
					}

					if(vh.subtitleText!=null){
						// Subtitles follow the same rule: a missing or null entry hides the line.
						if(position<subtitles.size()){
							String subtitse = subtitles.get(position);
							if(subtitse!=null){
								vh.subtitleText.setVisibility(View.VISIBLE);
								vh.subtitleText.setText(subtitse);
								vh.subtitleText.setEnabled(isEnabled(position));
							}else
								vh.subtitleText.setVisibility(View.GONE);
						}else
							vh.subtitleText.setVisibility(View.GONE);

					}


					// The check state is set from checkedItems on every bind, because a recycled
					// view still shows its previous row's state.
					if(vh.checkBox != null) {
						if(checkedItems.indexOfKey(position) >= 0)
							vh.checkBox.setChecked(true);
						else
							vh.checkBox.setChecked(false);
						vh.checkBox.setEnabled(isEnabled(position));
					}
				}
				return layout;
			}

			@Override
			public boolean isEnabled(int position) {
				// A row counts as enabled unless it is in disabledItems. getView uses this to grey
				// out the text, subtitle and checkbox.
				return disabledItems.indexOfKey(position) < 0;
			}
		}
	}
}
