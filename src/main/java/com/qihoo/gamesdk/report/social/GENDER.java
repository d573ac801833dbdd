package com.qihoo.gamesdk.report.social;

/**
 * Gender stored in PlatformData. It stays null until setGender is called.
 */
public enum GENDER {
    MALE, // male
    FEMALE// female
}
