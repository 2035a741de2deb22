package com.renlavex.modle;

public class ResponseData {

	private final String json;

	public ResponseData(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}
}
