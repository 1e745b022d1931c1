// Stand-in for KT's olleh market API reply (see KTInAppActivity).
package com.kt.olleh.inapp.net;

public class Response
{
}
