package com.ei.inspect.wobs;

// a picture from the inspectors' device, its data a base64 data URL
public class PictureUpload {
	protected String id;
	protected String mimeType;
	protected String data;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
