package cn.uc.gamesdk.core.ui.view.callback;

/**
 * 列表项的回调：列表（如历史账号下拉）把用户对某一项的操作告诉持有者
 */
public interface ItemCallback<T> {

	/**
	 * @param action 操作标识
	 * @param data 操作所涉及的数据（所选的记录、项的位置或剩余项数）
	 */
	void onCallback(T action, Object data);
}
