/*
 * Keeps a growable byte array as a set of flags, numbered from the most significant bit of byte 0
 * onward. It tests and updates single bits and counts the set ones. Constructors and Clear go
 * through BuildFrom or Expand, which replace m_bits and m_len together. Every query first checks
 * valid(), so an empty field reads as all clear and refuses writes. DoneCount adds up per-byte
 * results from the g_aBitCount table, which the instance initializer at the end fills.
 */
package com.qihoo.pdown.taskmgr;

public class BitField 
{
	/**
	 * Backing storage. After Expand or Reduce it is one byte longer than m_len, but IsSet, Set and
	 * DoneCount only look at the first m_len bytes.
	 */
	private byte[] m_bits;
	/**
	 * Number of bytes in use, not bits; it is zero exactly when m_bits is null.
	 */
	private int m_len;
	public BitField()
	{
		m_bits = null;
		m_len = 0;
	}
	/**
	 * nLen counts bytes, so BitField(3) holds 24 cleared bits; a non-positive nLen leaves the
	 * field empty.
	 */
	public BitField(int nLen)
	{
		m_bits = null;
		m_len = 0;
		if(nLen>0)
			Expand(nLen);
	}
	/**
	 * Copies the bytes rather than keeping lpBits, so later changes to the caller's array do not
	 * show here.
	 */
	public BitField(byte[] lpBits, int nLength)
	{
		m_bits = null;
		m_len = 0;
		BuildFrom(lpBits, nLength);
	}

	private boolean valid()
	{
		return m_bits!=null&&m_len>0;
	}

	/**
	 * Drops the current contents first, so a null array or a non-positive count leaves the field
	 * empty rather than unchanged. lpBits must hold at least nNumBytes bytes, or System.arraycopy
	 * throws IndexOutOfBoundsException.
	 */
	public void BuildFrom(byte[] lpBits, int nNumBytes)
	{
		if(m_bits!=null)
		{
			m_bits = null;
			m_len = 0;
		}
		if(lpBits==null||nNumBytes<=0)
			return;
		m_bits = new byte[nNumBytes];
		System.arraycopy(lpBits,0,m_bits,0,nNumBytes);
		m_len = nNumBytes;
	}

