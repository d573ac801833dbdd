/*
 * Parses an HTTP response header held in a char buffer into a status code and an ordered list of
 * key/value fields, then derives typed values such as content length, byte range, keep-alive,
 * redirect location and encodings. ParseHttpHeader is the entry point: it finds the blank line
 * ending the header, resets state while keeping the request host, parses the status line and each
 * field line, then UpdateHttpValue fills the derived values. SetRequestHost should be called
 * before parsing so a relative Location can be made absolute. A Cookie field with two named
 * entries can supply a key string and a Base64-encoded range header whose values override those
 * from Content-Range.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.Base64;
import com.qihoo.pdown.uitls.QHLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class CHttpHeader {
	private static final char _HTTP_CHAR_SLASH = '/';
	private static final char _HTTP_CHAR_MINUS = '-';
	private static final char _HTTP_CHAR_SPACE = ' ';

	private static final String _HTTP_STR_CRLF = "\r\n";
	private static final String _HTTP_STR_EOF = "\r\n\r\n";
	private static final String _HTTP_FIELD_CONTENT_LENGTH = "Content-Length";
	private static final String _HTTP_FIELD_CONNECTION = "Connection";
	private static final String _HTTP_FIELD_KEEPALIVE = "Keep-Alive";
	private static final String _HTTP_FIELD_LASTMODIFIED = "Last-Modified";
	private static final String _HTTP_FIELD_CONTENT_RANGE = "Content-Range";

	private static final String _HTTP_FIELD_SERVER = "Server";
	private static final String _HTTP_FIELD_CONTENT_TYPE = "Content-Type";
	private static final String _HTTP_FIELD_LOCATION = "Location";
	private static final String _HTTP_FIELD_TRANSFER_ENCODING = "Transfer-Encoding";
	private static final String _HTTP_FIELD_CONTENT_ENCODING = "Content-Encoding";
	private static final String _HTTP_FIELD_COOKIE = "Cookie";

	/**
	 * Set only after the header terminator is found and the status line parses; stays false while
	 * more data is needed.
	 */
	private boolean m_bCompleteHeader = false;
	/**
	 * Offset just past the terminating CRLFCRLF, i.e. where the body starts in the receive buffer.
	 */
	private int m_nHeaderLength;
	private int m_nStatusCode;
	private boolean m_bHaveContentLength;
	private boolean m_bHaveContentRange;
	/**
	 * Filled from Content-Length, then replaced by the total after the slash in Content-Range or
	 * in the cookie range when those are present.
	 */
	private long m_uContentLength;
	// header fields as key/value pairs
	private Vector<Cpair> m_vecHeaderField = new Vector<Cpair>();
	private boolean m_bKeepAlive;
	private long m_uRangeFrom;// range start
	private long m_uRangeTo;// range end
	private String m_strLastModified;
	private String m_strContentType;
	private String m_strServer;
	private String m_strLocation;
	private String m_strConnection;
	private String m_strTransferCoding;

	private String m_strCookie;
	private String m_strKeyString;
	private String m_strContentEncoding;
	private String m_strRequestHost;

	public boolean Init() {
		return false;
	}

	public boolean Release() {
		return false;
	}

	public boolean IsCompleteHeader() {
		return m_bCompleteHeader;
	}

	/**
	 * Returns true both when the header is still incomplete (state untouched) and when it parsed,
	 * so callers must check IsCompleteHeader to tell them apart; false means a malformed status or
	 * field line.
	 */
	public boolean ParseHttpHeader(char[] cRecvBuff, int length) {
		boolean bFindCRLF = false;
		int i = 0, aa;
		int nHeaderLength = 0;
		for (i = 0; i < length; i++) {
			// Stops four characters before the end so i + 3 stays in range; with length 10 the
			// last start checked is 6, reading indices 6 to 9.
			if (i > (length - 4))
				break;
			if ((cRecvBuff[i] == '\r') && (cRecvBuff[i + 1] == '\n')
					&& (cRecvBuff[i + 2] == '\r') && (cRecvBuff[i + 3] == '\n')) {
				bFindCRLF = true;
				nHeaderLength = i + 4;
				break;
			}
		}

		if (!bFindCRLF)// header not complete yet, more data needed
		{
			return true;
		}

		// ResetValue also clears the request host, so it is saved here and put back afterwards for
		// Location handling.
		String strRequestHost = this.m_strRequestHost;

		ResetValue();

		this.m_strRequestHost = strRequestHost;

		String szHdrBuff = new String(cRecvBuff);

		// the first line must be the HTTP status line
		String sz[] = szHdrBuff.split(_HTTP_STR_CRLF, 2);
		if (sz.length != 2)
			return false;
		if (!ParseHttpStatus(sz[0]))
			return false;
		String szFieldBuff;

		// The first piece is the header text before the blank line, status line included.
		String sz2[] = szHdrBuff.split(_HTTP_STR_EOF);
		if (sz2.length > 0) {
			m_bCompleteHeader = true;
			m_nHeaderLength = nHeaderLength;
		}

		szFieldBuff = sz2[0];
		String szLine[] = szFieldBuff.split(_HTTP_STR_CRLF);
		// Index 0 is the status line, so fields start at 1; any field line without a colon fails
		// the whole parse.
		for (aa = 1; aa < szLine.length; aa++) {
			if (!ParseHttpField(szLine[aa]))
				return false;
		}

		m_bCompleteHeader = true;
		m_nHeaderLength = nHeaderLength;
		UpdateHttpValue();
		return true;
	}

	private boolean ParseHttpField(String szLine) {
		String sz[] = szLine.split(":", 2);
		if (sz.length != 2)
			return false;

		String szKey = sz[0];
		String szValue = sz[1];
		Cpair cp = new Cpair();
		cp.Key = szKey.trim();
		cp.Value = szValue.trim();

		// Duplicate keys are all kept in arrival order; lookups later decide whether the first or
		// every copy is used.
		m_vecHeaderField.addElement(cp);
		return true;
	}

	private boolean ParseHttpStatus(String szStatus) {
		// Requires at least the length of "HTTP/1.1" and an "HTTP/" prefix in any case.
		if (szStatus.length() < "HTTP/1.1".length())
			return false;
		if (!szStatus.toUpperCase().startsWith("HTTP/"))
			return false;
		int index = szStatus.indexOf(" ");
		if (index == -1)
			return false;
		szStatus = szStatus.substring(index);

		StringBuffer st = new StringBuffer();
		char[] cc = szStatus.toCharArray();
		// Digits are collected, commas skipped, and the first other character after a digit stops
		// the scan; for " 206 Partial Content" the leading space is ignored and the result is 206.
		for (char c : cc) {
			if (c >= '0' && c <= '9') {
				st.append(c);
			} else if (c != ',' && st.length() != 0) {
				break;
			}
		}
		try {
			m_nStatusCode = Integer.parseInt(st.toString());
		} catch (Exception e) {
			if (Base.openlog) {
				StringWriter out = new StringWriter();
				e.printStackTrace(new PrintWriter(out));
				QHLogger.severe("CHttpHeader ParseHttpStatus error:"
						+ out.toString());
			}

		}

		// A status line with no digits leaves the code at 0 from ResetValue, so this reports
		// failure.
		return m_nStatusCode > 0;
	}

	/**
	 * After a reset the string getters return empty strings rather than null.
	 */
	public void ResetValue() {
		m_bCompleteHeader = false;
		m_nHeaderLength = 0;
		m_nStatusCode = 0;
		m_bHaveContentLength = false;
		m_bHaveContentRange = false;
		m_bKeepAlive = false;
		m_uContentLength = 0;
		m_uRangeFrom = 0;
		m_uRangeTo = 0;
		m_strLastModified = "";
		m_strContentType = "";
		m_strServer = "";
		m_strLocation = "";
		m_strConnection = "";
		m_vecHeaderField.clear();
		m_strTransferCoding = "";
		m_strContentEncoding = "";
		m_strCookie = "";
		m_strKeyString = "";

		m_strRequestHost = "";
	}

	private boolean UpdateHttpValue() {
		int nIndex;
		String szValue[] = new String[1];

		// GetFieldValue leaves szValue unchanged when the key is absent, so one array is reused
		// safely because every read is guarded by its return value.
		if (GetFieldValue(_HTTP_FIELD_CONTENT_LENGTH, szValue)) {
			// A non-numeric Content-Length is treated as if the field were missing.
			try {
				m_uContentLength = Long.parseLong(szValue[0]);
				m_bHaveContentLength = true;
			} catch (NumberFormatException e) {
				m_uContentLength = 0;
				m_bHaveContentLength = false;
			}
		} else {
			m_uContentLength = 0;
			m_bHaveContentLength = false;
		}

		if (GetFieldValue(_HTTP_FIELD_CONNECTION, szValue)) {
			m_strConnection = szValue[0];
			// Only an exact case-insensitive match counts, so a list such as "keep-alive, Upgrade"
			// leaves keep-alive off.
			if (szValue[0].equalsIgnoreCase(_HTTP_FIELD_KEEPALIVE))
				m_bKeepAlive = true;
			else
				m_bKeepAlive = false;
		}

		if (GetFieldValue(_HTTP_FIELD_CONTENT_RANGE, szValue)) {
			String szFrom = null;
			String szTo = null;
			String szLength = null;

			// For "bytes 100-199/1000" the slash gives the total "1000"; with no slash, or a slash
			// at the end, nIndex becomes the string length so the end value runs to the end.
			if (((nIndex = szValue[0].lastIndexOf(_HTTP_CHAR_SLASH)) != -1)
					&& (nIndex < (szValue[0].length() - 1))) {
				szLength = szValue[0].substring((nIndex + 1),
						(szValue[0].length() - 0));
			} else
				nIndex = szValue[0].length();

			int nStart = szValue[0].indexOf(_HTTP_CHAR_SPACE);
			int nEnd = 0;
			if ((nEnd = szValue[0].indexOf(_HTTP_CHAR_MINUS, nStart))
					!= -1) {
				// Continuing the example, the first space is at 5 and the minus at 9, so the start
				// text is " 100" and the end text between 10 and the slash is "199".
				szFrom = szValue[0].substring(nStart, nEnd);
				int nBytesIndex = szFrom.indexOf("bytes");
				// Removes a "bytes" word left in the start text so only the number is parsed.
				if(nBytesIndex != -1){
					szFrom = szFrom.substring(nBytesIndex + "bytes".length());
				}
				nEnd++;

				if (nEnd < nIndex)
					szTo = szValue[0].substring(nEnd, nIndex);
			}

			// A total from Content-Range replaces any Content-Length value set above.
			if (szLength != null) {
				m_uContentLength = Long.parseLong(szLength.trim());
				m_bHaveContentLength = true;
			} else {
				m_bHaveContentLength = false;
			}

			if ((szFrom != null) && (szTo != null)) {
				m_uRangeFrom = Long.parseLong(szFrom.trim());
				m_uRangeTo = Long.parseLong(szTo.trim());

				m_bHaveContentRange = true;
			} else {
				m_bHaveContentRange = false;
			}
		}

		if (GetFieldValue(_HTTP_FIELD_LASTMODIFIED, szValue)) {
			m_strLastModified = szValue[0];
		}

		if (GetFieldValue(_HTTP_FIELD_LOCATION, szValue)) {
			// Anything from "#" on is dropped from the redirect target.
			nIndex = szValue[0].indexOf("#");

			if (nIndex != -1) {
				m_strLocation = szValue[0].substring(0, nIndex);
			} else {
				m_strLocation = szValue[0];
			}

			String szLowerLocation = m_strLocation.toLowerCase();

			// a relative location is made absolute with the request host
			if (!(szLowerLocation.startsWith("http:")
					|| szLowerLocation.startsWith("https:"))) {
				if (!m_strLocation.startsWith("/")) {
					m_strLocation = "/" + m_strLocation;
				}
				m_strLocation = "http://" + m_strRequestHost + m_strLocation;
			}
		}

		if (GetFieldValue(_HTTP_FIELD_SERVER, szValue)) {
			m_strServer = szValue[0];
		}

		if (GetFieldValue(_HTTP_FIELD_CONTENT_TYPE, szValue)) {
			m_strContentType = szValue[0];
		}
		if (GetFieldValue(_HTTP_FIELD_TRANSFER_ENCODING, szValue)) {
			m_strTransferCoding = szValue[0];
			// Lowercased so callers can compare against lowercase tokens.
			m_strTransferCoding = m_strTransferCoding.toLowerCase();
		}
		if (GetFieldValue(_HTTP_FIELD_CONTENT_ENCODING, szValue)) {
			m_strContentEncoding = szValue[0];
			m_strContentEncoding = m_strContentEncoding.toLowerCase();
		}
		// Only the first Cookie field is read.
		if (GetFieldValue(_HTTP_FIELD_COOKIE, szValue)) {
			m_strCookie = szValue[0];

			// Parse cookie
			ParseCookie();
		}

		return true;
	}

	/**
	 * Each of the two named entries is taken from its name up to the next ";", so an entry with no
	 * trailing semicolon is not found and the method returns false with earlier values left as
	 * they were.
	 */
	boolean ParseCookie() {
		int nIndex;
		String strCookie = m_strCookie;

		String strPrefix = "PTDPCRIOP=";
		String strSuffix = ";";

		String strCookieValue = m_strCookie;

		int nPrefixIndex = strCookieValue.indexOf(strPrefix);

		if (nPrefixIndex == -1) {
			return false;
		}

		strCookieValue = strCookieValue.substring(nPrefixIndex
				+ strPrefix.length());

		int nSuffixIndex = strCookieValue.indexOf(strSuffix);

		if (nSuffixIndex == -1) {
			return false;
		}

		strCookieValue = strCookieValue.substring(0, nSuffixIndex);

		strPrefix = "OSQPXKZXC=";
		strSuffix = ";";

		String strKeyValue = strCookie;

		nPrefixIndex = strKeyValue.indexOf(strPrefix);

		if (nPrefixIndex == -1) {
			return false;
		}

		strKeyValue = strKeyValue.substring(nPrefixIndex + strPrefix.length());

		nSuffixIndex = strKeyValue.indexOf(strSuffix);

		if (nSuffixIndex == -1) {
			return false;
		}

		strKeyValue = strKeyValue.substring(0, nSuffixIndex);
		// The key string is stored before decoding, so it stays set even if the range part fails.
		m_strKeyString = strKeyValue;

		// the cookie value is a Base64 encoded range header
		byte[] baData = null;

		try {
			baData = Base64.decode(strCookieValue);
		} catch (UnsupportedEncodingException e) {
			if (Base.openlog) {
				StringWriter out = new StringWriter();
				e.printStackTrace(new PrintWriter(out));
				QHLogger.severe("Base64.decode exception!" + out.toString());
			}
		}

		if (baData == null) {
			return false;
		}

		// The decoded text must contain "Content-Range: " followed by a range in the same form as
		// the header field.
		String strRangeHeader = new String(baData);

		strPrefix = "Content-Range: ";

		nPrefixIndex = strRangeHeader.indexOf(strPrefix);

		if (nPrefixIndex == -1) {
			return false;
		}

		strRangeHeader = strRangeHeader.substring(nPrefixIndex
				+ strPrefix.length());

		// Parsed as in UpdateHttpValue but without the "bytes" removal; the results overwrite the
		// values taken from the real Content-Range field.
		String szFrom = null;
		String szTo = null;
		String szLength = null;

		if (((nIndex = strRangeHeader.lastIndexOf(_HTTP_CHAR_SLASH)) != -1)
				&& (nIndex < (strRangeHeader.length() - 1))) {
			szLength = strRangeHeader.substring(nIndex + 1);
		} else
			nIndex = strRangeHeader.length();

		int nStart = strRangeHeader.indexOf(_HTTP_CHAR_SPACE);
		int nEnd = 0;
		if ((nEnd = strRangeHeader.indexOf(_HTTP_CHAR_MINUS, nStart)) != -1) {
			szFrom = strRangeHeader.substring(nStart, nEnd);
			nEnd++;

			if (nEnd < nIndex)
				szTo = strRangeHeader.substring(nEnd, nIndex);
		}

		if (szLength != null) {
			m_uContentLength = Long.parseLong(szLength.trim());
			m_bHaveContentLength = true;
		} else {
			m_bHaveContentLength = false;
		}

		if ((szFrom != null) && (szTo != null)) {
			m_uRangeFrom = Long.parseLong(szFrom.trim());
			m_uRangeTo = Long.parseLong(szTo.trim());

			m_bHaveContentRange = true;
		} else {
			m_bHaveContentRange = false;
		}

		return true;
	}

	/**
	 * Case-insensitive lookup returning the first match through szValue[0], used as an out
	 * parameter.
	 */
	private boolean GetFieldValue(String szKey, String[] szValue) {
		for (int i = 0; i < m_vecHeaderField.size(); i++) {
			Cpair cp = m_vecHeaderField.elementAt(i);
			if (szKey.equalsIgnoreCase(cp.Key)) {
				szValue[0] = cp.Value;
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins every matching value with ";", e.g. values "a=1" and "b=2" give "a=1;b=2"; a non-null
	 * szValue[0] on entry has the first value appended to it with no separator.
	 */
	public boolean GetFieldValues(String szKey, String[] szValue) {
		String cp1;
		boolean bFound = false;
		Cpair cp;

		for (int i = 0; i < m_vecHeaderField.size(); i++) {
			cp = m_vecHeaderField.elementAt(i);
			if (szKey.equalsIgnoreCase(cp.Key)) {
				if (bFound) {
					cp1 = szValue[0];
					cp1 += ";";
					szValue[0] = cp1;
				}

				if (szValue[0] == null) {
					szValue[0] = cp.Value;
				} else {
					cp1 = szValue[0];
					cp1 += cp.Value;
					szValue[0] = cp1;
				}

				bFound = true;
			}
		}

		return bFound;
	}

	public void SetRequestHost(String strRequestHost) {
		m_strRequestHost = strRequestHost;
	}

	/**
	 * True when any copy of the key has a whole value equal to szValue, ignoring case; partial
	 * matches inside a list do not count.
	 */
	public boolean IsFieldValueExist(String szKey, String szValue) {
		for (int i = 0; i < m_vecHeaderField.size(); i++) {
			Cpair cp = m_vecHeaderField.elementAt(i);
			if (szKey.equalsIgnoreCase(cp.Key)) {
				if (szValue.equalsIgnoreCase(cp.Value)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean IsKeepAlive() {
		return m_bKeepAlive;
	}

	public boolean HaveContentLength() {
		return m_bHaveContentLength;
	}

	public long GetRangeFrom() {
		return m_uRangeFrom;
	}

	public long GetRangeTo() {
		return m_uRangeTo;
	}

	public long GetContentLength() {
		return m_uContentLength;
	}

	public String GetLastModifiedString() {
		return m_strLastModified;
	}

	public String GetContentTypeString() {
		return m_strContentType;
	}

	public String GetLocationString() {
		return m_strLocation;
	}

	public String GetTransferCodingString() {
		return m_strTransferCoding;
	}

	public String GetContentEncoding() {
		return m_strContentEncoding;
	}

	/**
	 * Zero until a complete header has been parsed.
	 */
	public int GetHeaderLength() {
		return m_nHeaderLength;
	}

	public int GetStatusCode() {
		return m_nStatusCode;
	}

	public boolean HaveContentRange() {
		return m_bHaveContentRange;
	}

	public String GetCookieString() {
		return m_strCookie;
	}

	public String GetKeyString() {
		return m_strKeyString;
	}
}
