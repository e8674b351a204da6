/*
 * Bean for one family member. The switch adapter and the pinyin comparator read name and
 * photoPath. name must not be null there, because the pinyin conversion walks its characters.
 */
package cn.sellevel.model;

/** 家人信息 */
public class FamilyPersonalInfo {
	private Long id;
	private String name;
	private String photoPath;
	private String groupName;
	private String mobile;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