	//访问器
	public boolean IsSet(int nIndex)
	{
		if(!valid())
			return false;
		// Bit n lives in byte n/8 under mask 1<<(7-n%8), most significant bit first: index 10
		// gives byte 1, mask 0x20. Indexes past the last byte read as false instead of throwing.
		int nByteIndex = nIndex/8;
		if(nByteIndex>=m_len)
			return false;
		// The byte is sign-extended to int, but the mask only covers the low eight bits, so bytes
		// with the top bit set still test correctly.
		int nBits = m_bits[nByteIndex];
		int bMask = 1<<(7-nIndex%8);
		return (nBits&bMask)!=0;
	}
	/**
	 * Returns false without changing anything when the field is empty or the byte index reaches
	 * m_len. Otherwise it changes the same bit that IsSet reads.
	 */
	public boolean Set(int nIndex, boolean bSet)
	{
		if(!valid())
			return false;
		int nByteIndex = nIndex/8;
		if(nByteIndex>=m_len)
			return false;
		if(bSet)
			m_bits[nByteIndex] |= 1<<(7-nIndex%8);
		else
			m_bits[nByteIndex] &= ~(1<<(7-nIndex%8));
		return true;
	}
	public boolean Clear(int nIndex)
	{
		return Set(nIndex,false);
	}
	/**
	 * Unlike Clear(int), which zeroes one bit, this releases the whole array, leaving Empty()
	 * true.
	 */
	public void Clear()
	{
		BuildFrom(null,0);
	}
	//空间管理
	//		扩展已分配空间
	//nExtraBytes - 扩展空间的字节数
	public boolean Expand(int nExtraBytes)
	{
		// Growth is in bytes and new bytes are zero, so added bits start clear. Expand(2) on a
		// 3-byte field gives m_len 5 with the first 3 bytes copied; on an empty field it just
		// allocates 2.
		if(nExtraBytes<=0)
			return false;
		if(valid())
			nExtraBytes+=m_len;
		byte[] tmp = new byte[nExtraBytes+1];
		if(valid())
			System.arraycopy(m_bits,0,tmp,0,m_len);
		m_bits = tmp;
		m_len = nExtraBytes;
		return true;
	}
	//缩小空间
	//nReduceBytes - 释放的字节数
	//注意：本函数将保留最前面的数据，nReduceBytes不大于0时改为扩展空间
	public boolean Reduce(int nReduceBytes)
	{
		// A zero or negative count is negated and passed to Expand, so Reduce(-2) grows by 2 bytes
		// and Reduce(0) returns false.
		if(nReduceBytes<=0)
			return Expand(-nReduceBytes);
		if(!valid())
			return true;
		// Computes how many bytes to keep: a 5-byte field reduced by 2 keeps bytes 0..2 and m_len
		// becomes 3. Reducing by 5 or more empties the field through BuildFrom.
		nReduceBytes =  m_len - nReduceBytes;
		if(nReduceBytes>0)
		{
			byte[] newbits = new byte[nReduceBytes+1];
			System.arraycopy(m_bits,0,newbits,0,nReduceBytes);
			m_bits = newbits;
			m_len = nReduceBytes;
		}
		else			
			BuildFrom(null,0);
		return true;
		
	}
	//属性
	public boolean Empty()
	{
		return !valid();
	}
	/**
	 * Hands out the live array, not a copy, so writes through it change this field; it is null
	 * when the field is empty.
	 */
	byte[] BitString()
	{
		return m_bits;
	}
	/**
	 * Length in bytes, equal to m_len, or 0 when empty.
	 */
	public int BitLength()
	{
		return valid()?m_len:0;
	}
	/**
	 * Capacity in bits, eight per byte, so a 3-byte field reports 24.
	 */
	public int BitCount()
	{
		return valid()?m_len*8:0;
	}
	//return set bit counts
	public int DoneCount()
	{
		if(!valid())
			return 0;
		int count =0;
		for(int i=0; i<m_len;++i)
			count += g_aBitCount[m_bits[i]&0xff];
		return count;
	}
	//每个字节值中为1的位数
	byte[] g_aBitCount = new byte[256];
	{
		g_aBitCount[1] = 1;
		g_aBitCount[2] = 1;
		g_aBitCount[3] = 2;
		g_aBitCount[4] = 1;
		g_aBitCount[5] = 2;
		g_aBitCount[6] = 2;
		g_aBitCount[7] = 3;
		g_aBitCount[8] = 1;
		g_aBitCount[9] = 2;
		g_aBitCount[10] = 2;
		g_aBitCount[11] = 3;
		g_aBitCount[12] = 2;
		g_aBitCount[13] = 3;
		g_aBitCount[14] = 3;
		g_aBitCount[15] = 4;
		g_aBitCount[16] = 1;
		g_aBitCount[17] = 2;
		g_aBitCount[18] = 2;
		g_aBitCount[19] = 3;
		g_aBitCount[20] = 2;
		g_aBitCount[21] = 3;
		g_aBitCount[22] = 3;
		g_aBitCount[23] = 4;
		g_aBitCount[24] = 2;
		g_aBitCount[25] = 3;
		g_aBitCount[26] = 3;
		g_aBitCount[27] = 4;
		g_aBitCount[28] = 3;
		g_aBitCount[29] = 4;
		g_aBitCount[30] = 4;
		g_aBitCount[31] = 5;
		g_aBitCount[32] = 1;
		g_aBitCount[33] = 2;
		g_aBitCount[34] = 2;
		g_aBitCount[35] = 3;
		g_aBitCount[36] = 2;
		g_aBitCount[37] = 3;
		g_aBitCount[38] = 3;
		g_aBitCount[39] = 4;
		g_aBitCount[40] = 2;
		g_aBitCount[41] = 3;
		g_aBitCount[42] = 3;
		g_aBitCount[43] = 4;
		g_aBitCount[44] = 3;
		g_aBitCount[45] = 4;
		g_aBitCount[46] = 4;
		g_aBitCount[47] = 5;
		g_aBitCount[48] = 2;
		g_aBitCount[49] = 3;
		g_aBitCount[50] = 3;
		g_aBitCount[51] = 4;
		g_aBitCount[52] = 3;
		g_aBitCount[53] = 4;
		g_aBitCount[54] = 4;
		g_aBitCount[55] = 5;
		g_aBitCount[56] = 3;
		g_aBitCount[57] = 4;
		g_aBitCount[58] = 4;
		g_aBitCount[59] = 5;
		g_aBitCount[60] = 4;
		g_aBitCount[61] = 5;
		g_aBitCount[62] = 5;
		g_aBitCount[63] = 6;
		g_aBitCount[64] = 1;
		g_aBitCount[65] = 2;
		g_aBitCount[66] = 2;
		g_aBitCount[67] = 3;
		g_aBitCount[68] = 2;
		g_aBitCount[69] = 3;
		g_aBitCount[70] = 3;
		g_aBitCount[71] = 4;
		g_aBitCount[72] = 2;
		g_aBitCount[73] = 3;
		g_aBitCount[74] = 3;
		g_aBitCount[75] = 4;
		g_aBitCount[76] = 3;
		g_aBitCount[77] = 4;
		g_aBitCount[78] = 4;
		g_aBitCount[79] = 5;
		g_aBitCount[80] = 2;
		g_aBitCount[81] = 3;
		g_aBitCount[82] = 3;
		g_aBitCount[83] = 4;
		g_aBitCount[84] = 3;
		g_aBitCount[85] = 4;
		g_aBitCount[86] = 4;
		g_aBitCount[87] = 5;
		g_aBitCount[88] = 3;
		g_aBitCount[89] = 4;
		g_aBitCount[90] = 4;
		g_aBitCount[91] = 5;
		g_aBitCount[92] = 4;
		g_aBitCount[93] = 5;
		g_aBitCount[94] = 5;
		g_aBitCount[95] = 6;
		g_aBitCount[96] = 2;
		g_aBitCount[97] = 3;
		g_aBitCount[98] = 3;
		g_aBitCount[99] = 4;
		g_aBitCount[100] = 3;
		g_aBitCount[101] = 4;
		g_aBitCount[102] = 4;
		g_aBitCount[103] = 5;
		g_aBitCount[104] = 3;
		g_aBitCount[105] = 4;
		g_aBitCount[106] = 4;
		g_aBitCount[107] = 5;
		g_aBitCount[108] = 4;
		g_aBitCount[109] = 5;
		g_aBitCount[110] = 5;
		g_aBitCount[111] = 6;
		g_aBitCount[112] = 3;
		g_aBitCount[113] = 4;
		g_aBitCount[114] = 4;
		g_aBitCount[115] = 5;
		g_aBitCount[116] = 4;
		g_aBitCount[117] = 5;
		g_aBitCount[118] = 5;
		g_aBitCount[119] = 6;
		g_aBitCount[120] = 4;
		g_aBitCount[121] = 5;
		g_aBitCount[122] = 5;
		g_aBitCount[123] = 6;
		g_aBitCount[124] = 5;
		g_aBitCount[125] = 6;
		g_aBitCount[126] = 6;
		g_aBitCount[127] = 7;
		g_aBitCount[128] = 1;
		g_aBitCount[129] = 2;
		g_aBitCount[130] = 2;
		g_aBitCount[131] = 3;
		g_aBitCount[132] = 2;
		g_aBitCount[133] = 3;
		g_aBitCount[134] = 3;
		g_aBitCount[135] = 4;
		g_aBitCount[136] = 2;
		g_aBitCount[137] = 3;
		g_aBitCount[138] = 3;
		g_aBitCount[139] = 4;
		g_aBitCount[140] = 3;
		g_aBitCount[141] = 4;
		g_aBitCount[142] = 4;
		g_aBitCount[143] = 5;
		g_aBitCount[144] = 2;
		g_aBitCount[145] = 3;
		g_aBitCount[146] = 3;
		g_aBitCount[147] = 4;
		g_aBitCount[148] = 3;
		g_aBitCount[149] = 4;
		g_aBitCount[150] = 4;
		g_aBitCount[151] = 5;
		g_aBitCount[152] = 3;
		g_aBitCount[153] = 4;
		g_aBitCount[154] = 4;
		g_aBitCount[155] = 5;
		g_aBitCount[156] = 4;
		g_aBitCount[157] = 5;
		g_aBitCount[158] = 5;
		g_aBitCount[159] = 6;
		g_aBitCount[160] = 2;
		g_aBitCount[161] = 3;
		g_aBitCount[162] = 3;
		g_aBitCount[163] = 4;
		g_aBitCount[164] = 3;
		g_aBitCount[165] = 4;
		g_aBitCount[166] = 4;
		g_aBitCount[167] = 5;
		g_aBitCount[168] = 3;
		g_aBitCount[169] = 4;
		g_aBitCount[170] = 4;
		g_aBitCount[171] = 5;
		g_aBitCount[172] = 4;
		g_aBitCount[173] = 5;
		g_aBitCount[174] = 5;
		g_aBitCount[175] = 6;
		g_aBitCount[176] = 3;
		g_aBitCount[177] = 4;
		g_aBitCount[178] = 4;
		g_aBitCount[179] = 5;
		g_aBitCount[180] = 4;
		g_aBitCount[181] = 5;
		g_aBitCount[182] = 5;
		g_aBitCount[183] = 6;
		g_aBitCount[184] = 4;
		g_aBitCount[185] = 5;
		g_aBitCount[186] = 5;
		g_aBitCount[187] = 6;
		g_aBitCount[188] = 5;
		g_aBitCount[189] = 6;
		g_aBitCount[190] = 6;
		g_aBitCount[191] = 7;
		g_aBitCount[192] = 2;
		g_aBitCount[193] = 3;
		g_aBitCount[194] = 3;
		g_aBitCount[195] = 4;
		g_aBitCount[196] = 3;
		g_aBitCount[197] = 4;
		g_aBitCount[198] = 4;
		g_aBitCount[199] = 5;
		g_aBitCount[200] = 3;
		g_aBitCount[201] = 4;
		g_aBitCount[202] = 4;
		g_aBitCount[203] = 5;
		g_aBitCount[204] = 4;
		g_aBitCount[205] = 5;
		g_aBitCount[206] = 5;
		g_aBitCount[207] = 6;
		g_aBitCount[208] = 3;
		g_aBitCount[209] = 4;
		g_aBitCount[210] = 4;
		g_aBitCount[211] = 5;
		g_aBitCount[212] = 4;
		g_aBitCount[213] = 5;
		g_aBitCount[214] = 5;
		g_aBitCount[215] = 6;
		g_aBitCount[216] = 4;
		g_aBitCount[217] = 5;
		g_aBitCount[218] = 5;
		g_aBitCount[219] = 6;
		g_aBitCount[220] = 5;
		g_aBitCount[221] = 6;
		g_aBitCount[222] = 6;
		g_aBitCount[223] = 7;
		g_aBitCount[224] = 3;
		g_aBitCount[225] = 4;
		g_aBitCount[226] = 4;
		g_aBitCount[227] = 5;
		g_aBitCount[228] = 4;
		g_aBitCount[229] = 5;
		g_aBitCount[230] = 5;
		g_aBitCount[231] = 6;
		g_aBitCount[232] = 4;
		g_aBitCount[233] = 5;
		g_aBitCount[234] = 5;
		g_aBitCount[235] = 6;
		g_aBitCount[236] = 5;
		g_aBitCount[237] = 6;
		g_aBitCount[238] = 6;
		g_aBitCount[239] = 7;
		g_aBitCount[240] = 4;
		g_aBitCount[241] = 5;
		g_aBitCount[242] = 5;
		g_aBitCount[243] = 6;
		g_aBitCount[244] = 5;
		g_aBitCount[245] = 6;
		g_aBitCount[246] = 6;
		g_aBitCount[247] = 7;
		g_aBitCount[248] = 5;
		g_aBitCount[249] = 6;
		g_aBitCount[250] = 6;
		g_aBitCount[251] = 7;
		g_aBitCount[252] = 6;
		g_aBitCount[253] = 7;
		g_aBitCount[254] = 7;
		g_aBitCount[255] = 8;
	}
}
