// Stand-in for LG U+'s OZ store product information (see LguIAPLib).
package com.feelingk.lguiab.vo;

public class ProductItemInfo
{
}
