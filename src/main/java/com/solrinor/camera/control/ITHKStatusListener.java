package com.solrinor.camera.control;

/**
 * SDK 各接口的状态回调，在创建管理类的线程（通常是主线程）上调用。
 */
public interface ITHKStatusListener {

	/**
	 * @param status 0 为成功；-1 为网络错误或超时；其余为各接口定义的错误码
	 */
	void ithkStatus(int status);
}
