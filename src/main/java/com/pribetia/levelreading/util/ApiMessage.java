/*
 * Holds one API result: whether it succeeded, a payload as a string and an error message. These
 * stay false and null until set.
 */
package com.pribetia.levelreading.util;

/**
 * 接口返回结果
 */
public class ApiMessage {

	private boolean success;
	private String data;
	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
