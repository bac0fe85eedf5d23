/*
 * Reply envelope holding a numeric code, a message and a data payload. setResult copies all three
 * from a ResultException, so a thrown error can be written back as the response body.
 */
package center.tech.zlsg.common.model;

/**
 * 接口返回结果
 */
public class ResultMsg {

	private Integer code;
	private String msg;
	private Object data;

	public void setResult(ResultException e) {
		setCode(e.getCode());
		setMsg(e.getMessage());
		setData(e.getData());
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
