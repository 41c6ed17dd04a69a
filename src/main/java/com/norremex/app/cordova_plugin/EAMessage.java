/*
 * Plain data record of a clicked push notification, holding type, title, content, extra data,
 * click time and notification time behind getter and setter pairs. Persistence, if any, comes from
 * the OpenDroid base class, since none of these members call into it.
 */
package com.norremex.app.cordova_plugin;

import java.util.Date;

import org.loader.opendroid.db.OpenDroid;

/**
*点击过的消息
*/
public class EAMessage  extends OpenDroid{

	private String mType; //通知类型
	private String mTitle; //标题
	private String mContent; //推送的内容
	private String mExtendData;//扩展数据
	private Date mClickTime; //点击时间
	private Date mDateTime; //通知时间

	public String getType()
	{
		return mType;
	}
	public void setType(String value)
	{
		mType = value;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	public void setTitle(String value)
	{
		mTitle = value;
	}
	
	public String getContent()
	{
		return mContent;
	}
	public void setContent(String value)
	{
		mContent = value;
	}
	
	public String getExtendData()
	{
		return mExtendData;
	}
	public void setExtendData(String value)
	{
		mExtendData = value;
	}
	
	public Date getClickTime()
	{
		return mClickTime;
	}
	public void setClickTime(Date value)
	{
		mClickTime = value;
	}

	public Date getDateTime()
	{
		return mDateTime;
	}
	public void setDateTime(Date value)
	{
		mDateTime = value;
	}
}
