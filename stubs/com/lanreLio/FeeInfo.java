package com.lanreLio;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game pay framework's fee table (the host, not part of this project).
 * The table is an XML asset: {@code <feedata><item id="1" price="600" code="..." desc="..."/></feedata>}.
 */
public class FeeInfo {
	private final List<FeeItem> mItems = new ArrayList<FeeItem>();

	public static FeeInfo parse(InputStream in) throws Exception {
		FeeInfo info = new FeeInfo();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				info.mItems.add(new FeeItem(Integer.parseInt(parser.getAttributeValue(null, "id")),
						Integer.parseInt(parser.getAttributeValue(null, "price")),
						parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "desc")));
			}
		}
		return info;
	}

	/** The item with this id and this price, or null. */
	public FeeItem getFeeItem(int payId, int payPrice) {
		for (FeeItem item : mItems) {
			if (item.mId == payId && item.mPrice == payPrice)
				return item;
		}
		return null;
	}

	public static class FeeItem {
		private final int mId;
		private final int mPrice;
		private final String mCode;
		private final String mDesc;

		public FeeItem(int id, int price, String code, String desc) {
			mId = id;
			mPrice = price;
			mCode = code;
			mDesc = desc;
		}

		public String getCode() {
			return mCode;
		}

		public String getDesc() {
			return mDesc;
		}
	}
}
