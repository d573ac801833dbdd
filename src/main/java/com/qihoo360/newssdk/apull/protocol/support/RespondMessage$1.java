/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.qihoo360.newssdk.apull.protocol.support;

class RespondMessage$1 {
}
