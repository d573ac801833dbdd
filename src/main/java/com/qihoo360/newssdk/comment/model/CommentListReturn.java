/*
 * Turns comment-list JSON responses into one result holding the error code, message, parsed
 * comments and paging counters. create reads a paged response whose comment array and counters sit
 * under a data object. createHot reads a response whose data is the comment array itself and fills
 * the paging fields so the whole list counts as a single page. In both, errno falls back to -1
 * when absent and the list stays null when no array is present.
 */
package com.qihoo360.newssdk.comment.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListReturn {
	public int errno = -1;
	public String message;
	public List<InfoCommentData> commentListData;
	
	public int next;
	public int pages;
	public int total;
	
	public static CommentListReturn create(JSONObject json) {
		if (json == null)
			return null;
		
		CommentListReturn ret = new CommentListReturn();
		ret.errno = json.optInt("errno", -1);
		ret.message = json.optString("message");
		JSONObject dataObj = json.optJSONObject("data");
		if (dataObj != null) {
			JSONArray arrayObj = dataObj.optJSONArray("comments");
			if (arrayObj != null) {
    			ret.commentListData = new ArrayList<InfoCommentData>();
    			for (int i = 0; i < arrayObj.length(); i++) {
    				// optJSONObject yields null for a non-object element and create returns null
    				// for that, so this list can hold null entries.
    				InfoCommentData commentData = InfoCommentData.create(arrayObj.optJSONObject(i));
    				ret.commentListData.add(commentData);
    			}
			}
			
			ret.next = dataObj.optInt("next");
			ret.pages = dataObj.optInt("pages");
			ret.total = dataObj.optInt("total");
		}
		return ret;
	}
	
	public static CommentListReturn createHot(JSONObject json) {
		if (json == null)
			return null;
		
		CommentListReturn ret = new CommentListReturn();
		ret.errno = json.optInt("errno", -1);
		ret.message = json.optString("message");
		JSONArray arrayObj = json.optJSONArray("data");
		if (arrayObj != null) {
			ret.commentListData = new ArrayList<InfoCommentData>();
			for (int i = 0; i < arrayObj.length(); i++) {
				InfoCommentData commentData = InfoCommentData.create(arrayObj.optJSONObject(i));
				ret.commentListData.add(commentData);
			}
			
			// Hot lists are unpaged: a three-element array, for example, gives next 0, pages 1 and
			// total 3.
			ret.next = 0;
			ret.pages = 1;
			ret.total = arrayObj.length();
		}
		return ret;
	}
}
