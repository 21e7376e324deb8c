package app.club.ui.holder;

import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.SelectableItem;
import app.base.activity.SelectionMode;

/**
 * ViewHolder의 기본 클래스.
 * 현재 선택모드를 유지하며, 선택모드가 바뀐 경우 바인드된 로우객체를 다시 바인드할 수 있도록 한다.
 * 클릭 시 쓰로틀 기능을 제공하는 클릭 리스너와 선택 리스너를 제공한다.
 * @param 	<DataType>		바인드되는 객체(로우객체의 데이타) 타입
 * @param 	<DataRow>		바인드되는 객체(로우객체) 타입
 */
public abstract class RowViewHolder<DataType, DataRow extends SelectableItem<DataType>> extends RecyclerView.ViewHolder {
	
	/**
	 * Last item given to setRow. setMode rebinds it only when a forced update is asked for and it
	 * is not null.
	 */
	public DataRow row;
	public SelectionMode mode = SelectionMode.NORMAL;
	
	public RowViewHolder(View itemView) {
		super(itemView);
	}
	
	public void setRow(DataRow item) {
		this.row = item;
	}

	/** The same as setRow, under the name some adapters bind by. */
	public final void bind(DataRow item) {
		setRow(item);
	}
	
	/**
	 * 선택 모드를 설정한다.
	 * @param mode 변경된 선택 모드
	 * @param forceUpdate 현재 로우를 다시 바인드할지 여부
	 */
	public void setMode(SelectionMode mode, boolean forceUpdate) {
		// The mode is stored before the rebind so that an overriding setRow already sees the new
		// mode.
		this.mode = mode;
		if (forceUpdate && row != null) {
			setRow(row);
		}
	}

	/**
	 * 클릭된 아이템과 선택 상태를 같이 전달하는 커스텀 리스너.
	 */
	public interface RowStateListener<DataType> {
		void onStateChanged(DataType item, boolean selected);
	}

	/**
	 * <code>android.view.View.OnClickListener</code>와 매우 유사하지만,
	 * 클릭된 아이템의 인스턴스를 전달받을 수 있다.
	 */
	public interface RowClickListener<DataRow> {
		void onRowClick(DataRow item);
	}
	
	/**
	 * 선택 시, 선택된 아이템을 전달.
	 */
	public interface RowSelectListener<DataRow> {
		void onRowSelect(DataRow item);
	}
	
	/**
	 * 내부적으로 500 ms 이내에는 재클릭시 콜이 올라오지 않게 한다.
	 */
	public static class ThrottledRowClickListener<DataRow> implements RowClickListener<DataRow> {

		public long lastClickTime;
		public final RowClickListener<DataRow> delegate;
		
		public ThrottledRowClickListener(RowClickListener<DataRow> delegate) {
			this.delegate = delegate;
		}
		
		@Override
		public void onRowClick(DataRow item) {
			final long current = SystemClock.uptimeMillis();
			// The bound is inclusive, so a click exactly 500 ms after the last accepted one is
			// still dropped. Dropped clicks do not move lastClickTime.
			if (current - lastClickTime <= 500) {
				return;
			}
			lastClickTime = current;
			delegate.onRowClick(item);
		}
	}
	
	/**
	 * 내부적으로 500 ms 이내에는 재선택시 콜이 올라오지 않게 한다.
	 */
	public static class ThrottledRowSelectListener<DataType> implements RowSelectListener<DataType> {

		public long lastSelectTime;
		public final RowSelectListener<DataType> delegate;
		
		public ThrottledRowSelectListener(RowSelectListener<DataType> delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onRowSelect(DataType item) {
			final long current = SystemClock.uptimeMillis();
			// Same rule as the click listener: the bound is inclusive, and only accepted
			// selections reset lastSelectTime.
			if (current - lastSelectTime <= 500) {
				return;
			}
			lastSelectTime = current;
			delegate.onRowSelect(item);
		}
	}
}
