/*
 * Holds the two parallel lists that the contact list adapter uses: group maps and, at the same
 * index, each group's contacts.
 */
package com.gartezo.easyweb.office.bean;

import com.gartezo.easyweb.office.dao.bo.SysAddrBook;

import java.util.List;
import java.util.Map;

/**
 * 通讯录列表数据集：分组与各组联系人
 */
public class ListViewDataSet {
	private List<Map<String, String>> groups;
	private List<List<SysAddrBook>> childs;

	public List<Map<String, String>> getGroups() {
		return groups;
	}

	public void setGroups(List<Map<String, String>> groups) {
		this.groups = groups;
	}

	public List<List<SysAddrBook>> getChilds() {
		return childs;
	}

	public void setChilds(List<List<SysAddrBook>> childs) {
		this.childs = childs;
	}
}
