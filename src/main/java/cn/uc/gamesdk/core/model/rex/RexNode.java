/*
 * Mutable description of one resource node: its code, name and entry page. getDirName returns the
 * code itself, so changing the code also changes the directory name the node reports.
 */
package cn.uc.gamesdk.core.model.rex;

/**
 * 资源节点：节点代码、名称和入口页面（相对节点目录或完整地址）；节点文件放在以节点代码命名的目录下
 */
public class RexNode {
	private String code;
	private String name;
	private String entry;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	/**
	 * 节点在资源项目中的目录名，即节点代码
	 */
	public String getDirName() {
		return code;
	}
}
