/*
 * Holds a list of AudioChoiceItem entries, a title, three message strings and a switch_asset flag,
 * with plain accessors and no logic.
 */
package com.vallatia.whitebeam.cordova;

import java.util.ArrayList;

public class AudioChoice {
	
	private ArrayList<AudioChoiceItem> choices;
	private String title;
	private String empty_message;
	private String cancel_message; 
	private String ok_message ;
	/**
	 * switch_asset is package-private and defaults to false until it is set.
	 */
	boolean switch_asset;
	public boolean isSwitch_asset() {
		return switch_asset;
	}
	public void setSwitch_asset(boolean switch_asset) {
		this.switch_asset = switch_asset;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEmpty_message() {
		return empty_message;
	}
	public void setEmpty_message(String empty_message) {
		this.empty_message = empty_message;
	}
	public String getCancel_message() {
		return cancel_message;
	}
	public void setCancel_message(String cancel_message) {
		this.cancel_message = cancel_message;
	}
	public String getOk_message() {
		return ok_message;
	}
	public void setOk_message(String ok_message) {
		this.ok_message = ok_message;
	}
	/**
	 * getChoices returns the stored list itself, and setChoices keeps the caller's list, so
	 * changes made through either are shared.
	 */
	public ArrayList<AudioChoiceItem> getChoices() {
		return choices;
	}
	public void setChoices(ArrayList<AudioChoiceItem> choices) {
		this.choices = choices;
	}

}
