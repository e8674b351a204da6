/*
 * Wrapper around the list of ServicePackDetail items in a pack-detail reply.
 */
package cn.sellevel.model;

import java.util.List;

public class ServicePackDetailData {
	private List<ServicePackDetail> list;

	public List<ServicePackDetail> getList() {
		return list;
	}

	public void setList(List<ServicePackDetail> list) {
		this.list = list;
	}
}
