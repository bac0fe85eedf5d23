/*
 * A runtime exception that carries an optional integer code and a data payload beside its message.
 * checkNotNull and checkArgument throw it with the message passed through String.valueOf and the
 * given code.
 */
package center.tech.zlsg.common.model;

public class ResultException extends RuntimeException {

	private Integer m_code;
	private Object m_data;

	public ResultException(String reason, Integer code, Object data) {
		super(reason);
		setCode(code);
		setData(data);
	}

	public ResultException(String reason, Integer code) {
		super(reason);
		setCode(code);
		setData(null);
	}

	public ResultException(String reason, int code) {
		super(reason);
		setCode(code);
		setData(null);
	}

	public ResultException(String reason) {
		super(reason);
		setCode(null);
		setData(null);
	}

	public ResultException() {
		setCode(null);
		setData(null);
	}

	/**
	 * The cause-only constructors leave code and data null through field defaults.
	 */
	public ResultException(Throwable cause) {
		super(cause);
	}

	public ResultException(String reason, Throwable cause) {
		super(reason, cause);
	}

	public ResultException(String reason, Object data, Throwable cause) {
		super(reason, cause);
		setCode(null);
		setData(data);
	}

	public ResultException(String reason, Integer code, Object data, Throwable cause) {
		super(reason, cause);
		setCode(code);
		setData(data);
	}

	/**
	 * A null message becomes the text "null"; both checks are declared with throws Exception, so
	 * callers must handle Exception even though only this unchecked type is thrown.
	 */
	public static <T> T checkNotNull(T reference, Object errorMessage, Integer errorCode) throws Exception {
		if (reference == null) {
			throw new ResultException(String.valueOf(errorMessage), errorCode);
		}
		return reference;
	}

	public static void checkArgument(boolean expression, Object errorMessage, Integer errorCode) throws Exception {
		if (!expression) {
			throw new ResultException(String.valueOf(errorMessage), errorCode);
		}
	}

	public Integer getCode() {
		return m_code;
	}

	public void setCode(Integer m_code) {
		this.m_code = m_code;
	}

	public Object getData() {
		return m_data;
	}

	public void setData(Object m_data) {
		this.m_data = m_data;
	}
}
