/*
 * Builds one row of the history list as a horizontal layout: a single-line name that takes all
 * leftover width, and a delete button as wide as the row's minimum height. The row remembers the
 * position it was created for and reports it with ACTION_DELETE when delete is tapped. A list
 * adapter fills the row column by column through setColumnValue.
 */
package cn.uc.gamesdk.core.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.view.callback.ItemCallback;
import cn.uc.gamesdk.core.util.ScreenUtil;

/**
 * 历史账号下拉列表中的一行：账号名（当前所选账号高亮）和删除按钮，点删除时通知回调这一行的位置
 */
@SuppressLint("ViewConstructor")
public class HistoryItemView extends LinearLayout {

	/**
	 * 行高（dp）
	 */
	public static final int itemHeight = 48;

	private static final String TEXT_COLOR = "#333333";
	private static final String SELECTED_TEXT_COLOR = "#ff6600";
	private static final String DELETE_COLOR = "#a0a0a0";

	private final int position;
	private final TextView nameView;
	private ItemCallback<Integer> callback;

	public HistoryItemView(Context context, int position) {
		super(context);
		this.position = position;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(ScreenUtil.dipToPx(itemHeight));
		int padding = ScreenUtil.dipToPx(12);
		setPadding(padding, 0, padding, 0);

		nameView = new TextView(context);
		nameView.setTextSize(18);
		nameView.setSingleLine(true);
		nameView.setTextColor(Color.parseColor(TEXT_COLOR));
		addView(nameView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

		TextView deleteView = new TextView(context);
		deleteView.setText("\u00d7");
		deleteView.setTextSize(24);
		deleteView.setTextColor(Color.parseColor(DELETE_COLOR));
		deleteView.setGravity(Gravity.CENTER);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback must be set before the first tap; with none set, this throws
				// NullPointerException.
				callback.onCallback(LoginHistoryDialog.ACTION_DELETE, HistoryItemView.this.position);
			}
		});
		addView(deleteView, new LinearLayout.LayoutParams(ScreenUtil.dipToPx(itemHeight), LayoutParams.MATCH_PARENT));
	}

	public void setCallback(ItemCallback<Integer> callback) {
		this.callback = callback;
	}

	/**
	 * 填入一列的值：第 1 列账号标识（不显示），第 2 列显示名，第 3 列是否为当前所选账号
	 */
	public void setColumnValue(int columnId, Object value) {
		// Columns other than name and selected, including the account-id column, are ignored.
		switch (columnId) {
		case UserHistoryListAdapter.COLUMN_NAME:
			// String.valueOf shows a null value as the text "null".
			nameView.setText(String.valueOf(value));
			break;
		case UserHistoryListAdapter.COLUMN_SELECTED:
			// Only Boolean.TRUE highlights the name; null or any non-Boolean value shows the
			// normal color.
			boolean selected = Boolean.TRUE.equals(value);
			nameView.setTextColor(Color.parseColor(selected ? SELECTED_TEXT_COLOR : TEXT_COLOR));
			break;
		}
	}
}
