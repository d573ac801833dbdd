/*
 * Parses a comment-count JSON object into two integer totals, returning null for null input and 0
 * for absent keys.
 */
package com.qihoo360.newssdk.comment.model;

import org.json.JSONObject;

public class CommentCountData {
	public int count;
	public int m_count;
	
	public static CommentCountData create(JSONObject json) {
		if (json == null)
			return null;
		
		CommentCountData ret = new CommentCountData();
		ret.count = json.optInt("comments");
		ret.m_count = json.optInt("m_comments");
		return ret;
	}
}
