package com.ei.inspect.wobs;

// one choice of an inspection member, such as roofDrain
public class ListOption {
	protected String member;
	protected String value;
	protected String label;
	
	public ListOption(String member, String value, String label) {
		this.member = member;
		this.value = value;
		this.label = label;
	}

	public String getMember() {
		return member;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
