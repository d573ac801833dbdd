/*
 * Holds the integer policy-type codes that AdPolicy.create compares against, and the SOURCETYPE
 * enum, whose numeric codes are the values stored under source_type in policy JSON.
 */
package com.qihoo360.newssdk.control.policy;

public class PolicyConst {

    public static final int POLICY_TYPE_FIXED = 1;
    public static final int POLICY_TYPE_RANDOM = 2;
    public static final int POLICY_TYPE_BUCKET = 3;
    public static final int POLICY_TYPE_PRIORITY=4;

    public enum SOURCETYPE {
        NEWS(1),
        SSP(2),
        MV(3),
        TT(4),
        GDT(5),
        ADX(6),
        SSP_SPLASH(7),
        GDT_SPLASH(8),
        ADX_SPLASH(9);

        private final int typeCode;


        SOURCETYPE(final int typeCode) {
            this.typeCode = typeCode;
        }

        public int getTypeCode() {
            return typeCode;
        }

        /**
         * Linear search over the nine constants. A code with no match, such as 0 from a missing
         * field, returns null.
         */
        public static SOURCETYPE valueParse(final int value) {
            for (final SOURCETYPE item : SOURCETYPE.values()) {
                if (null != item) {
                    if (item.getTypeCode() == value) {
                        return item;
                    }
                }
            }
            return null;
        }
    }
}
