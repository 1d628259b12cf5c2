/*
 * Holds the blood-type choices as two parallel arrays, where each display label and its stored
 * code share one index.
 */
package com.obdedex.com.account.model;

public class BloodModel {

	private String[] BooldName =new String[]{"A型","B型","O型","AB型","未解之谜"};
	public String[] getBooldName() {
		return BooldName;
	}

	public void setBooldName(String[] booldName) {
		this.BooldName = booldName;
	}

	public String[] getBooldValue() {
		return BooldValue;
	}

	public void setBooldValue(String[] booldValue) {
		this.BooldValue = booldValue;
	}

	/**
	 * Keep this array the same length and order as BooldName, because a label and its code are
	 * matched by position.
	 */
	private String[] BooldValue = new String[] {"A","B","O","AB","none"};  // 血型不在选项中，统一定义为none
}
