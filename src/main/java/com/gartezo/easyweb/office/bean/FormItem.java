/*
 * One form row: label, shown text, key and value to submit, plus required and editable flags.
 */
package com.gartezo.easyweb.office.bean;

/**
 * 表单项：标签、显示文字、提交的键与值
 */
public class FormItem {
	private String label;
	private String text;
	private String key;
	private String value;
	private boolean required;
	/**
	 * Defaults to true; there is no setter, so only the four-argument constructor can change it.
	 */
	private boolean editable = true;

	public FormItem(String label, String text, String key) {
		this.label = label;
		this.text = text;
		this.key = key;
		// value starts equal to text, so an untouched field submits what it shows; after that,
		// setText and setValue each change only one of them.
		this.value = text;
	}

	public FormItem(String label, String text, String key, boolean editable) {
		this(label, text, key);
		this.editable = editable;
	}

	public String getLabel() {
		return label;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isEditable() {
		return editable;
	}
}
