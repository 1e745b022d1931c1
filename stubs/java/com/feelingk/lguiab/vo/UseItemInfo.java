// Stand-in for LG U+'s OZ store item use information (see LguIAPLib).
package com.feelingk.lguiab.vo;

public class UseItemInfo
{
}
