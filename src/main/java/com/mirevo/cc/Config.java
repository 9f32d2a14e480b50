/*
 * Holds reader display settings as plain fields; MySql fills it from the config table and writes
 * it back, and fields no row sets keep their Java defaults.
 */
package com.mirevo.cc;

public class Config {

	private float fontSize;
	private int light;
	private int contentBg;
	private int fontColor;
	private boolean isTraditional;

	public Config() {
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getContentBg() {
		return contentBg;
	}

	public void setContentBg(int contentBg) {
		this.contentBg = contentBg;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public boolean isTraditional() {
		return isTraditional;
	}

	/**
	 * Takes the stored integer column: 0 gives false, and any other value, such as 1 or -1, gives
	 * true.
	 */
	public void setTraditional(int isTraditional) {
		this.isTraditional = (isTraditional != 0);
	}

}
