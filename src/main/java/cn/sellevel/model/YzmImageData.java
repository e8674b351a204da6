/*
 * Two-field bean read as a pair: callers check isSuccess before deciding how to use code.
 */
package cn.sellevel.model;

/** 图片验证码校验的返回：成功时 code 为短信验证码，否则为新的图片（Base64） */
public class YzmImageData {
	private boolean success;
	private String code;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
