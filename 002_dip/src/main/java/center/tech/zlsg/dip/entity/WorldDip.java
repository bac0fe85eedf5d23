/*
 * Public-field holder for one world entry returned by the world list.
 */
package center.tech.zlsg.dip.entity;

/**
 * 区服列表项
 */
public class WorldDip {
	public String sid;
	public String sname;
	public String net_host;
	public String net_remote;
	public String dip_port;
	public String pid;
	public String pname;
	public String domain;
}
