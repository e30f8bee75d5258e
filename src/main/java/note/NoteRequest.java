/*
 * Carries one note or alert record as plain mutable fields, each reached only through a getter and
 * setter pair that stores or returns the value unchanged, with no validation, defaults or derived
 * values.
 */
package note;

/** A note on a stock, or an alert record, kept by AutoSyncTask: who wrote it, for which stock, its text and times. */
public class NoteRequest {
	/**
	 * Every String field starts null and stays so until its setter runs, so a partly filled record
	 * is normal for this class.
	 */
	private String requestId;
	private String timestamp;
	private String account;
	/**
	 * The only primitive field: it reads 0 until setSite is called, never null.
	 */
	private int site;
	private String title;
	private String content;
	private String code;
	private String userId;
	private String userKey;
	private String body;
	/**
	 * createTime, updateTime and timestamp are independent Strings; nothing here parses them or
	 * keeps them in order.
	 */
	private String createTime;
	private String updateTime;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getSite() {
		return site;
	}

	public void setSite(int site) {
		this.site = site;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
