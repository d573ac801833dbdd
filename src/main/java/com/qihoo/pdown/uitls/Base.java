/*
 * Shared global state and low-level helpers for a download engine. Mutable static fields hold
 * settings, counters and flags that other classes read and write directly. The helpers cover IPv4
 * address conversion, byte-order packing and unpacking, hex and percent encoding, piece sizing and
 * a table-driven checksum. Only a few methods depend on one another: ipToInt chains
 * ipToBytesByInet into bytesToInt, GetDiskRate forwards to the shared traffic object,
 * UTP_CRC32Buffer fills KeyTable on its first call, and LoadMemFile re-serialises what it reads
 * with toByteArray before checking it with CRC.caluCRC.
 */
package com.qihoo.pdown.uitls;

import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Every member is static, so callers use the class itself and no instance holds any state.
 */
public class Base {

    public static final int HOST_ZONE_ORIGINAL = 0;
    public static final int HOST_ZONE_QUERY = 1;
    /**
     * One past the last zone value, so it evaluates to 2 and can size arrays indexed by zone.
     */
    public static final int HOST_ZONE_BUTT = HOST_ZONE_QUERY+1;

    public static final int P2SP_TASK_TYPE_P2P  = 0x01;
    public static final int P2SP_TASK_TYPE_P2S  = 0x02;
    /**
     * 0x03 is the bitwise OR of the P2P value 0x01 and the P2S value 0x02.
     */
    public static final int P2SP_TASK_TYPE_P2SP  = 0x03;

    public static final int NAT_MODEL_UNKNOWN = 0;
    public static final int NAT_MODEL_GPRS = 1;
    public static final int NAT_MODEL_3G = 2;
    public static final int NAT_MODEL_4G = 3;
    public static final int NAT_MODEL_WIFI = 4;

    /**
     * 16 * 1024 = 16384 bytes; CalcPieceSize also returns this size for small files.
     */
    public static final int PIECEMGR_SLICE_SIZE = 16*1024;

    public static final int TRACKER_SERVER_PORT = 80;

    /**
     * 2000 * 4 * 16 evaluates to 128000, so the server timeout on the next line is 256000 in the
     * same unit.
     */
    public static final int TKRAGT_KEEPALIVE_TIMEOUT = (2000*4*16);
    public static final int TKRAGT_SERVER_TIMEOUT  = (TKRAGT_KEEPALIVE_TIMEOUT*2);
    public static final int DNS_TYPE_TASTMGR = 0x01;
    public static final int DNS_TYPE_NET = 0x02;

    public static final int INVALID_CID = -1;
    public static final int RSV_CID = 0;

    /**
     * FilePath is read only once, while static fields are initialised, to build LogFile, so
     * reassigning it later does not change LogFile.
     */
    public static String FilePath="d:/pdown/";
    public static String LogFile=FilePath+"log.txt";


    public static boolean openlog=false;
    /**
     * Slice state markers: 0 for idle and -1 for finished.
     */
    public static final int  eSliceIdle =0;
    public static final int eSliceFinish = -1;

    /**
     * The volatile fields here and below are shared across threads; volatile makes each write
     * visible to other threads but does not make compound updates such as += atomic.
     */
    public static volatile String MainVersion = "1.0.0.000";  // 主程序版本 miniqiyi 的version
    public static volatile String PdownVersion = "1.1.0.282"; // libqiyi.so 版本
    public static volatile int Android_OSVersion = 18; // 信息上报项需要的版本号
    public static volatile String ExceptionMsg = "";      // 初始化失败或异常处理信息
    public static volatile int    natModel = NAT_MODEL_WIFI;
    public static volatile int MaxConnect = 5;
    public static int    taskTimeout = 60;

    public static int SHA1HashSize = 20;
    /**
     * The value is copied from SHA1HashSize (20) while the class initialises, so a later change to
     * SHA1HashSize is not reflected here.
     */
    public static  int P2P_PEERID_LENGTH     =   SHA1HashSize;
    public static boolean ExitFlag = false;
    public static volatile long utp_current_ms = 0;


    /**FW2**/
    public static volatile int   TaskMgrLoad = 0;
    public static volatile int   DiskMgrLoad = 0;
    public static volatile long  cacheDatasize = 0;
    public static volatile long  writeDatasize = 0;
    public static volatile int MaxTaskDequeSize = 0;
    public static volatile int MaxDiskDequeSize = 0;
    public static volatile long  MaxcacheDatasize = 0;
    public static volatile int   sumTaskNum = 0;
    /**
     * The cast to long comes before the multiplication; the product is 15 * 1024 * 1024 =
     * 15728640.
     */
    public static volatile long cacheSizeLimit = (long)15*1024*1024;
    //等于pdown任务下载累计的有效长度之和，不包含通过后端模块下载的数据量
    public static volatile long sumDownLen = 0;
    //< 上次上报业务运行时间
    public static volatile long msgTimeout = 0;
    //< 上次上报业务运行时间中间值
    public static volatile long msgValue = 0;
    //< TrackerMgr监听的UDP端口
    public static volatile int UdplistenPort = 8082;


    //< OOM状态
    public static volatile int OOMState = 0;
    //< OOM保持状态的时间
    public static volatile long OOMStateTime = 0;

