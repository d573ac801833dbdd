/*
 * Models one comment parsed from JSON, keeping the source object, the author and reply-to user
 * blocks, and any nested replies parsed recursively through the same factory. User blocks arrive
 * as JSON-encoded strings and go through CommentUserInfo.create, which yields null on empty or
 * malformed text. Equality and hashing use only the id, so two parses of the same comment count as
 * duplicates in sets, maps and list lookups.
 */
package com.qihoo360.newssdk.comment.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoCommentData {
	public String id = "";
	public String pid;
	public String page_id;
	public String uid;
	public CommentUserInfo userInfo;
	public CommentUserInfo reply_to;
	public String message;
	public int likes;
	public String ip;
	public int status;
	public String pdate;
	public String anonymous;
	public String ext;
	public int sub_num;
	public int sub_next;
	
	public List<InfoCommentData> sub_comment;
	
	public static InfoCommentData create(JSONObject json) {
		if (json == null)
			return null;
		
		InfoCommentData ret = new InfoCommentData();
		ret.orgObj = json;
		ret.id = json.optString("id");
		ret.pid = json.optString("pid");
		ret.page_id = json.optString("page_id");
		ret.uid = json.optString("uid");
		ret.userInfo = CommentUserInfo.create(json.optString("user_info"));
		ret.reply_to = CommentUserInfo.create(json.optString("reply_to"));
		ret.message = json.optString("message");
		ret.likes = json.optInt("likes");
		ret.ip = json.optString("ip");
		ret.status = json.optInt("status");
		ret.pdate = json.optString("pdate");
		ret.anonymous = json.optString("anonymous");
		ret.ext = json.optString("ext");
		// An ext value that is empty or not valid JSON makes the parse throw; the exception is
		// swallowed and sub_num stays 0.
		if (ret.ext != null) {
			try {
				JSONObject extOj = new JSONObject(ret.ext);
				ret.sub_num = extOj.optInt("sub_num");
			} catch (Exception e) {
				//ignore
			}
		}
		ret.sub_next = json.optInt("sub_next");
		
		JSONArray subCommentListDataArray = json.optJSONArray("sub_comment");
		if (subCommentListDataArray != null && subCommentListDataArray.length() > 0) {
			ret.sub_comment = new ArrayList<InfoCommentData>();
			for (int i = 0; i < subCommentListDataArray.length(); i++) {
				InfoCommentData subCommentData = InfoCommentData.create(subCommentListDataArray.optJSONObject(i));
				// Non-object elements come back as null from create and are skipped here, so
				// sub_comment holds only parsed replies, unlike the top-level lists in
				// CommentListReturn.
				if (subCommentData != null) {
					ret.sub_comment.add(subCommentData);
				}
			}
		}
		return ret;
	}
	
	public static class CommentUserInfo {
		public String user_name;
		public String nick_name;
		public String img_url;
		
		/**
		 * Parses a JSON-encoded user block; empty text or invalid JSON gives null, and absent keys
		 * become empty strings.
		 */
		public static CommentUserInfo create(String str) {
			if (TextUtils.isEmpty(str))
				return null;
			
			try {
				JSONObject json = new JSONObject(str);
				CommentUserInfo ret = new CommentUserInfo();
				ret.user_name = json.optString("user_name");
				ret.nick_name = json.optString("nick_name");
				ret.img_url = json.optString("img_url");
				return ret;
			} catch (JSONException e) {
				return null;
			}
		}
		
		/**
		 * Prefers the nickname and falls back to the user name when the nickname is null or empty.
		 */
		public String getName() {
			if (!TextUtils.isEmpty(nick_name)) {
				return nick_name;
			} else {
				return user_name;
			}
		}
	}

	public JSONObject orgObj;
	public JSONObject getOrgJson() {
		return orgObj;
	}

	@Override
	public boolean equals(Object o) {
		try {
			if (o instanceof InfoCommentData) {
				InfoCommentData data = (InfoCommentData)o;
				// Compares ids only; if this id is null the exception is caught and Object
				// identity decides instead.
				return id.equals(data.id);
			}

		} catch (Exception e) {}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}
}
