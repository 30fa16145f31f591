/*
 * Pops up a list of saved accounts and lets the user pick or delete one; dialogType decides
 * whether the accounts come from the local account store or the login-history store. show builds
 * row maps for the adapter and a parallel list of account objects kept at the same indexes,
 * skipping empty accounts and any containing "#". Picking a row passes its account object to the
 * callback with action 1 and dismisses the dialog. Deleting goes through a confirmation dialog and
 * removeEntry, which removes from storage first and trims both lists only on success. show creates
 * a new dialog from the builder returned by getBuilder on every call, so settings made on that
 * builder beforehand apply.
 */
package cn.uc.gamesdk.core.ui.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.uc.gamesdk.core.model.LoginHistory;
import cn.uc.gamesdk.core.model.UcAccount;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.storage.db.AccountHistoryStore;
import cn.uc.gamesdk.core.data.store.UcAccountStore;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.view.callback.ItemCallback;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;
import cn.uc.gamesdk.global.GlobalVars;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class LoginHistoryDialog {

	public static final int TYPE_LOCAL = 0;

	public static final int TYPE_REMOTE = 1;

	public static final int ACTION_DELETE = 1;
	private static final String TAG = "LoginHistoryDialog";

	private static final String SCROLL_BAR_IMAGE = "scroll.9.png";
	private static final String DIALOG_BACKGROUND_IMAGE = "dialog_bg.9.png";

	private int dialogType;

	private int marginLeft = 25;
	private int marginRight = 25;
	private int marginTop = 30;
	private int marginBottom = 30;
	/**
	 * With more accounts than this, the list height is capped at this many item heights and the
	 * list scrolls.
	 */
	private int maxVisibleItems = 5;
	private AlertDialog dialog = null;
	private LinearLayout container = null;
	private ListView listView = null;
	private UserHistoryListAdapter adapter = null;
	private AlertDialog.Builder builder;
	private ItemCallback<Integer> callback;
	private Context context;
	/**
	 * True from show until the dialog is dismissed by any means.
	 */
	public boolean showing = false;

	public LoginHistoryDialog(Context context, int dialogType, ItemCallback<Integer> callback) {
		this(context, callback);
		this.dialogType = dialogType;
	}

	/**
	 * Defaults to TYPE_LOCAL; the three-argument constructor overrides it afterwards.
	 */
	public LoginHistoryDialog(Context context, ItemCallback<Integer> callback) {
		this.dialogType = TYPE_LOCAL;
		this.context = context;
		this.builder = new AlertDialog.Builder(context);
		this.callback = callback;
	}

	private void removeEntry(List<Map<Integer, Object>> items, int i, List<Object> accounts) {
		// The account string from the row is the deletion key for either store.
		Object selectedObj = items.get(i).get(UserHistoryListAdapter.COLUMN_ACCOUNT);
		boolean ret = deleteAccount(selectedObj.toString());
		// Nothing changes in the lists or the view unless the store reported a removal, so a
		// failed delete leaves the row in place.
		if (ret) {
			// items and accounts lose the same index, keeping row i paired with accounts.get(i).
			items.remove(i);
			String uid;
			if (TYPE_REMOTE == dialogType) {
				uid = ((LoginHistory) accounts.remove(i)).getAccount();
			} else {
				uid = ((UcAccount) accounts.remove(i)).getAccount();
			}

			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			if (items.size() <= 0) {
				// Action 2 with a count of 0 tells the caller the list is now empty, then the
				// dialog closes.
				callback.onCallback(2, items.size());
				dialog.dismiss();
			} else if (items.size() < 5) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
				params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
				container.updateViewLayout(listView, params);
			}

			// Deleting the account equal to GlobalVars.defaultUcid is also reported, as action 3
			// (ACTION_DELETE + 2) with no payload.
			if (GlobalVars.defaultUcid.equals(uid)) {
				callback.onCallback(ACTION_DELETE + 2, null);
			}
		}

	}

	private boolean deleteAccount(String account) {
		if (TYPE_REMOTE == dialogType) {
			return deleteRemoteAccount(account);
		} else {
			return deleteLocalAccount(account);
		}
	}

	private boolean deleteLocalAccount(String account) {
		UcAccountStore accountStore = AccountStores.ucAccountStore();
		UcAccount uaBean = new UcAccount();
		uaBean.setAccount(account);
		int ret = accountStore.delete(uaBean);
		// Both stores are cleared on every call, and the result is true if either removed the
		// account; for example, an account present only in history still counts as deleted.
		return AccountStores.historyStore().remove(account) || ret > 0;
	}

	private ArrayList<UcAccount> loadLocalAccounts() {
		return AccountStores.ucAccountStore().getRecords();
	}

	private boolean deleteRemoteAccount(String account) {
		AccountHistoryStore accountStore = AccountStores.historyStore();
		LoginHistory accountBean = new LoginHistory();
		accountBean.setAccount(account);
		// The LoginHistory only carries the account string through; removal is by account.
		return accountStore.remove(accountBean.getAccount());
	}

	private ArrayList<LoginHistory> loadRemoteAccounts() {
		return AccountStores.historyStore().getRecords();
	}

	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	public void show(String selectedUserName) {
		this.dialog = builder.create();
		this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showing = false;
			}
		});
		this.dialog.setCanceledOnTouchOutside(true);
		this.dialog.getWindow().setBackgroundDrawable(WidgetDrawableUtil.loadDrawable(context, DIALOG_BACKGROUND_IMAGE));
		dialog.show();
		showing = true;
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Width is set on the live window after show(), with 460 dip converted to pixels.
		layoutParams.width = ScreenUtil.dipToPx(460);
		// Replaces the whole flags field, clearing every window flag the dialog had.
		layoutParams.flags = 0;
		window.setAttributes(layoutParams);
		listView = new ListView(context);
		final List<Map<Integer, Object>> items = new ArrayList<Map<Integer, Object>>();
		final int[] itemIds = new int[] { UserHistoryListAdapter.COLUMN_ACCOUNT,
				UserHistoryListAdapter.COLUMN_NAME, UserHistoryListAdapter.COLUMN_SELECTED };
		// Holds the LoginHistory or UcAccount objects in row order; the click and delete handlers
		// index into it.
		final List<Object> accounts = new ArrayList<Object>();
		if (TYPE_REMOTE == this.dialogType) {
			for (Iterator<LoginHistory> ite = loadRemoteAccounts().iterator(); ite.hasNext();) {
				Map<Integer, Object> item = new HashMap<Integer, Object>();
				LoginHistory account = ite.next();
				String uid = account.getAccount();
				if (StringUtils.isNotEmpty(uid)) {
					// An account that is empty or contains "#" gets neither a row nor an entry in
					// accounts, so the indexes stay in step.
					if (!uid.contains("#")) {
						accounts.add(account);
						item.put(itemIds[0], account.getAccount());
						item.put(itemIds[1], account.getAccount());
						// Only a non-null exact match is marked selected; showWithoutSelection
						// passes "", which no row can match because empty accounts are skipped.
						if (selectedUserName != null && selectedUserName.equals(uid)) {
							item.put(itemIds[2], true);
						} else {
							item.put(itemIds[2], false);
						}
						items.add(item);
					}
				}
			}
		} else {
			for (Iterator<UcAccount> ite = loadLocalAccounts().iterator(); ite.hasNext();) {
				Map<Integer, Object> item = new HashMap<Integer, Object>();
				UcAccount account = ite.next();
				String uid = account.getAccount();
				if (StringUtils.isNotEmpty(uid)) {
					if (!uid.contains("#")) {
						accounts.add(account);
						item.put(itemIds[0], account.getAccount());
						item.put(itemIds[1], account.getAccount());
						if (selectedUserName != null && selectedUserName.equals(uid)) {
							item.put(itemIds[2], true);
						} else {
							item.put(itemIds[2], false);
						}
						items.add(item);
					}
				}
			}
		}

		adapter = new UserHistoryListAdapter(context, items, itemIds, new ItemCallback<Integer>() {
			@Override
			public void onCallback(Integer action, Object obj) {
				switch (action) {
				case ACTION_DELETE:
					// obj is the row index from the adapter; it is captured now and used when the
					// user confirms.
					final int i = (Integer) obj;
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					String msg = "确定要删除账号%s?";
					builder.setMessage(String.format(msg, items.get(i).get(UserHistoryListAdapter.COLUMN_ACCOUNT)));
					// The back key does not dismiss it, so it closes through its two buttons.
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							removeEntry(items, i, accounts);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					break;
				default:
					break;
				}
			}
		});
		//通过反射替换ListView的滚动条图片
		try {
			// Walks View.mScrollCache, its scrollBar and that object's mVerticalThumb to swap in
			// the custom thumb; any missing field or access error falls to the catch, and the
			// default scrollbar stays.
			Field mScrollCache = android.view.View.class.getDeclaredField("mScrollCache");
			mScrollCache.setAccessible(true);
			Object cacheObj = mScrollCache.get(listView);
			Field scrollBar = mScrollCache.getType().getDeclaredField("scrollBar");
			scrollBar.setAccessible(true);
			Object scrollBarObj = scrollBar.get(cacheObj);
			Field mVerticalThumb = scrollBar.getType().getDeclaredField("mVerticalThumb");
			mVerticalThumb.setAccessible(true);
			Drawable verticalThumb = (Drawable) mVerticalThumb.get(scrollBarObj);
			mVerticalThumb.set(scrollBarObj, WidgetDrawableUtil.loadDrawable(context, SCROLL_BAR_IMAGE));

		} catch (Exception e) {
			Logger.error(TAG, "show", "替换对话框滚动条出错");
		}
		listView.setAdapter(adapter);
		listView.cancelLongPress();
		listView.setCacheColorHint(0);
		listView.setSmoothScrollbarEnabled(true);
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> aobj, View view, int i, long l) {
				// Passes the account object (UcAccount or LoginHistory, per dialogType) with
				// action 1, then closes.
				LoginHistoryDialog.this.callback.onCallback(1, accounts.get(i));
				LoginHistoryDialog.this.dialog.dismiss();
			}
		});
		container = new LinearLayout(context);
		LinearLayout.LayoutParams params;
		// With more than maxVisibleItems accounts the height is fixed at item height times
		// maxVisibleItems, for example 5 rows' worth for 8 accounts; otherwise the list wraps its
		// content.
		if (accounts.size() > maxVisibleItems) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtil
					.dipToPx(HistoryItemView.itemHeight) * maxVisibleItems, 17.0F);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
		}
		params.setMargins(this.marginLeft, this.marginTop, this.marginRight, this.marginBottom);
		container.addView(listView, params);
		this.dialog.setContentView(container);
	}

	/**
	 * Null until show has built the container.
	 */
	public View getView() {
		return container;
	}

	public void showWithoutSelection() {
		// Shows the list with no row marked as selected.
		show("");
	}
}
