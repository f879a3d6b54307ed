/*
 * Turns one server response body into a SolrinorJsonBean through a single static parse method that
 * reads the top-level JSON object key by key. Each part is read in its own try block, so a missing
 * or mistyped key only drops that part. The alarm, notice, user, result and terminal arrays are
 * walked into bean lists, and the top-level status, biz, sk, alarmStatus and errorMsg strings are
 * copied. The serverBean, version and userBean objects each become their own bean, but server
 * fields are written into the object returned by ServerInfoBean.getInstance() rather than into a
 * new bean. Device entries from result end up ordered by status, and failures are only logged
 * through LogUtil.
 */
package com.solrinor.net;

import com.solrinor.bean.AlarmBean;
import com.solrinor.bean.BindUserInfoBean;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.NoticeBean;
import com.solrinor.bean.SecurityQuestion;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserJsonBean;
import com.solrinor.bean.VersionBean;
import com.solrinor.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应报文IthinkJsonBean解析器
 */
public class ResponseParser {
	/**
	 * Tag for the LogUtil.debug calls here; the userBean messages use the fixed tag "JsonParse"
	 * instead.
	 */
	private static final String TAG = ResponseParser.class.getSimpleName();
	/**
	 * Builds an SolrinorJsonBean from one response body. Missing keys never abort parsing. Missing
	 * strings become "", and missing numbers become 0, except for the flag fields noted below. The
	 * result, notice and alarm lists are never null. The user list, server, version and user parts
	 * stay unset when their keys are absent. A body that is not JSON object text gives null.
	 */
	public static SolrinorJsonBean parse(String jsonString) {
		JSONObject jo = null;
		JSONObject serverObject = null;
		JSONObject userObject = null;

		JSONObject versionObject = null;
		JSONObject gatewayObject = null;
		
		JSONArray ja = null;
		JSONArray bindUserJSONArray = null;
		JSONArray notice = null;
		JSONArray alarmJSONArray = null;
		
		List<DeviceInfoBean> list = null;
		List<BindUserInfoBean> userList = null;
		
		// Built before the body is parsed; if parsing fails it is dropped and null is returned
		// instead.
		SolrinorJsonBean solrinorJsonBean = new SolrinorJsonBean();
		try {
			// jsonString must be JSON object text. If parsing fails there is no bean: null, as
			// for a request that got no answer.
			jo = new JSONObject(jsonString);
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
			return null;
		}

		try {
			// A missing or non-array result leaves ja null, which later yields an empty device
			// list rather than null.
			ja = jo.getJSONArray("result");
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
		}
		
		try {
			alarmJSONArray = jo.getJSONArray("alarmList");
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
		}
		
		try {
			gatewayObject = jo.getJSONObject("gateway");
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
		}
		
		if (null != gatewayObject) {
			try {
				gatewayObject.getJSONArray("terminal");
			} catch (Exception e) {
				LogUtil.debug(TAG,e.toString());
			}
			
		}
		
		// Created unconditionally so an absent alarmList still gives an empty list.
		List<AlarmBean> alarmList = new ArrayList<AlarmBean>();
		if (null != alarmJSONArray) {
			for (int i = 0; i < alarmJSONArray.length(); i++) {
				// Each alarm entry has its own try, so an element that is not an object is skipped
				// and the loop goes on with the next one.
				try {
					JSONObject oTemp = alarmJSONArray.getJSONObject(i);
					if(null != oTemp){
						AlarmBean alarmBean = new AlarmBean();
						
						try {
							alarmBean.setAlarmID(oTemp.getString("alarmID"));
						} catch (Exception e) {
							alarmBean.setAlarmID("");
						}
						
						try {
							// isRead and isDownload are read as JSON numbers with getInt; a
							// missing or non-numeric value stores 0.
							alarmBean.setIsRead(oTemp.getInt("isRead"));
						} catch (Exception e) {
							alarmBean.setIsRead(0);
						}
						
						try {
							alarmBean.setIsDownload(oTemp.getInt("isDownload"));
						} catch (Exception e) {
							alarmBean.setIsDownload(0);
						}
						
						try {
							alarmBean.setAlarmTime(oTemp.getString("alarmTime"));
						} catch (Exception e) {
							alarmBean.setAlarmTime("");
						}
						// A missing or non-object devInfo throws JSONException here, and the catch
						// after the entry then skips this whole alarm, even though alarmID,
						// isRead, isDownload and alarmTime were already read.
						JSONObject temp = oTemp.getJSONObject("devInfo");
						if(null != temp) {
							DeviceInfoBean infoBean = new DeviceInfoBean();
							try {
								// devName is stored first but is overwritten by the name key read
								// further down; if name is missing, the name ends up as "" even
								// when devName was present.
								infoBean.setName(temp.getString("devName"));
							} catch (Exception e) {
								infoBean.setName("");
							}
							try {
								infoBean.setImg(temp.getString("img"));
							} catch (Exception e) {
								infoBean.setImg("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								// init arrives as text and is parsed to int, so "1" gives 1, while
								// a missing key or text such as "on" gives 0; status below works
								// the same way.
								infoBean.setInit(Integer.parseInt(temp.getString("init")));
							} catch (Exception e) {
								infoBean.setInit(0);
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setName(temp.getString("name"));
							} catch (Exception e) {
								infoBean.setName("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setSid(temp.getString("sid"));
							} catch (Exception e) {
								infoBean.setSid("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setStatus(Integer.parseInt(temp.getString("status")));
							} catch (Exception e) {
								infoBean.setStatus(0);
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setLock(temp.getString("lock"));
							} catch (Exception e) {
								infoBean.setLock("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setLockPsd(temp.getString("lockPsd"));
							} catch (Exception e) {
								infoBean.setLockPsd("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setVersion(temp.getString("version"));
							} catch (Exception e) {
								infoBean.setVersion("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setRemark(temp.getString("remark"));
							} catch (Exception e) {
								infoBean.setRemark("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setLedStatus(temp.getString("ledStatus"));
							} catch (Exception e) {
								infoBean.setLedStatus("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setSoundLeadStatus(temp.getString("soundLeadStatus"));
							} catch (Exception e) {
								infoBean.setSoundLeadStatus("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setAlarmStatus(temp.getString("alarmStatus"));
							} catch (Exception e) {
								infoBean.setAlarmStatus("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setAlarmStartTime(temp.getString("alarmStartTime"));
							} catch (Exception e) {
								infoBean.setAlarmStartTime("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setAlarmEndTime(temp.getString("alarmEndTime"));
							} catch (Exception e) {
								infoBean.setAlarmEndTime("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setType(temp.getString("type"));
							} catch (Exception e) {
								infoBean.setType("");
								LogUtil.debug(TAG,e.toString());
							}
							try {
								infoBean.setImgServer(temp.getString("imgServer"));
							} catch (Exception e) {
								infoBean.setImgServer("");
								LogUtil.debug(TAG,e.toString());
							}
							
							// The alarm copy of the device carries fewer fields than a result
							// entry: no terminals, network, storage or flag fields.
							alarmBean.setDevInfo(infoBean);
						}

						alarmList.add(alarmBean);
					}
				} catch (JSONException e) {
					LogUtil.debug(TAG,e.toString());
				}
			}
		}
		
		try {
			notice = jo.getJSONArray("notice");
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
		}
		
		// Unlike the alarm loop, one try wraps the whole notice loop, so the first element that is
		// not an object ends the loop; notices added before it are kept.
		List<NoticeBean> noticeList = new ArrayList<NoticeBean>();
		if (null != notice) {
			try {
				for (int i = 0; i < notice.length(); i++) {
					JSONObject oTemp = notice.getJSONObject(i);
					if(null != oTemp){
						NoticeBean noticeBean = new NoticeBean();
						
						try {
							// Every notice field is text and falls back to "" without logging.
							noticeBean.setAbs(oTemp.getString("abs"));
						} catch (Exception e) {
							noticeBean.setAbs("");
						}
						try {
							noticeBean.setType(oTemp.getString("type"));
						} catch (Exception e) {
							noticeBean.setType("");
						}
						try {
							noticeBean.setId(oTemp.getString("id"));
						} catch (Exception e) {
							noticeBean.setId("");
						}
						try {
							noticeBean.setIds(oTemp.getString("ids"));
						} catch (Exception e) {
							noticeBean.setIds("");
						}
						try {
							noticeBean.setContent(oTemp.getString("content"));
						} catch (Exception e) {
							noticeBean.setContent("");
						}
						try {
							noticeBean.setTitle(oTemp.getString("title"));
						} catch (Exception e) {
							noticeBean.setTitle("");
						}
						try {
							noticeBean.setUrl(oTemp.getString("url"));
						} catch (Exception e) {
							noticeBean.setUrl("");
						}
						try {
							noticeBean.setDate(oTemp.getString("date"));
						} catch (Exception e) {
							noticeBean.setDate("");
						}
						
						noticeList.add(noticeBean);
					}
				}
			} catch (JSONException e) {
				 LogUtil.debug(TAG,e.toString());
			}
		}
		
		
		try {
			// userList is only created once the userList key is found, so a missing key leaves it
			// null, while an empty array gives an empty list. A non-object element stops the loop
			// but keeps the users already added.
			bindUserJSONArray = jo.getJSONArray("userList");
			userList = new ArrayList<BindUserInfoBean>();
			if (null != bindUserJSONArray) {
				for (int i = 0; i < bindUserJSONArray.length(); i++) {
					JSONObject oTemp = bindUserJSONArray.getJSONObject(i);
					if(null != oTemp){
						BindUserInfoBean sdInfo = new BindUserInfoBean();
						
						try {
							// isAdmin is read with getInt, so a missing or non-numeric value
							// stores 0; uid falls back to "".
							sdInfo.setIsAdmin(oTemp.getInt("isAdmin"));
						} catch (Exception e) {
							sdInfo.setIsAdmin(0);
						}
						
						try {
							sdInfo.setUid(oTemp.getString("uid"));
						} catch (Exception e) {
							sdInfo.setUid("");
						}
						
						userList.add(sdInfo);
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
		}
		
			
		try {
			// status, biz and sk log their failures; alarmStatus and errorMsg fall back to ""
			// silently.
			solrinorJsonBean.setStatus(jo.getString("status"));
		} catch (JSONException e) {
			solrinorJsonBean.setStatus("");
			LogUtil.debug(TAG,e.toString());
		}
		try {
			solrinorJsonBean.setBiz(jo.getString("biz"));
		} catch (JSONException e) {
			solrinorJsonBean.setBiz("");
			LogUtil.debug(TAG,e.toString());
		}
		try {
			solrinorJsonBean.setSk(jo.getString("sk"));
		} catch (JSONException e) {
			solrinorJsonBean.setSk("");
			LogUtil.debug(TAG,e.toString());
		}
		try {
			solrinorJsonBean.setAlarmStatus(jo.getString("alarmStatus"));
		} catch (Exception e) {
			solrinorJsonBean.setAlarmStatus("");
		}
		try {
			solrinorJsonBean.setErrorMsg(jo.getString("errorMsg"));
		} catch (Exception e) {
			solrinorJsonBean.setErrorMsg("");
		}
		
		try {
			// These objects are only looked up here; each is turned into its bean after the device
			// list is built, and a missing one stays null so its bean is never set.
			serverObject = jo.getJSONObject("serverBean");
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
		}
		
		try {
			userObject = jo.getJSONObject("userBean");
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
		}
		
		try {
			versionObject = jo.getJSONObject("version");
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
		}
		
		try {
			jo.getJSONObject("verify");
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
		}
		
			
		try {
			// Created before the null check so an absent result array still gives an empty list.
			// The JSONException catch at the end of this block only fires for an element that is
			// not an object, which ends the loop but keeps the devices already added.
			list = new ArrayList<DeviceInfoBean>();
			if (null != ja) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					if(null != temp){
						DeviceInfoBean infoBean = new DeviceInfoBean();
						try {
							infoBean.setImg(temp.getString("img"));
						} catch (Exception e) {
							infoBean.setImg("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							// init and status are parsed from text with Integer.parseInt; a
							// missing key or non-numeric text stores 0, which sorts that device
							// below any device with a positive status.
							infoBean.setInit(Integer.parseInt(temp.getString("init")));
						} catch (Exception e) {
							infoBean.setInit(0);
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setName(temp.getString("name"));
						} catch (Exception e) {
							infoBean.setName("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setSid(temp.getString("sid"));
						} catch (Exception e) {
							infoBean.setSid("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setStatus(Integer.parseInt(temp.getString("status")));
						} catch (Exception e) {
							infoBean.setStatus(0);
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setLock(temp.getString("lock"));
						} catch (Exception e) {
							infoBean.setLock("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setLockPsd(temp.getString("lockPsd"));
						} catch (Exception e) {
							infoBean.setLockPsd("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setVersion(temp.getString("version"));
						} catch (Exception e) {
							infoBean.setVersion("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setRemark(temp.getString("remark"));
						} catch (Exception e) {
							infoBean.setRemark("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setLedStatus(temp.getString("ledStatus"));
						} catch (Exception e) {
							infoBean.setLedStatus("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setSoundLeadStatus(temp.getString("soundLeadStatus"));
						} catch (Exception e) {
							infoBean.setSoundLeadStatus("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setAlarmStatus(temp.getString("alarmStatus"));
						} catch (Exception e) {
							infoBean.setAlarmStatus("");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							infoBean.setAlarmSoundStatus(temp.getString("alarmSoundStatus"));
						} catch (Exception e) {
							infoBean.setAlarmSoundStatus("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setAlarmStartTime(temp.getString("alarmStartTime"));
						} catch (Exception e) {
							infoBean.setAlarmStartTime("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setAlarmEndTime(temp.getString("alarmEndTime"));
						} catch (Exception e) {
							infoBean.setAlarmEndTime("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setType(temp.getString("type"));
						} catch (Exception e) {
							infoBean.setType("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							// innerIP and macAddress share one try and are both read before either
							// is stored, so if either key is missing neither setter runs and both
							// keep the DeviceInfoBean defaults; this failure is not logged.
							String innerIP = temp.getString("innerIP");
							String macAddress = temp.getString("macAddress");
							if(innerIP != null) {
								infoBean.setInnerIP(innerIP);
							}else{
								infoBean.setInnerIP("");
							}
							if(macAddress != null) {
								infoBean.setMacAddress(macAddress);
							}else{
								infoBean.setMacAddress("");
							}
						} catch (Exception e) {
						}
						
						try {
							infoBean.setShowAlarm(temp.getString("showAlarm"));
						} catch (Exception e) {
							infoBean.setShowAlarm("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setShowOffLineModel(temp.getString("showOffLineModel"));
						} catch (Exception e) {
							infoBean.setShowOffLineModel("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setOfflineModelStatus(temp.getString("offlineModelStatus"));
						} catch (Exception e) {
							infoBean.setOfflineModelStatus("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setDefinition(temp.getString("definition"));
						} catch (Exception e) {
							infoBean.setDefinition("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setStoreStatus(temp.getString("storeStatus"));
						} catch (Exception e) {
							infoBean.setStoreStatus("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setSdcardStatus(temp.getString("sdcardStatus"));
						} catch (Exception e) {
							infoBean.setSdcardStatus("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setSdcardAvailable(temp.getString("sdcardAvailable"));
						} catch (Exception e) {
							infoBean.setSdcardAvailable("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setSdcardTotal(temp.getString("sdcardTotal"));
						} catch (Exception e) {
							infoBean.setSdcardTotal("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setShowLED(temp.getString("showLED"));
						} catch (Exception e) {
							infoBean.setShowLED("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setShowSound(temp.getString("showSound"));
						} catch (Exception e) {
							infoBean.setShowSound("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setPublicStatus(temp.getString("publicStatus"));
						} catch (Exception e) {
							infoBean.setPublicStatus("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setShowLocalStore(temp.getString("showLocalStore"));
						} catch (Exception e) {
							infoBean.setShowLocalStore("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setAlarmGrade(temp.getString("alarmGrade"));
						} catch (Exception e) {
							infoBean.setAlarmGrade("");
							LogUtil.debug(TAG,e.toString());
						}
						try {
							infoBean.setImgServer(temp.getString("imgServer"));
						} catch (Exception e) {
							infoBean.setImgServer("");
							LogUtil.debug(TAG,e.toString());
						}
						
						// From here the flag fields fall back to "0" rather than "": flipStat,
						// showFlipStat, showWIFIName, showAlarmGrade, isShake, hideSpeaker,
						// hideMicrophone, isFullView and shakeDirection. wifiName is the one field
						// in this run that still falls back to "".
						try {
							infoBean.setFlipStat(temp.getString("flipStat"));
						} catch (Exception e) {
							infoBean.setFlipStat("0");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							infoBean.setShowFlipStat(temp.getString("showFlipStat"));
						} catch (Exception e) {
							infoBean.setShowFlipStat("0");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							infoBean.setShowWIFIName(temp.getString("showWIFIName"));
						} catch (Exception e) {
							infoBean.setShowWIFIName("0");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							infoBean.setShowAlarmGrade(temp.getString("showAlarmGrade"));
						} catch (Exception e) {
							infoBean.setShowAlarmGrade("0");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							infoBean.setWifiName(temp.getString("wifiName"));
						} catch (Exception e) {
							infoBean.setWifiName("");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							infoBean.setIsShake(temp.getString("isShake"));
						} catch (Exception e) {
							infoBean.setIsShake("0");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							infoBean.setHideSpeaker(temp.getString("hideSpeaker"));
						} catch (Exception e) {
							infoBean.setHideSpeaker("0");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							infoBean.setHideMicrophone(temp.getString("hideMicrophone"));
						} catch (Exception e) {
							infoBean.setHideMicrophone("0");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							infoBean.setIsFullView(temp.getString("isFullView"));
						} catch (Exception e) {
							infoBean.setIsFullView("0");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							infoBean.setShakeDirection(temp.getString("shakeDirection"));
						} catch (Exception e) {
							infoBean.setShakeDirection("0");
							LogUtil.debug(TAG,e.toString());
						}
						
						try {
							// A missing or non-array terminal key jumps to the outer catch and
							// sets terminal to null, while an empty array gives an empty list, so
							// callers can see two different empty states.
							JSONArray terminalJSONArray = temp.getJSONArray("terminal");
							List<TerminalInfoBean> terminalList = new ArrayList<TerminalInfoBean>();
							if (null != terminalJSONArray) {
								for (int ii = 0; ii < terminalJSONArray.length(); ii++) {
									// Each terminal has its own try, so a non-object entry is
									// skipped and the rest are still read.
									try {
										JSONObject oTerminialTemp = terminalJSONArray.getJSONObject(ii);
										if(null != oTerminialTemp){
											TerminalInfoBean terminalinfo = new TerminalInfoBean();
											try {
												terminalinfo.setCode(oTerminialTemp.getString("code"));
											} catch (Exception e) {
												terminalinfo.setCode("");
												LogUtil.debug(TAG,e.toString());
											}
											
											try {
												terminalinfo.setName(oTerminialTemp.getString("name"));
											} catch (Exception e) {
												terminalinfo.setName("");
												LogUtil.debug(TAG,e.toString());
											}
											
											try {
												terminalinfo.setSn(oTerminialTemp.getString("sn"));
											} catch (Exception e) {
												terminalinfo.setSn("");
												LogUtil.debug(TAG,e.toString());
											}
											
											// isaomrel and alarmCount default to "0", while code,
											// name and sn default to "".
											try {
												terminalinfo.setIsaomrel(oTerminialTemp.getString("isaomrel"));
											} catch (Exception e) {
												terminalinfo.setIsaomrel("0");
												LogUtil.debug(TAG,e.toString());
											}
											
											try {
												terminalinfo.setAlarmCount(oTerminialTemp.getString("alarmCount"));
											} catch (Exception e) {
												terminalinfo.setAlarmCount("0");
												LogUtil.debug(TAG,e.toString());
											}
											
											terminalList.add(terminalinfo);
										}
									} catch (JSONException e) {
										LogUtil.debug(TAG,e.toString());
									}
									
								}
							}
							infoBean.setTerminal(terminalList);
						} catch (Exception e) {
							LogUtil.debug(TAG,e.toString());
							infoBean.setTerminal(null);
						}

						
						list.add(infoBean);
					}
				
					// keep the devices ordered by status, highest first
					Collections.sort(list, new Comparator(){

						// The sort sits inside the element loop, so it runs again after each
						// device is added and the list is fully ordered once the loop ends.
						// Collections.sort is stable, so devices with equal status keep their
						// order from the response. Example: statuses 1, 0, 2 arrive and leave as
						// 2, 1, 0.
						@Override
						public int compare(Object lhs, Object rhs) {
							return compareByStatus((DeviceInfoBean)lhs,(DeviceInfoBean)rhs);
						}
						
						// Comparing tmp2 to tmp1, instead of tmp1 to tmp2, reverses the natural
						// order so larger statuses come first; Integer.compareTo also avoids the
						// overflow that subtracting the two values could cause.
						public int compareByStatus(DeviceInfoBean object1, DeviceInfoBean object2) {
							Integer tmp1 = object1.getStatus();
							Integer tmp2 = object2.getStatus();
							return tmp2.compareTo(tmp1);
						}
					
					});
				}
				
			}
		} catch (JSONException e) {
			LogUtil.debug(TAG,e.toString());
		}
		
		if (null != serverObject) {
			// Server data is written into the instance returned by getInstance, not into a new
			// bean. A key that is missing or not numeric is skipped, logged only for
			// secondDetectionPortUdp and dowhat, so that field keeps whatever value the instance
			// already held.
			ServerInfoBean serverBean = ServerInfoBean.getInstance();
			try {
				serverBean.setLinkIP(serverObject.getString("linkIP"));
			} catch (Exception e) {
			}
			try {
				// linkPort is read as a JSON number, while the other ports are read as text and
				// parsed, e.g. "8000" becomes 8000; non-numeric text leaves that port unchanged.
				serverBean.setLinkPort(serverObject.getInt("linkPort"));
			} catch (Exception e) {
			}
			try {
				serverBean.setFirstDetectionIP(serverObject.getString("firstDetectionIP"));
			} catch (Exception e) {
			}
			try {
				serverBean.setFirstDetectionPortTcp(Integer.parseInt(serverObject.getString("firstDetectionPortTcp")));
			} catch (Exception e) {
			}
			try {
				serverBean.setFirstDetectionPortUdp(Integer.parseInt(serverObject.getString("firstDetectionPortUdp")));
			} catch (Exception e) {
			}
			try {
				serverBean.setSecondDetectionIP(serverObject.getString("secondDetectionIP"));
			} catch (Exception e) {
			}
			try {
				serverBean.setSecondDetectionPortTcp(Integer.parseInt(serverObject.getString("secondDetectionPortTcp")));
			} catch (Exception e) {
			}
			try {
				serverBean.setSecondDetectionPortUdp(Integer.parseInt(serverObject.getString("secondDetectionPortUdp")));
			} catch (Exception e) {
			     LogUtil.debug(TAG,e.toString());
			}
			try {
				serverBean.setDefTranIP(serverObject.getString("defTranIP"));
			} catch (Exception e) {
			}
			try {
				// TranIP, TranPortTcp and TranPortUdp use capitalised keys, unlike defTranIP and
				// the other keys, and they must match the response exactly.
				serverBean.setTranIP(serverObject.getString("TranIP"));
			} catch (Exception e) {
			}
			try {
				serverBean.setTranPortTcp(Integer.parseInt(serverObject.getString("TranPortTcp")));
			} catch (Exception e) {
			}
			try {
				serverBean.setTranPortUdp(Integer.parseInt(serverObject.getString("TranPortUdp")));
			} catch (Exception e) {
			}
			try {
				serverBean.setDefTranPortTcp(Integer.parseInt(serverObject.getString("defTranPortTcp")));
			} catch (Exception e) {
			}
			try {
				serverBean.setDefTranPortUdp(Integer.parseInt(serverObject.getString("defTranPortUdp")));
			} catch (Exception e) {
			}
			try {
				serverBean.setStatus(Integer.parseInt(serverObject.getString("status")));
			} catch (Exception e) {
			}
			try {
				serverBean.setDowhat(Integer.parseInt(serverObject.getString("dowhat")));
			} catch (Exception e) {
			     LogUtil.debug(TAG,e.toString());
			}
			
			// devConholeser is only read when the status is 2. getStatus returns the status just
			// parsed, or the instance's earlier value if status was missing or not numeric, so an
			// earlier 2 still triggers the read.
			if (2 == serverBean.getStatus()) {
				try {
					serverBean.setDevConholeser(serverObject.getString("devConholeser"));
				} catch (Exception e) {
				}
			}
				
			
			solrinorJsonBean.setServerBean(serverBean);
		}
		
		if (null != versionObject) {
			// A missing updateStatus or resourceUrl leaves that setter uncalled, so the field
			// keeps the VersionBean default.
			VersionBean version = new VersionBean();
			try {
				version.setUpdateStatus(versionObject.getInt("updateStatus"));
			} catch (JSONException e) {
				LogUtil.debug(TAG,e.toString());
			}
			try {
				version.setResourceUrl(versionObject.getString("resourceUrl"));
			} catch (JSONException e) {
				LogUtil.debug(TAG,e.toString());
			}
			solrinorJsonBean.setVersion(version);
		}
		if (null != userObject) {
			UserJsonBean userInfo = new UserJsonBean();
			try {
				// The uid is written to the info log when read; for the token, only the fact that
				// one arrived is logged, not its value.
				userInfo.setUid(userObject.getString("uid"));
				LogUtil.info("JsonParse","uid"+userObject.getString("uid"));
			} catch (Exception e) { 
				LogUtil.debug(TAG,e.toString());
			}
			try {
				userInfo.setToken(userObject.getString("token"));
				LogUtil.info("JsonParse","token received");
			} catch (Exception e) {
				LogUtil.debug(TAG,e.toString());
			}
			
			try {
				// Questions are collected into a local list that is stored only after the whole
				// array is read. A missing question array, a non-object entry, or an entry without
				// a question key throws, and the question list is then never set, dropping any
				// entries already parsed.
				JSONArray question = userObject.getJSONArray("question");
				List<SecurityQuestion> securityList = new ArrayList<SecurityQuestion>();
				if (null != question) {
					for (int i = 0; i < question.length(); i++) {
						JSONObject qTemp = question.getJSONObject(i);
						if(null != qTemp){
							SecurityQuestion security = new SecurityQuestion();
							security.setQuestion(qTemp.getString("question"));
							securityList.add(security);
						}
					}
				}
				userInfo.setQuestion(securityList);
			} catch (JSONException e) {
				LogUtil.info("JsonParse","报错了");
			}
			
			solrinorJsonBean.setUserInfo(userInfo);
		}
		
		// Each list is attached as built, including entries parsed before an element failure
		// stopped its loop; the device list has already been sorted by this point.
		solrinorJsonBean.setResult(list);
		solrinorJsonBean.setNotice(noticeList);
		solrinorJsonBean.setUserList(userList);
		solrinorJsonBean.setAlarmList(alarmList);
		return solrinorJsonBean;
	}
}
