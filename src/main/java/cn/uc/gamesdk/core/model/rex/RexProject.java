/*
 * Mutable description of one resource project: its id, version, node list and a map of client API
 * nodes keyed by string. The collections are returned and replaced by reference. shouldMakeDir
 * checks whether the project's directory exists under the app's internal files directory.
 */
package cn.uc.gamesdk.core.model.rex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import cn.uc.gamesdk.core.download.ClientApiNode;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 资源项目：项目id（也是其在 ucgamesdk/ui 下的目录名）、版本、资源节点和客户端API入口映射
 */
public class RexProject {
	private String id;
	private String version;
	private ArrayList<RexNode> nodes = new ArrayList<RexNode>();
	private HashMap<String, ClientApiNode> clientApiNodeMap = new HashMap<String, ClientApiNode>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<RexNode> getNodes() {
		return nodes;
	}

	public void setNodes(ArrayList<RexNode> nodes) {
		this.nodes = nodes;
	}

	public HashMap<String, ClientApiNode> getClientApiNodeMap() {
		return clientApiNodeMap;
	}

	public void setClientApiNodeMap(HashMap<String, ClientApiNode> clientApiNodeMap) {
		this.clientApiNodeMap = clientApiNodeMap;
	}

	/**
	 * 项目目录（内部存储的 ucgamesdk/ui/项目id）尚不存在时需要创建
	 */
	public boolean shouldMakeDir() {
		// GlobalVars.context must be set before this call. For id "p1" it checks
		// files/ucgamesdk/ui/p1 and returns true when that path does not exist.
		return !new File(GlobalVars.context.getFilesDir(), "ucgamesdk" + File.separator + "ui" + File.separator + id).exists();
	}
}
