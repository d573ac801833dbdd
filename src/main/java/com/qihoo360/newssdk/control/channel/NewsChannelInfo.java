/*
 * Pairs a TemplateChannel with a user-set position and state, and converts these records to and
 * from JSON. A single record is written with the keys "template_channel", "user_positon" and
 * "user_state", the channel held as a nested JSON string. Lists are wrapped in an array under
 * "channel_list", and jsonToList reads that layout back. createList builds new records with
 * position and state 0 from channel names and ids or from existing TemplateChannel objects.
 */
package com.qihoo360.newssdk.control.channel;

import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsChannelInfo {
	public static final String STATUS_SHOW = "show";
	public static final String STATUS_HIDE = "hide";

	public TemplateChannel mTemplateChannel;
	//用户编辑的
	public int mPosition;
	//显示， 隐藏
	public int mUserState;

	public NewsChannelInfo() {
		super();
	}

	public JSONObject toJsonObj() {
		JSONObject jo = new JSONObject();
		// The channel is stored as a string, so create must parse it again with
		// TemplateChannel.createFromJsonString; mTemplateChannel must not be null here.
		JsonHelper.putStringJo(jo, "template_channel", mTemplateChannel.toJsonString());
		// The key spelling "user_positon" must match the one read in create.
		JsonHelper.putIntJo(jo, "user_positon", mPosition);
		JsonHelper.putIntJo(jo, "user_state", mUserState);
		return jo;
	}

	public static final NewsChannelInfo create(String strJo) {
		try {
			// Any failure, such as malformed text, returns null.
			return create(new JSONObject(strJo));
		} catch (Throwable e) {
		}
		return null;
	}

	static final NewsChannelInfo create(JSONObject jsonobj) {
		if (jsonobj == null) {
			return null;
		}
		NewsChannelInfo newsChannelInfo = new NewsChannelInfo();
		newsChannelInfo.mTemplateChannel = TemplateChannel.createFromJsonString(jsonobj.optString("template_channel"));
		// optInt gives 0 when a key is missing, the same default createList uses.
		newsChannelInfo.mPosition = jsonobj.optInt("user_positon");
		newsChannelInfo.mUserState = jsonobj.optInt("user_state");
		return newsChannelInfo;
	}

	public static final ArrayList<NewsChannelInfo> createList(String[] names, String[] ids) {
		return createList(TemplateChannel.createList(names, ids));
	}

	public static final ArrayList<NewsChannelInfo> createList(List<TemplateChannel> lists) {
		// Null or empty input gives null, not an empty list.
		if (lists == null || lists.size() <= 0) {
			return null;
		}
		ArrayList<NewsChannelInfo> channelInfos = new ArrayList<>();
		for (int i = 0; i < lists.size(); i++) {
			NewsChannelInfo newsChannelInfo = new NewsChannelInfo();
			newsChannelInfo.mTemplateChannel = lists.get(i);
			newsChannelInfo.mPosition = 0;
			newsChannelInfo.mUserState = 0;
			channelInfos.add(newsChannelInfo);
		}
		return channelInfos;
	}

	public static final JSONObject listToJson(List<NewsChannelInfo> datas) {
		JSONObject retval = new JSONObject();
		JSONArray channel_array = new JSONArray();
		// datas must not be null; if the put below fails, an empty object is returned.
		for (NewsChannelInfo newsChannelInfo : datas) {
			JSONObject jo = newsChannelInfo.toJsonObj();
			channel_array.put(jo);
		}
		try {
			retval.put("channel_list", channel_array);
		} catch (Throwable e) {
		}
		return retval;
	}

	public static final List<NewsChannelInfo> jsonToList(String strJo) {
		List<NewsChannelInfo> datasChannels = new ArrayList<NewsChannelInfo>();
		try {
			// A failure part way through returns the records parsed before it; an element that is
			// not a JSON object fails the cast and stops the loop.
			JSONObject json_src = new JSONObject(strJo);
			JSONArray array_news_channel = json_src.optJSONArray("channel_list");
			for (Object channelObj : JsonHelper.JsonArrayToList(array_news_channel)) {
				JSONObject json_channel = (JSONObject) channelObj;
				datasChannels.add(NewsChannelInfo.create(json_channel));
			}
		} catch (Throwable e) {
		}
		return datasChannels;
	}

}
