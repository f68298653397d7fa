package com.nordano.interfaces;

/**
 * 订单查询, implemented by the current and history order lists
 */
public interface OrderSearch {
	/**
	 * @param splite 车牌号
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 */
	void searchOrder(String splite, String startTime, String endTime);
}
