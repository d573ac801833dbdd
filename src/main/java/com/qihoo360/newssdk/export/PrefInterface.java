package com.qihoo360.newssdk.export;

import android.content.Context;

/**
 * Newssdk 模块存储交互接口。该接口定义下，默认的读取 SharePreference 和 ProviderUtil
 * 由宿主框架执行。
 * 
 */
public interface PrefInterface {

    /**
     * 保存整型数据信息
     * 
     * @param context
     *            或者此时的上下文信息
     * @param preferenceName
     *            信息所在位置
     * @param defValue
     *            相应的信息
     * @param key
     *            此信息的Key值
     */
    void setInt(Context context, String preferenceName, int defValue, String key);

    /**
     * 获取整型数据信息
     * 
     * @param context
     *            或者此时的上下文信息
     * @param preferenceName
     *            信息所在位置
     * @param value
     *            默认值
     * @param key
     *            此信息的Key值
     * @return 相应的信息值
     */
    int getInt(Context context, String preferenceName, int value, String key);

    /**
     * 保存长整型数据信息
     * 
     * @param context
     *            或者此时的上下文信息
     * @param preferenceName
     *            信息所在位置
     * @param value
     *            相应的信息
     * @param key
     *            此信息的Key值
     */
    void setLong(Context context, String preferenceName, long value, String key);

    /**
     * 获取长整型数据信息
     * 
     * @param context
     *            或者此时的上下文信息
     * @param preferenceName
     *            信息所在位置
     * @param value
     *            默认值
     * @param key
     *            此信息的Key值
     * @return 相应的信息值
     */
    long getLong(Context context, String preferenceName, long value, String key);

    /**
     * 保存浮点型数据信息
     * 
     * @param context
     *            或者此时的上下文信息
     * @param preferenceName
     *            信息所在位置
     * @param value
     *            相应的信息
     * @param key
     *            此信息的Key值
     */
    void setFloat(Context context, String preferenceName, float value, String key);

    /**
     * 获取浮点型数据信息
     * 
     * @param context
     *            或者此时的上下文信息
     * @param preferenceName
     *            信息所在位置
     * @param value
     *            默认值
     * @param key
     *            此信息的Key值
     * @return 相应的信息值
     */
    float getFloat(Context context, String preferenceName, float value, String key);

    /**
     * 保存字符串数据信息
     * 
     * @param context
     *            或者此时的上下文信息
     * @param preferenceName
     *            信息所在位置
     * @param value
     *            相应的信息
     * @param key
     *            此信息的Key值
     */
    void setString(Context context, String preferenceName, String value, String key);

    /**
     * 获取字符串数据信息
     * 
     * @param context
     *            或者此时的上下文信息
     * @param preferenceName
     *            信息所在位置
     * @param value
     *            默认值
     * @param key
     *            此信息的Key值
     * @return 相应的信息值
     */
    String getString(Context context, String preferenceName, String value, String key);

    /**
     * 保存布尔数据信息
     * 
     * @param context
     *            上下文对象
     * @param PreferenceName
     * @param value
     * @param key
     */
    void setBoolean(Context context, String PreferenceName, boolean value, String key);

    /**
     * 获取布尔数据信息
     * 
     * @param context
     *            上下文对象
     * @param PreferenceName
     * @param defValue
     * @param key
     */
    boolean getBoolean(Context context, String PreferenceName, boolean defValue, String key);

    /**
     * 删除 Preference 中的某个 Key
     * 
     * @param context
     * @param PreferenceName
     * @param key
     */
    void removeKey(Context context, String PreferenceName, String key);

    /**
     * 获取 Preference 中所有的 Key
     * 
     * @param context
     * @param PreferenceName
     */
    String[] getKeys(Context context, String PreferenceName);
}
