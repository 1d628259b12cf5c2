/*
 * Fixed list of school types, each an id with a display name, and lookups built from that list.
 * sList gives the display order, and the static block copies it into an id-to-name map that keeps
 * that order. hasMajor checks an id against a separate id array and does not read the list. Ids do
 * not follow display order; for example, 7 comes third.
 */
package com.obdedex.com.account.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class SchoolTypeModel {
	private static SchoolTypeModel[] sList = new SchoolTypeModel[] {
			new SchoolTypeModel(1, "小学"),
			new SchoolTypeModel(2, "初中"),
			new SchoolTypeModel(7, "高中"),
			new SchoolTypeModel(6, "中专技校"),
			new SchoolTypeModel(3, "大学"),
			new SchoolTypeModel(4, "专科"),
			new SchoolTypeModel(5, "海外大学")
	};
	
	/**
	 * Returns only the name, so widgets that render items through toString show the bare type
	 * name.
	 */
	@Override
	public String toString() {
		return mName;
	}
	
	private int mId;
	private String mName;
	
	public static SchoolTypeModel[] getList() {
		return sList;
	}
	
	/**
	 * 学校类型名
	 */
	public static String getTypeName(int id) {
		// Returns null for an id that is not in sList.
		return sTypes.get(id);
	}
	/**
	 * Must be declared before the static block below, since static initializers run in text order
	 * and the block fills this map.
	 */
	private static Map<Integer, String> sTypes = new LinkedHashMap<Integer, String>();
	static {
		for (SchoolTypeModel m : sList) {
			sTypes.put(m.getId(), m.getName());
		}
	}
	
	
	/**
	 * Ids whose school types take a major: 3 大学, 4 专科, 5 海外大学 and 6 中专技校.
	 */
	private static int[] sHasMajor = new int[]{3, 4, 5, 6};
	
	public static boolean hasMajor(int id) {
		for (int i = 0; i < sHasMajor.length; i++) {
			if (sHasMajor[i] == id) {
				return true;
			}
		}
		return false;
	}
	
	public SchoolTypeModel(){}
	
	public SchoolTypeModel(int id, String name) {
		mId = id;
		mName = name;
	}

	public int getId() {
		return mId;
	}
	public void setId(int id) {
		mId = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	
}