    public static String TRACKER_SERVER_HOST = "tr.p.360.cn";
    public static volatile int TcplistenPort = 8082;
    /**
     * Four bytes, which is exactly one IPv4 address.
     */
    public static byte[] HostByteIP = new byte[4];

    public static long getLocalHosttime = 0;
    public static int WanIP = 0;
    public static int NATtype = 4; //<NAT开放类型， 取值同nat_type_t
    public static int NetworkLimitSpeed = 5*1024;

    public static String[] proxy_url = {"http://203.0.113.1/index.html", "http://203.0.113.2/index.html",
            "http://203.0.113.3/index.html", "http://203.0.113.4/index.html"};

    /**
     * The single Traffic instance that both GetDiskRate overloads query.
     */
    public static Traffic traffic = new Traffic();


    //< 已登记的文件名
    public static Vector<String> vecFileName = new Vector<String>();

    //< peerId
    public static byte[] peerId = new byte[20];

    public static boolean LogInTracker = false;
    public static boolean TrackerSendFail = false;
    public static boolean InetSocketAddressBlock = false;

    /**
     * Compares without failing on null: identical references, including both being null, give
     * true; a null o1 paired with a non-null o2 gives false; otherwise o1.equals(o2) decides.
     */
    static public boolean equals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        if ((o1 != null) && o1.equals(o2)) {
            return true;
        }
        return false;
    }

    /**
     * InetAddress.getByName accepts a literal or a host name, so a name may cause a DNS lookup.
     * The result holds 4 bytes for IPv4 or 16 for IPv6. Any failure is rethrown as
     * IllegalArgumentException.
     */
    public static byte[] ipToBytesByInet(String ipAddress) {
        try {
            return InetAddress.getByName(ipAddress).getAddress();
        } catch (Exception e) {
            throw new IllegalArgumentException(ipAddress + " is invalid IP");
        }
    }

    /**
     * Reads indexes 0 to 3 as a big-endian int. Each byte is masked because Java bytes are signed.
     * For example {192, 168, 1, 2} gives 0xC0A80102, which is negative as an int.
     */
    public static int bytesToInt( byte[] bytes )
    {
        int addr = bytes[3] & 0xFF;
        addr |= ((bytes[2] << 8) & 0xFF00);
        addr |= ((bytes[1] << 16) & 0xFF0000);
        addr |= ((bytes[0] << 24) & 0xFF000000);
        return addr;
    }

    /**
     * Resolves the string and packs its first four bytes big-endian; both resolution errors and a
     * too-short array surface as IllegalArgumentException.
     */
    public static int ipToInt( String ipAddress ) {
        try {
            return bytesToInt(ipToBytesByInet(ipAddress));
        } catch (Exception e) {
            throw new IllegalArgumentException(ipAddress + " is invalid IP");
        }
    }

    public static String intToIp(int i) {
        return (i >> 24 & 0xFF) +
                "." + (i >> 16 & 0xFF) +
                "." + (i >> 8 & 0xFF) +
                "." + (i & 0xFF);

    }

    public static String getLocalIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = sAddr.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // An IPv6 literal may end in "%" plus a zone name, which is cut
                                // off so only the address remains.
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "0.0.0.0";

    }

    /**
     * Builds an InetAddress from four decimal parts without any name lookup. Input that does not
     * match the dotted-quad pattern returns null, and so does a failure from getByAddress, after
     * its stack trace is printed.
     */
    public static InetAddress IPStringtoInetAddress(String IPV4address){
        if(IPV4address.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")){
            String[] IPstrlist = IPV4address.split("\\.");
            byte[] IPbytelist = new byte[4];
            for(int i = 0; i < 4; i++) {
                IPbytelist[i] = (byte) (Integer.parseInt(IPstrlist[i]) & 0xFF);
            }
            try {
                return InetAddress.getByAddress(IPbytelist);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Linear scan using String.equals; its cost grows with the number of registered names.
     */
    public static boolean IsExistFileName(String FileName)
    {
        int nSize = vecFileName.size();
        for(int iIndex = 0; iIndex < nSize; iIndex++){
            if(vecFileName.get(iIndex).equals(FileName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without checking for duplicates and always returns true; a name added twice needs
     * two deletes to be gone.
     */
    public static boolean AddFileName(String fileName)
    {
        vecFileName.add(fileName);
        return true;
    }

    /**
     * Removes only the first matching entry and returns false when none is found.
     */
    public static boolean DeleteFileName(String fileName)
    {
        int nSize = vecFileName.size();
        for(int iIndex = 0; iIndex < nSize; iIndex++){
            if(vecFileName.get(iIndex).equals(fileName)){
                vecFileName.remove(iIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * Wall-clock milliseconds since the epoch, not a monotonic tick, so the value can jump when
     * the system clock changes.
     */
    public static long GetTickCount()
    {
        return System.currentTimeMillis();
    }

    /**
     * Same as the two-argument overload with the current wall-clock time as the sample instant.
     */
    public static int GetDiskRate(int CID) {
        return traffic.GetDownloadRate(CID, System.currentTimeMillis());
    }

    public static int GetDiskRate(int CID, long now)
    {
        return traffic.GetDownloadRate(CID, now);
    }

    /**
     * These four stubs fix rate control as off: both checks return false and both figures return
     * 0.
     */
    public static boolean P2SP_IsDownRateControl() {
        return false;
    }

    public static boolean P2SP_IsUpRateControl() {
        return false;
    }

    public static int P2SP_GetDownAvail () {
        return 0;
    }

    public static int P2SP_GetDownLimit() {
        return 0;
    }

    /**
     * Widens to int and masks the sign extension, so (short)-1 gives 65535.
     */
    public static int Tounsigned( short value) {
        return value&0xFFFF;    // 使用掩码
    }

    /**
     * Reverses the four bytes, so 0x11223344 gives 0x44332211. The top byte uses >>> so the sign
     * bit is not spread. The four terms never overlap, which makes + act like OR.
     */
    public static int htonl(int value) {
        return ( (value & 0x000000FF) << 24) +
                   ( (value & 0x0000FF00) << 8) +
                   ( (value & 0x00FF0000) >> 8) +
                   ( (value & 0xFF000000) >>> 24);
    }

    /*  判断 newTimestamp > old_ts */
    public static boolean wrapping_compare_less( int  newTimestamp, int   old_ts) {
        // Compares by wrapping int differences, so order survives overflow. With new = 5 and old =
        // 3, -2 < 2 gives true. With new = Integer.MIN_VALUE + 1 and old = Integer.MAX_VALUE, the
        // differences wrap to -2 and 2, so a value just past the wrap still counts as newer.
        return old_ts - newTimestamp < newTimestamp - old_ts;
    }

    /**
     * Little-endian: index 0 receives the low byte, so 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] toByteArray(short i){
        byte[] retn = new byte[2];
        for(int cnt=0; cnt<retn.length; cnt++){
            retn[cnt] = new Integer(i & 0xff).byteValue();
            i >>= 8;
        }
        return retn;
    }

//小端
    public static boolean toByteArrayL(byte[] vector, int offset, short i){
        if(vector.length < offset + 2){
            return false;
        }
        for(int cnt=0; cnt<2; cnt++){
            vector[cnt + offset] = new Integer(i & 0xff).byteValue();
            i >>= 8;
        }
        return true;
    }
//大端
    public static boolean toByteArrayB(byte[] vector, int offset, short i){
        if(vector.length < offset + 2){
            return false;
        }
        for(int cnt=0; cnt<2; cnt++){
            vector[1 - cnt + offset] = new Integer(i & 0xff).byteValue();
            i >>= 8;
        }
        return true;
    }

    /**
     * Little-endian, four bytes: 0x11223344 gives {0x44, 0x33, 0x22, 0x11}. LoadMemFile relies on
     * this order when it rebuilds the bytes it checks.
     */
    public static byte[] toByteArray(int i){
        byte[] retn = new byte[4];
        for(int cnt=0; cnt<retn.length; cnt++){
            retn[cnt] = new Integer(i & 0xff).byteValue();
            i >>= 8;
        }
        return retn;
    }

    public static boolean toByteArrayL(byte[] vector, int offset, int i){
        if(vector.length < offset + 4){
            return false;
        }
        for(int cnt=0; cnt<4; cnt++){
            vector[cnt + offset] = new Integer(i & 0xff).byteValue();
            i >>= 8;
        }
        return true;
    }

    /**
     * Writes the most significant byte at offset, matching what byteToInt reads back.
     */
    public static boolean toByteArrayB(byte[] vector, int offset, int i){
        if(vector.length < offset + 4){
            return false;
        }
        for(int cnt=0; cnt<4; cnt++){
            vector[3 - cnt + offset] = new Integer(i & 0xff).byteValue();
            i >>= 8;
        }
        return true;
    }

    /**
     * Little-endian, eight bytes; the mask is 0xffL so the arithmetic stays in long.
     */
    public static byte[] toByteArray(long i){
        byte[] retn = new byte[8];
        for(int cnt=0; cnt<retn.length; cnt++){
            retn[cnt] = new Long(i & 0xffL).byteValue();
            i >>= 8;
        }
        return retn;
    }

    public static boolean toByteArrayL(byte[] vector, int offset, long i){
        if(vector.length < offset + 8){
            return false;
        }
        for(int cnt=0; cnt<8; cnt++){
            vector[cnt + offset] = new Long(i & 0xffL).byteValue();
            i >>= 8;
        }
        return true;
    }

    /**
     * Big-endian, eight bytes; the inverse of byteToLong at the same offset.
     */
    public static boolean toByteArrayB(byte[] vector, int offset, long i){
        if(vector.length < offset + 8){
            return false;
        }
        for(int cnt=0; cnt<8; cnt++){
            vector[7 - cnt + offset] = new Long(i & 0xffL).byteValue();
            i >>= 8;
        }
        return true;
    }

    /**
     * Reads eight big-endian bytes starting at offset; each byte is widened and masked before
     * shifting so sign bits do not leak. The array needs offset + 8 elements.
     */
    public static long byteToLong(final byte[] vector, int offset) {
        return  (((long)vector[7 + offset] & 0xffL) | ((long)vector[6 + offset] & 0xffL) << 8L
                    | ((long)vector[5 + offset] & 0xffL) << 16L | ((long)vector[4 + offset] & 0xffL) << 24L
                    | ((long)vector[3 + offset] & 0xffL) << 32L | ((long)vector[2 + offset] & 0xffL) << 40L
                    | ((long)vector[1 + offset] & 0xffL) << 48L | ((long)vector[0 + offset] & 0xffL) << 56L);
    }

    /**
     * Big-endian read of four bytes: {0x11, 0x22, 0x33, 0x44} gives 0x11223344.
     */
    public static int byteToInt(final byte[] vector, int offset) {
        return (vector[3 + offset]&0xff) | (vector[2 + offset]&0xff) << 8 | (vector[1 + offset]&0xff) << 16 |(vector[0 + offset]&0xff) << 24;
    }

    /**
     * Big-endian read of two bytes; the result is cast to short, so {0xFF, 0xFE} gives -2.
     */
    public static short byteToShort(final byte[] vector, int offset) {
        return (short)((vector[1 + offset]&0xff) | ((vector[0 + offset]&0xff) << 8));
    }


    public static char byteToChar(final byte[] vector, int offset) {
        return (char)vector[offset];
    }
	
	/**
	 * Only characters above 0xFF are percent-encoded; every character from 0x00 to 0xFF, including
	 * space, '%' and '&', is copied as is. Each encoded byte is at least 0x80, so its hex always
	 * has two digits. For example '中' (U+4E2D) becomes "%E4%B8%AD".
	 */
	public static String Utf8URLencode(String text) { 
		StringBuilder result = new StringBuilder(); 
		for (int i = 0; i < text.length(); i++) { 
			char ch = text.charAt(i); 
			if (ch>=0x00 && ch<=0xFF) { 
				result.append(ch); 
			} else { 
				// Starts empty so that a failed getBytes appends nothing for this character.
				byte[] b = new byte[0]; 
				String s = Character.toString(ch);
				// A valid surrogate pair is encoded as one code point and the loop skips its low
				// half; a lone surrogate is encoded by itself.
				if (Character.isHighSurrogate(ch) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) {
					s = text.substring(i, i + 2);
					i++;
				}
				try { 
					b = s.getBytes("UTF-8"); 
				} catch (Exception ex) {} 
				for (int j = 0; j < b.length; j++) { 
					int k = b[j]; 
					// Turns the signed byte into 0 to 255 before formatting it as hex.
					if (k < 0)
						k += 256; 
					result.append(("%"+Integer.toHexString(k).toUpperCase())); 
				} 
			} 
		} 
		return result.toString(); 
	} 
	
    /**
     * Lower-case hex with zero padding: {0x0A, 0xFF} gives "0aff". Null or empty input returns
     * null, not "".
     */
    public static String bytesToHexString(byte[] src){  
        StringBuilder stringBuilder = new StringBuilder("");  
        if (src == null || src.length <= 0) {  
            return null;  
        }  
        for (int i = 0; i < src.length; i++) {  
            int v = src[i] & 0xFF;  
            String hv = Integer.toHexString(v);  
            if (hv.length() < 2) {  
                stringBuilder.append(0);  
            }  
            stringBuilder.append(hv);  
        }  
        return stringBuilder.toString();  
    }
	
	 /**
	  * Upper-cases the string first, so "ab12" and "AB12" both give {0xAB, 0x12}. An odd trailing
	  * character is ignored because the length is halved by integer division. Null or empty input
	  * returns null.
	  */
	 public static byte[] hexStringToBytes(String src) {
	     if (src == null || src.equals("")) {  
	         return null;  
	     }  
	     src = src.toUpperCase();  
	     int i = 0, j = 0;
	     int length = src.length()/2;
	     char[] hexChars = src.toCharArray();  
	     byte[] d = new byte[length];  
	     for (i = 0; i < length; i++) {
	         j = i * 2;  
	         d[i] = (byte) (charToByte(hexChars[j]) << 4 | charToByte(hexChars[j + 1]));  
	     }  
	     return d;  
	 }
	 
	 /**
	  * Returns the character's position in the upper-case digit string, or -1 for a character that
	  * is not a hex digit.
	  */
	 private static byte charToByte(char c) {  
	     return (byte) "0123456789ABCDEF".indexOf(c);
	 }

    /**
     * Picks a power-of-two piece size from 16 KiB to 512 KiB. Files up to 4096 * 512 = 2097152
     * bytes get 16 KiB, and files of 4 GiB or more get 512 KiB. Otherwise the size is 1024 times
     * the highest set bit of floor(sqrt(file_size / 4096)). For 104857600 bytes: 104857600 / 4096
     * = 25600, sqrt is 160, the top bit is 128, so the result is 131072.
     */
    public static int CalcPieceSize(long file_size) {
        int NumberofPiece = 4096;
        int PieceSize = 16 * 1024;
        int size_x = PieceSize;
        int mask = 0x8000;

        if (file_size <= NumberofPiece * 512) return 16 * 1024;
        if (file_size >= 4L * 1024 * 1024 * 1024) return 512 * 1024;
        size_x = (int)Math.sqrt((double)file_size / (double)NumberofPiece);

        // Tests bits 0x1000 down to 0x1 in turn; in the middle range size_x lies between 22 and
        // 1023, so the first hit is 16 to 512 and the 16 KiB default is never left in place.
        for (int i = 3; size_x > 0 && i < 16; i++) {
            if ((size_x & (mask >> i)) > 0) {
                PieceSize = 1024 * (mask >> i);
                break;
            }
        }
        return PieceSize;
    }


    /**
     * Upper-case hex of exactly the first 20 bytes, giving 40 characters; 65 is 'A' and 48 is '0'.
     * The hash needs at least 20 bytes. bytesToHexString gives lower case instead.
     */
    public  static String Hash2Char(byte[] hash) {
        char[] mb = new char[20*2];
        int i = 0;
        int j = 0;

        for(i=0; i<20; i++)
        {
            // The >> sign-extends a negative byte, but the 0x0f mask keeps only the high nibble,
            // so 0xAB still yields 0xA.
            byte byte0 = (byte) (hash[i]>>4&0x0f);

            if(byte0 > 9)
                mb[j++]=(char)(65+byte0-0xa);
            else
                mb[j++]=(char)(48+byte0);

            byte0 = (byte) (hash[i]&0x0f);

            if(byte0 > 9)
                mb[j++]=(char)(65+byte0-0xa);
            else
                mb[j++]=(char)(48+byte0);
        }

        return String.valueOf(mb);
    }


    /**
     * Parses SHA1HashSize * 2 (40) hex characters of either case into hash, two characters per
     * byte. At the first non-hex character it returns silently, leaving earlier bytes written and
     * the rest unchanged. A string shorter than 40 characters throws
     * StringIndexOutOfBoundsException.
     */
    public static void String2Hash(String hashstring, byte[] hash) {
        int i = 0;
        int j = 0;
        char byte0 = 0;

        while(i<SHA1HashSize*2)
        {
            if(hashstring.charAt(i)<= '9' && hashstring.charAt(i)>= '0'){
                // The first character of each pair becomes the high nibble: 'A' gives 10 << 4 =
                // 0xA0, and the second character is then added as the low nibble.
                byte0 = (char) ((hashstring.charAt(i)-'0')<<4);
            }else if(hashstring.charAt(i)<= 'F' && hashstring.charAt(i)>= 'A'){
                byte0 = (char) (((hashstring.charAt(i)-'A')+10)<<4);
            }else if(hashstring.charAt(i)<= 'f' && hashstring.charAt(i)>= 'a'){
                byte0 = (char) (((hashstring.charAt(i)-'a')+10)<<4);
            }else{
                return;
            }
            i++;

            if(hashstring.charAt(i)<='9' && hashstring.charAt(i)>='0'){
                byte0 += (hashstring.charAt(i)-'0');
            }else if(hashstring.charAt(i)<='F' && hashstring.charAt(i)>='A')
            {
                byte0 += (hashstring.charAt(i)-'A')+10;
            }else if(hashstring.charAt(i)<='f' && hashstring.charAt(i)>='a')
            {
                byte0 += (hashstring.charAt(i)-'a')+10;
            }else
                return;

            i++;
            hash[j++]=(byte)byte0;
        }
    }

    /**
     * 256 entries, read by InitCRCTable in reverse order (index 255 - i).
     */
    static int crc16_tab[] = {
            0x0000, 0x1189, 0x2312, 0x329B, 0x4624, 0x57AD, 0x6536, 0x74BF,
            0x8C48, 0x9DC1, 0xAF5A, 0xBED3, 0xCA6C, 0xDBE5, 0xE97E, 0xF8F7,
            0x1081, 0x0108, 0x3393, 0x221A, 0x56A5, 0x472C, 0x75B7, 0x643E,
            0x9CC9, 0x8D40, 0xBFDB, 0xAE52, 0xDAED, 0xCB64, 0xF9FF, 0xE876,
            0x2102, 0x308B, 0x0210, 0x1399, 0x6726, 0x76AF, 0x4434, 0x55BD,
            0xAD4A, 0xBCC3, 0x8E58, 0x9FD1, 0xEB6E, 0xFAE7, 0xC87C, 0xD9F5,
            0x3183, 0x200A, 0x1291, 0x0318, 0x77A7, 0x662E, 0x54B5, 0x453C,
            0xBDCB, 0xAC42, 0x9ED9, 0x8F50, 0xFBEF, 0xEA66, 0xD8FD, 0xC974,
            0x4204, 0x538D, 0x6116, 0x709F, 0x0420, 0x15A9, 0x2732, 0x36BB,
            0xCE4C, 0xDFC5, 0xED5E, 0xFCD7, 0x8868, 0x99E1, 0xAB7A, 0xBAF3,
            0x5285, 0x430C, 0x7197, 0x601E, 0x14A1, 0x0528, 0x37B3, 0x263A,
            0xDECD, 0xCF44, 0xFDDF, 0xEC56, 0x98E9, 0x8960, 0xBBFB, 0xAA72,
            0x6306, 0x728F, 0x4014, 0x519D, 0x2522, 0x34AB, 0x0630, 0x17B9,
            0xEF4E, 0xFEC7, 0xCC5C, 0xDDD5, 0xA96A, 0xB8E3, 0x8A78, 0x9BF1,
            0x7387, 0x620E, 0x5095, 0x411C, 0x35A3, 0x242A, 0x16B1, 0x0738,
            0xFFCF, 0xEE46, 0xDCDD, 0xCD54, 0xB9EB, 0xA862, 0x9AF9, 0x8B70,
            0x8408, 0x9581, 0xA71A, 0xB693, 0xC22C, 0xD3A5, 0xE13E, 0xF0B7,
            0x0840, 0x19C9, 0x2B52, 0x3ADB, 0x4E64, 0x5FED, 0x6D76, 0x7CFF,
            0x9489, 0x8500, 0xB79B, 0xA612, 0xD2AD, 0xC324, 0xF1BF, 0xE036,
            0x18C1, 0x0948, 0x3BD3, 0x2A5A, 0x5EE5, 0x4F6C, 0x7DF7, 0x6C7E,
            0xA50A, 0xB483, 0x8618, 0x9791, 0xE32E, 0xF2A7, 0xC03C, 0xD1B5,
            0x2942, 0x38CB, 0x0A50, 0x1BD9, 0x6F66, 0x7EEF, 0x4C74, 0x5DFD,
            0xB58B, 0xA402, 0x9699, 0x8710, 0xF3AF, 0xE226, 0xD0BD, 0xC134,
            0x39C3, 0x284A, 0x1AD1, 0x0B58, 0x7FE7, 0x6E6E, 0x5CF5, 0x4D7C,
            0xC60C, 0xD785, 0xE51E, 0xF497, 0x8028, 0x91A1, 0xA33A, 0xB2B3,
            0x4A44, 0x5BCD, 0x6956, 0x78DF, 0x0C60, 0x1DE9, 0x2F72, 0x3EFB,
            0xD68D, 0xC704, 0xF59F, 0xE416, 0x90A9, 0x8120, 0xB3BB, 0xA232,
            0x5AC5, 0x4B4C, 0x79D7, 0x685E, 0x1CE1, 0x0D68, 0x3FF3, 0x2E7A,
            0xE70E, 0xF687, 0xC41C, 0xD595, 0xA12A, 0xB0A3, 0x8238, 0x93B1,
            0x6B46, 0x7ACF, 0x4854, 0x59DD, 0x2D62, 0x3CEB, 0x0E70, 0x1FF9,
            0xF78F, 0xE606, 0xD49D, 0xC514, 0xB1AB, 0xA022, 0x92B9, 0x8330,
            0x7BC7, 0x6A4E, 0x58D5, 0x495C, 0x3DE3, 0x2C6A, 0x1EF1, 0x0F78,
    };

    /**
     * Indexed by the low byte of (data byte XOR crc) in UTP_CRC32Buffer, and by 0 to 255 in
     * InitCRCTable.
     */
    static long crc32_tab[] = {
            0x00000000L, 0x77073096L, 0xEE0E612CL, 0x990951BAL, 0x076DC419L, 0x706AF48FL,
            0xE963A535L, 0x9E6495A3L, 0x0EDB8832L, 0x79DCB8A4L, 0xE0D5E91EL, 0x97D2D988L,
            0x09B64C2BL, 0x7EB17CBDL, 0xE7B82D07L, 0x90BF1D91L, 0x1DB71064L, 0x6AB020F2L,
            0xF3B97148L, 0x84BE41DEL, 0x1ADAD47DL, 0x6DDDE4EBL, 0xF4D4B551L, 0x83D385C7L,
            0x136C9856L, 0x646BA8C0L, 0xFD62F97AL, 0x8A65C9ECL, 0x14015C4FL, 0x63066CD9L,
            0xFA0F3D63L, 0x8D080DF5L, 0x3B6E20C8L, 0x4C69105EL, 0xD56041E4L, 0xA2677172L,
            0x3C03E4D1L, 0x4B04D447L, 0xD20D85FDL, 0xA50AB56BL, 0x35B5A8FAL, 0x42B2986CL,
            0xDBBBC9D6L, 0xACBCF940L, 0x32D86CE3L, 0x45DF5C75L, 0xDCD60DCFL, 0xABD13D59L,
            0x26D930ACL, 0x51DE003AL, 0xC8D75180L, 0xBFD06116L, 0x21B4F4B5L, 0x56B3C423L,
            0xCFBA9599L, 0xB8BDA50FL, 0x2802B89EL, 0x5F058808L, 0xC60CD9B2L, 0xB10BE924L,
            0x2F6F7C87L, 0x58684C11L, 0xC1611DABL, 0xB6662D3DL, 0x76DC4190L, 0x01DB7106L,
            0x98D220BCL, 0xEFD5102AL, 0x71B18589L, 0x06B6B51FL, 0x9FBFE4A5L, 0xE8B8D433L,
            0x7807C9A2L, 0x0F00F934L, 0x9609A88EL, 0xE10E9818L, 0x7F6A0DBBL, 0x086D3D2DL,
            0x91646C97L, 0xE6635C01L, 0x6B6B51F4L, 0x1C6C6162L, 0x856530D8L, 0xF262004EL,
            0x6C0695EDL, 0x1B01A57BL, 0x8208F4C1L, 0xF50FC457L, 0x65B0D9C6L, 0x12B7E950L,
            0x8BBEB8EAL, 0xFCB9887CL, 0x62DD1DDFL, 0x15DA2D49L, 0x8CD37CF3L, 0xFBD44C65L,
            0x4DB26158L, 0x3AB551CEL, 0xA3BC0074L, 0xD4BB30E2L, 0x4ADFA541L, 0x3DD895D7L,
            0xA4D1C46DL, 0xD3D6F4FBL, 0x4369E96AL, 0x346ED9FCL, 0xAD678846L, 0xDA60B8D0L,
            0x44042D73L, 0x33031DE5L, 0xAA0A4C5FL, 0xDD0D7CC9L, 0x5005713CL, 0x270241AAL,
            0xBE0B1010L, 0xC90C2086L, 0x5768B525L, 0x206F85B3L, 0xB966D409L, 0xCE61E49FL,
            0x5EDEF90EL, 0x29D9C998L, 0xB0D09822L, 0xC7D7A8B4L, 0x59B33D17L, 0x2EB40D81L,
            0xB7BD5C3BL, 0xC0BA6CADL, 0xEDB88320L, 0x9ABFB3B6L, 0x03B6E20CL, 0x74B1D29AL,
            0xEAD54739L, 0x9DD277AFL, 0x04DB2615L, 0x73DC1683L, 0xE3630B12L, 0x94643B84L,
            0x0D6D6A3EL, 0x7A6A5AA8L, 0xE40ECF0BL, 0x9309FF9DL, 0x0A00AE27L, 0x7D079EB1L,
            0xF00F9344L, 0x8708A3D2L, 0x1E01F268L, 0x6906C2FEL, 0xF762575DL, 0x806567CBL,
            0x196C3671L, 0x6E6B06E7L, 0xFED41B76L, 0x89D32BE0L, 0x10DA7A5AL, 0x67DD4ACCL,
            0xF9B9DF6FL, 0x8EBEEFF9L, 0x17B7BE43L, 0x60B08ED5L, 0xD6D6A3E8L, 0xA1D1937EL,
            0x38D8C2C4L, 0x4FDFF252L, 0xD1BB67F1L, 0xA6BC5767L, 0x3FB506DDL, 0x48B2364BL,
            0xD80D2BDAL, 0xAF0A1B4CL, 0x36034AF6L, 0x41047A60L, 0xDF60EFC3L, 0xA867DF55L,
            0x316E8EEFL, 0x4669BE79L, 0xCB61B38CL, 0xBC66831AL, 0x256FD2A0L, 0x5268E236L,
            0xCC0C7795L, 0xBB0B4703L, 0x220216B9L, 0x5505262FL, 0xC5BA3BBEL, 0xB2BD0B28L,
            0x2BB45A92L, 0x5CB36A04L, 0xC2D7FFA7L, 0xB5D0CF31L, 0x2CD99E8BL, 0x5BDEAE1DL,
            0x9B64C2B0L, 0xEC63F226L, 0x756AA39CL, 0x026D930AL, 0x9C0906A9L, 0xEB0E363FL,
            0x72076785L, 0x05005713L, 0x95BF4A82L, 0xE2B87A14L, 0x7BB12BAEL, 0x0CB61B38L,
            0x92D28E9BL, 0xE5D5BE0DL, 0x7CDCEFB7L, 0x0BDBDF21L, 0x86D3D2D4L, 0xF1D4E242L,
            0x68DDB3F8L, 0x1FDA836EL, 0x81BE16CDL, 0xF6B9265BL, 0x6FB077E1L, 0x18B74777L,
            0x88085AE6L, 0xFF0F6A70L, 0x66063BCAL, 0x11010B5CL, 0x8F659EFFL, 0xF862AE69L,
            0x616BFFD3L, 0x166CCF45L, 0xA00AE278L, 0xD70DD2EEL, 0x4E048354L, 0x3903B3C2L,
            0xA7672661L, 0xD06016F7L, 0x4969474DL, 0x3E6E77DBL, 0xAED16A4AL, 0xD9D65ADCL,
            0x40DF0B66L, 0x37D83BF0L, 0xA9BCAE53L, 0xDEBB9EC5L, 0x47B2CF7FL, 0x30B5FFE9L,
            0xBDBDF21CL, 0xCABAC28AL, 0x53B39330L, 0x24B4A3A6L, 0xBAD03605L, 0xCDD70693L,
            0x54DE5729L, 0x23D967BFL, 0xB3667A2EL, 0xC4614AB8L, 0x5D681B02L, 0x2A6F2B94L,
            0xB40BBE37L, 0xC30C8EA1L, 0x5A05DF1BL, 0x2D02EF8DL,
    };

    /**
     * 1024 bytes, which holds 256 ints of 4 bytes each, written by InitCRCTable.
     */
    static byte[] KeyTable = new byte[1024];
    /**
     * Set just before the first fill, so later UTP_CRC32Buffer calls skip InitCRCTable.
     */
    static boolean crc_inited=false;

    static void InitCRCTable()
    {
        int i;

        for (i=0;i<256;i++)
        {
            // Adds a crc16_tab entry to a crc32_tab entry shifted right by 8 and keeps the low 32
            // bits; toByteArray then stores the result little-endian at i * 4.
            int v=(int)((long)(crc16_tab[255-i])+(crc32_tab[i]>>8));

            System.arraycopy(toByteArray(v),0, KeyTable, i*4, 4);
        }
    }

    /**
     * Processes one byte per step: XOR with the low byte of crc selects a table entry, and crc
     * shifted right by 8 is XORed with it. It starts from 0xFFFFFFFE and applies no final XOR. A
     * len of 0 returns (int)0xFFFFFFFE = -2. Only the local offset advances; the caller's value is
     * unchanged.
     */
    public static int UTP_CRC32Buffer(byte[] buf, int offset, int len)
    {
        int i;
        long crc=0xFFFFFFFEL;
        long index;
        if (!crc_inited)
        {
            crc_inited=true;
            InitCRCTable();
        }

        for (i=0;i<len;i++)
        {
            index=(buf[offset] &0xff )^(crc&0xFF);
            crc=(crc>>8)^crc32_tab[(int)index];
            offset++;
        }

        // Masking with -1L keeps every bit, and crc never exceeds 32 bits, so the int cast returns
        // the register unchanged in 32-bit form.
        return (int)(crc&(Long.valueOf(-1)));
    }


    /** 解析格式：
     * 类型1:[head][data][crc]
     * 类型2:[head][int][data][crc]
     * @return 0：解析错误，1：类型1，2：类型2
     */
    public static int LoadMemFile(String fullfilename, byte[] buf, int[] sublen, long[] hash) {
        // RandomAccessFile reads the header big-endian: an 8-byte hash, then a 4-byte bit count.
        // The bitmap takes (bits + 7) / 8 bytes and a 4-byte checksum ends the file. A type-1 file
        // is therefore 16 + bitmap bytes long, and a type-2 file has 4 more bytes. With 100 bits
        // the bitmap is 13 bytes and the file is 29 or 33 bytes. buf must hold the whole bitmap.
        int type=0;
        if (buf==null)
        {
            return type;
        }
        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(fullfilename, "r");
            randomFile.seek(0);
            long hash1 = randomFile.readLong();
            int sublen_temp = randomFile.readInt();

            long filelen=randomFile.length();
            // The two layouts are told apart only by total file length; any other length falls
            // through and returns 0.
            if (filelen==16 + (sublen_temp+7)/8) {

                // sublen[0] is written before the checksum is checked, so the caller sees it even
                // when the result is 0.
                sublen[0] = (sublen_temp+7)/8;

                randomFile.read(buf, 0, sublen[0]);
                int crc16 = randomFile.readInt();
                randomFile.close();

                // The checked bytes are everything except the trailing 4-byte checksum. The header
                // is rebuilt with toByteArray, which writes little-endian, so the check covers
                // little-endian copies of the hash and bit count, not the big-endian bytes on
                // disk.
                byte[] data_buf=new byte[(int)(filelen-4)];

                byte[] hash_buf =Base.toByteArray(hash1);
                byte[] len_buf =Base.toByteArray(sublen_temp);

                System.arraycopy(hash_buf, 0, data_buf, 0, 8);
                System.arraycopy(len_buf, 0, data_buf, 8, 4);
                System.arraycopy(buf, 0, data_buf, 12, sublen[0]);

                if (CRC.caluCRC(data_buf) == crc16) {
                    // A hash of zero makes the record invalid even when its checksum matches.
                    if ( hash1 == 0 ) {
                        return type;
                    } else {
                        hash[0] = hash1;
                        return 1;
                    }
                } else {
                    return type;
                }
            } else if (filelen==16+4 + (sublen_temp+7)/8) {

                // The extra int in type 2 sits between the bit count and the bitmap, and it is
                // included in the checksum at bytes 12 to 15.
                int crc32 = randomFile.readInt();
                sublen[0] = (sublen_temp+7)/8;
                randomFile.read(buf, 0, sublen[0]);
                int crc16 = randomFile.readInt();
                randomFile.close();

                byte[] data_buf=new byte[(int)(filelen-4)];
                byte[] hash_buf =Base.toByteArray(hash1);
                byte[] len_buf =Base.toByteArray(sublen_temp);
                byte[] crc32_buf =Base.toByteArray(crc32);

                System.arraycopy(hash_buf, 0, data_buf, 0, 8);
                System.arraycopy(len_buf, 0, data_buf, 8, 4);
                System.arraycopy(crc32_buf, 0, data_buf, 12, 4);
                System.arraycopy(buf, 0, data_buf, 16, sublen[0]);

                if (CRC.caluCRC(data_buf) == crc16) {
                    if ( hash1 == 0 ) {
                        return type;
                    } else {
                        hash[0] = hash1;
                        return 2;
                    }
                } else {
                    return type;
                }
            }
            // Reached only when neither length matches. The finally block closes the file again,
            // and under the Closeable contract a repeated close has no effect.
            randomFile.close();
        } catch (Exception e) {
            if (openlog) {
                StringWriter buffer =
                        new StringWriter();
                PrintWriter writer =
                        new PrintWriter(buffer);
                e.printStackTrace(writer);
            }
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Returns 0 for any exception, such as a missing file, a file too short for its header or
        // a buf too small, and for the unmatched-length case.
        return type;
    }
}
