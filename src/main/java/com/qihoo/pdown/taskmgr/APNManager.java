/*
 * Works out the current network once, in the constructor, as wifi, wap (carrier proxy) or plain
 * net, and stores the APN, proxy host and port for the getters. checkNetworkType reads the active
 * network. Wifi ends there, and any other type goes to checkApn, which reads the preferred APN
 * row. When that row has no proxy, checkApn maps known wap APN names to fixed proxy addresses.
 * updateStateFromNetworkInfo reaches the same result from the network's extra info; it serves as
 * the fallback when the query throws and as the check for an APN that has its own proxy. With no
 * active network every field keeps its default, so getNetType returns 0.
 */
package com.qihoo.pdown.taskmgr;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.qihoo.pdown.uitls.Base;
import com.qihoo.pdown.uitls.QHLogger;

class APNManager
{

    /**
     * Values returned by getNetType; 0 means nothing was determined.
     */
    private static final int NET_TYPE_WIFI = 1;
    private static final int NET_TYPE_WAP = 2;
    private static final int NET_TYPE_NET = 3;

    public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private String mApn = null;
    private String mProxy = null;
    private String mPort = null;
    private boolean mUseProxy = false;
    private int mNetWorkType;

    public APNManager(Context context)
    { 
    	checkNetworkType(context);
    }

    private void checkApn(Context context)
    {
    	Cursor cursor = null;
    	try
    	{
	        cursor = context.getContentResolver().query(PREFERRED_APN_URI, new String[]{ "apn", "proxy", "port" }, null, null, null);
	
	        if (cursor != null) {
	        	// Only the first row is read; an empty cursor leaves every field unchanged.
	        	if (cursor.moveToFirst()) {
	        		mApn = cursor.getString(cursor.getColumnIndex("apn"));
	        		mProxy = cursor.getString(cursor.getColumnIndex("proxy"));
	        		mPort = cursor.getString(cursor.getColumnIndex("port"));
	
	        		if (Base.openlog)
	        			QHLogger.severe("Apn: " + mApn + " , Proxy: " + mProxy
	        					+ " , Port: " + mPort);
	
	        		// The APN name is used only when the row has no proxy; a null APN throws on
	        		// toUpperCase and lands in the catch below.
	        		if (!(mProxy != null && mProxy.length() > 0)) {
	        			String upApn = mApn.toUpperCase();
	        			if (upApn.equals("CMWAP") || upApn.equals("UNIWAP") || upApn.equals("3GWAP")) {
	        				mUseProxy = true;
	        				mProxy = "10.0.0.172";
	            		    mPort = "80";
	            		    mNetWorkType = NET_TYPE_WAP;
	            		    return;
	        			} else if (upApn.equals("CTWAP")) {
	        				mUseProxy = true;
	        				mProxy = "10.0.0.200";
	            		    mPort = "80";
	            		    mNetWorkType = NET_TYPE_WAP;
	            		    return;
	        			} 
	        		}
	        		
	        		// The row has its own proxy and port. updateStateFromNetworkInfo may set the
	        		// type and replace them with the fixed wap values, but its result is ignored
	        		// and the proxy flag is set in any case.
	        		if (mProxy != null && mProxy.length() > 0
	                        && mPort != null && mPort.length() > 0) {
	        		    updateStateFromNetworkInfo(context);
	                    mUseProxy = true;
	                } else {
	                    mUseProxy = false;
	                    mNetWorkType = NET_TYPE_NET;
	                }
	        	}
	        } else {
	            mUseProxy = false;
	        	mNetWorkType = NET_TYPE_NET;
	        }
    	} catch (Exception ex) 
    	{
    		// If the query fails, the result from the network's extra info decides whether a proxy
    		// is used.
    		mUseProxy = updateStateFromNetworkInfo(context);
    	} finally
    	{
    		try{if (cursor != null) cursor.close();}catch(Exception e){};
    	}
    }
    
    private boolean updateStateFromNetworkInfo(Context context) 
    {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    	// Only mobile networks are checked; any other type returns false and leaves the type and
    	// proxy fields as they were.
    	if ("mobile".equalsIgnoreCase(activeNetInfo.getTypeName()))
    	{
    		String extraInfo = activeNetInfo.getExtraInfo();
			if ("cmwap".equalsIgnoreCase(extraInfo)||"3gwap".equalsIgnoreCase(extraInfo)||"uniwap".equalsIgnoreCase(extraInfo)) {
				mNetWorkType = NET_TYPE_WAP;
				mProxy = "10.0.0.172";
				mPort = "80";
				return true;
			} else if ("ctwap".equalsIgnoreCase(extraInfo)) {
				mNetWorkType = NET_TYPE_WAP;
				mProxy = "10.0.0.200";
				mPort = "80";
				return true;
			} else 
			{
				// A mobile network whose extra info names no known wap APN is treated as direct
				// and its proxy fields are not changed.
				mNetWorkType = NET_TYPE_NET;
				return false;
			} 
    	} else 
    	{
    		return false;
    	}
    }

    private void checkNetworkType(Context context)
    {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    	if (activeNetInfo != null)
    	{
    		// The type name is lower-cased, so "WIFI" also matches.
    		String netType = activeNetInfo.getTypeName().toLowerCase();
    		if ("wifi".equals(netType))
    		{
    			mNetWorkType = NET_TYPE_WIFI;
    			mUseProxy = false;
    		} else 
    		{
    			checkApn(context);
    		}
    	} 
    }
	/**
	 * A static method that reads the current network state and does not use any instance's stored
	 * result.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    	if (activeNetInfo != null)
    	{
    		return activeNetInfo.isConnectedOrConnecting();
    	} else 
    		return false;
		
	}

    public String getApn()
    {
        return mApn;
    }
    public String getProxy()
    {
        return mProxy;
    }
    public String getProxyPort()
    {
        return mPort;
    }
    
    public int getNetType()
    {
    	return mNetWorkType;
    }
    
    public boolean isProxyNetwork() {
        return mUseProxy;
    }
}
