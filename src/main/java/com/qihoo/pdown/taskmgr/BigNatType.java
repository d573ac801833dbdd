/*
 * Seven NAT kinds; NatTypeUnknown comes first, for when no kind has been found yet.
 */
package com.qihoo.pdown.taskmgr;

/** NAT 类型，从开放到对称依次变严；Base.NATtype 取同样的序号 */
public enum BigNatType {
    NatTypeUnknown,
    NatTypeOpen,
    NatTypeConeNat,
    NatTypeRestrictedNat,
    NatTypePortRestrictedNat,
    NatTypeSymNat,
    NatTypeSymFirewall
}
