/*
 * Adapts a list of history rows, each a map from column id to value, for a list view. It builds
 * one HistoryItemView per row and hands each view the shared ItemCallback, so row events reach the
 * caller.
 */
package cn.uc.gamesdk.core.ui.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.uc.gamesdk.core.ui.view.callback.ItemCallback;

import java.util.List;
import java.util.Map;

/**
 * 历史用户列表适配器
 */
public class UserHistoryListAdapter extends BaseAdapter implements ListAdapter {

    public static final int COLUMN_ACCOUNT = 1;

    public static final int COLUMN_NAME = 2;

    public static final int COLUMN_SELECTED = 3;

    private static final String TAG = "UserHistorylistAdapter";

    private Context context;

    private List<Map<Integer, Object>> items;

    private int[] columnIds;

    /**
     * getCount reports this cached size, so changes made to the list in place are not seen until
     * setItems is called.
     */
    private int count = 0;

    private ItemCallback<Integer> callback;

    /**
     * 构造方法
     * 
     * @param context 上下文对象
     * @param items 填充数据
     * @param columnIds 数据列索引
     * @param callback 回调类
     */
    public UserHistoryListAdapter(
        Context context,
        List<Map<Integer, Object>> items,
        int[] columnIds,
        ItemCallback<Integer> callback) {
        this.context = context;
        this.items = items;
        this.columnIds = columnIds;
        this.callback = callback;
        count = items.size();
    }

    /**
     * 设置该适配器的数据
     * 
     * @param items 适配器的数据
     */
    public void setItems(List<Map<Integer, Object>> items) {
        this.items = items;
        count = this.items.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is created on every call and convertView is never reused.
        HistoryItemView itemView = new HistoryItemView(context, position);
        itemView.setCallback(callback);
        Map<Integer, Object> data = items.get(position);
        // The loop runs data.size() times, so columnIds needs at least that many ids; a 3-entry
        // row reads columnIds[0..2] and uses each id as the map key.
        for (int i = 0; i < data.size(); i++) {
            itemView.setColumnValue(columnIds[i], data.get(columnIds[i]));
        }
        return itemView;
    }
}
