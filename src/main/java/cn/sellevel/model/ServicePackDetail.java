/*
 * Bean for one service in a pack. The adapter treats imgUrl as relative to the mysdapi/ base and
 * hides the image when it is empty.
 */
package cn.sellevel.model;

/** 服务包中的一项服务 */
public class ServicePackDetail {
	private String name;
	private String content;
	private String imgUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
