/*
 * An empty package-private class with no members or behavior.
 */
package com.qihoo360.newssdk.apull.protocol.support;

class RequestMessage$1 {}
