/*
 * Plain bean holding a single code string from a server reply.
 */
package cn.sellevel.model;

/** 获取验证码的返回 */
public class AbnormalData {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
