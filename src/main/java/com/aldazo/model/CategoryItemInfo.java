package com.aldazo.model;

/**
 * One news channel. IsChecked and Display hold "1" (shown as a tab) or "0"; the headline entry that
 * the screens add by hand carries only Id and Name.
 */
public class CategoryItemInfo {

	private String Id; // 频道ID
	private String Name; // 频道名称
	/**
	 * Both flags are null on the hand-added headline entry, so calling a method on them for that
	 * entry throws.
	 */
	private String IsChecked; // 是否选中
	private String Display; // 是否显示

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIsChecked() {
		return IsChecked;
	}

	public void setIsChecked(String isChecked) {
		IsChecked = isChecked;
	}

	public String getDisplay() {
		return Display;
	}

	public void setDisplay(String display) {
		Display = display;
	}

}
