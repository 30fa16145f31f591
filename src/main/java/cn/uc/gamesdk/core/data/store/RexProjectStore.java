/*
 * Persists resource projects in the "rexProject" table, keyed by project id. Each project is
 * converted to and from JSON as an id plus a list of nodes, each holding a code and an entry.
 */
package cn.uc.gamesdk.core.data.store;

import cn.uc.gamesdk.core.model.rex.RexNode;
import cn.uc.gamesdk.core.model.rex.RexProject;
import cn.uc.gamesdk.core.storage.db.AccountFileStore;
import cn.uc.gamesdk.core.storage.db.RecordTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已下载的资源项目（由更新模块写入账号数据库）：按项目 key 查找项目及其资源节点
 */
public class RexProjectStore extends RecordTable<RexProject> {

	public RexProjectStore(AccountFileStore file) {
		super(file, "rexProject");
	}

	@Override
	protected String keyOf(RexProject record) {
		return record.getId();
	}

	@Override
	protected long timeOf(RexProject record) {
		// Projects carry no time, so every record reports 0.
		return 0;
	}

	@Override
	protected JSONObject toJson(RexProject record) {
		JSONObject json = new JSONObject();
		try {
			JSONArray nodes = new JSONArray();
			for (RexNode node : record.getNodes()) {
				// Each node becomes {"code":..., "entry":...}, and fromJson reads the same two
				// keys back.
				nodes.put(new JSONObject().put("code", node.getCode()).put("entry", node.getEntry()));
			}
			json.put("id", record.getId()).put("nodes", nodes);
		} catch (Exception e) {
			// 字段均为字符串，不会出错
		}
		return json;
	}

	@Override
	protected RexProject fromJson(JSONObject json) {
		RexProject project = new RexProject();
		project.setId(json.optString("id"));
		// Without a "nodes" array, the project is returned with no nodes added.
		JSONArray nodes = json.optJSONArray("nodes");
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject item = nodes.optJSONObject(i);
			RexNode node = new RexNode();
			// A node missing either key gets an empty string, since optString defaults to "".
			node.setCode(item.optString("code"));
			node.setEntry(item.optString("entry"));
			project.getNodes().add(node);
		}
		return project;
	}

	/**
	 * @return 当前资源项目，未下载过时为 null
	 */
	public RexProject find(String key) {
		// A null key returns null without touching the table.
		return key == null ? null : findRow(key);
	}

	public ArrayList<RexNode> findNodes(RexProject project) {
		return project.getNodes();
	}
}
