package com.rallario.um.udq.qe;

/**
 * 查询执行方法抛出异常
 * <p>
 * 主要用来封装没有定义成 {@link UdExecutor} 接口方法抛出的异常.
 *
 */

public class QexecException extends Exception {


	/**
	 * Package-private, so only classes in this package create it. It carries a message but no
	 * cause.
	 */
	QexecException(String msg) {
		super(msg);
	}

	private static final long serialVersionUID = 6095742387596750427L;

}
