/*
 * Holds one order's ids, status, customer, vehicle, money and time details in fields, each with
 * its own getter and setter and no logic between them. It implements Serializable, so a whole
 * order can be passed as a single value. Nothing here checks or links related fields: the numeric
 * status and its text, or the int and string order types, are set independently by whoever fills
 * the object.
 */
package com.nordano.bean;

import java.io.Serializable;

public class OrderEntity implements Serializable{
	/**
	 * The id fields are ints, so an order built without them reads 0 rather than null.
	 */
	private int OrderId; // 订单id
	private int Orderstatus; // 订单状态值
	/**
	 * Two type fields exist, this int and the String Ordertype below; no code here derives one
	 * from the other.
	 */
	private int Order_type; // 订单类型
	private int Cid; // 公司id
	private int Csid; // 门店id
	private int Cvid; // 维修id
	private int Cuid; // 客户id
	private String Ordertype; // 订单类型，基本保养等
	private String Ordernum;// 订单编号
	/**
	 * Times are kept as plain strings; this class neither parses nor formats them, so their format
	 * is whatever the caller stores.
	 */
	private String Ordertime; // 下单时间
	private String OrderAddress; // 订单地址
	private String OrderstatusText; // 订单状态文字
	private String OrderText; // 描述
	private String Cuname; // 用户名
	private String CuPhone; // 用户电话
	private String CarNum; // 车牌号
	private String CarInfo; // 车品牌
	/**
	 * A float with default 0.0, so a mileage that was never set looks the same as a real zero.
	 */
	private float VehcMileage; // 里程数
	private String ReservationTime; // 预约时间
	/**
	 * Stored as a String, not a boolean, so callers must compare its text rather than test it
	 * directly.
	 */
	private String O_IsCancelled; // 是否已经取消
	/**
	 * Kept as text, so any arithmetic on the amount first needs parsing.
	 */
	private String money; // 钱
	/**
	 * The only boolean field; its getter is isIs_evaluate, following the JavaBeans is-prefix rule
	 * for boolean getters.
	 */
	private boolean is_evaluate; // 是否评价过
	private String VmtArriveTime; //预计到达时间
	private String O_Linkman;	//联系人
	private String O_LinkPhone;	//联系人手机号
	private String O_LastUpkeepTime;	//上次养护时间
	private String O_LastMaintainTime;	//上次保养时间

	public int getOrderId() {
		return OrderId;
	}
	public void setOrderId(int orderId) {
		// Capitalized fields are not shadowed by their lowercase parameters, so these setters
		// assign without this.
		OrderId = orderId;
	}
	public int getOrderstatus() {
		return Orderstatus;
	}
	public void setOrderstatus(int orderstatus) {
		Orderstatus = orderstatus;
	}
	public String getOrdertype() {
		return Ordertype;
	}
	public void setOrdertype(String ordertype) {
		Ordertype = ordertype;
	}
	public String getOrdernum() {
		return Ordernum;
	}
	public void setOrdernum(String ordernum) {
		Ordernum = ordernum;
	}
	public String getOrdertime() {
		return Ordertime;
	}
	public void setOrdertime(String ordertime) {
		Ordertime = ordertime;
	}
	public String getOrderAddress() {
		return OrderAddress;
	}
	public void setOrderAddress(String orderAddress) {
		OrderAddress = orderAddress;
	}
	public int getCid() {
		return Cid;
	}
	public void setCid(int cid) {
		Cid = cid;
	}
	public int getCsid() {
		return Csid;
	}
	public void setCsid(int csid) {
		Csid = csid;
	}
	public int getCvid() {
		return Cvid;
	}
	public void setCvid(int cvid) {
		Cvid = cvid;
	}
	public int getCuid() {
		return Cuid;
	}
	public void setCuid(int cuid) {
		Cuid = cuid;
	}
	public String getOrderText() {
		return OrderText;
	}
	public void setOrderText(String orderText) {
		OrderText = orderText;
	}
	public int getOrder_type() {
		return Order_type;
	}
	public void setOrder_type(int order_type) {
		Order_type = order_type;
	}
	public String getOrderstatusText() {
		return OrderstatusText;
	}
	public void setOrderstatusText(String orderstatusText) {
		OrderstatusText = orderstatusText;
	}
	public String getCuname() {
		return Cuname;
	}
	public void setCuname(String cuname) {
		Cuname = cuname;
	}
	public String getCuPhone() {
		return CuPhone;
	}
	public void setCuPhone(String cuPhone) {
		CuPhone = cuPhone;
	}
	public String getCarNum() {
		return CarNum;
	}
	public void setCarNum(String carNum) {
		CarNum = carNum;
	}
	public String getCarInfo() {
		return CarInfo;
	}
	public void setCarInfo(String carInfo) {
		CarInfo = carInfo;
	}
	public String getReservationTime() {
		return ReservationTime;
	}
	public void setReservationTime(String reservationTime) {
		ReservationTime = reservationTime;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		// Here field and parameter share the same name, so this. is required or the assignment
		// would only reassign the parameter.
		this.money = money;
	}
	public float getVehcMileage() {
		return VehcMileage;
	}
	public void setVehcMileage(float vehcMileage) {
		VehcMileage = vehcMileage;
	}
	public String getO_IsCancelled() {
		return O_IsCancelled;
	}
	public void setO_IsCancelled(String o_IsCancelled) {
		O_IsCancelled = o_IsCancelled;
	}
	public String getVmtArriveTime() {
		return VmtArriveTime;
	}
	public void setVmtArriveTime(String vmtArriveTime) {
		VmtArriveTime = vmtArriveTime;
	}
	public boolean isIs_evaluate() {
		return is_evaluate;
	}
	public void setIs_evaluate(boolean is_evaluate) {
		// Same case as money: the name matches exactly, so this. selects the field.
		this.is_evaluate = is_evaluate;
	}
	public String getO_Linkman() {
		return O_Linkman;
	}
	public void setO_Linkman(String o_Linkman) {
		O_Linkman = o_Linkman;
	}
	public String getO_LinkPhone() {
		return O_LinkPhone;
	}
	public void setO_LinkPhone(String o_LinkPhone) {
		O_LinkPhone = o_LinkPhone;
	}
	public String getO_LastUpkeepTime() {
		return O_LastUpkeepTime;
	}
	public void setO_LastUpkeepTime(String o_LastUpkeepTime) {
		O_LastUpkeepTime = o_LastUpkeepTime;
	}
	public String getO_LastMaintainTime() {
		return O_LastMaintainTime;
	}
	public void setO_LastMaintainTime(String o_LastMaintainTime) {
		O_LastMaintainTime = o_LastMaintainTime;
	}

}
