/*
 * Sorts strings by String.compareTo, which compares UTF-16 code units, so uppercase letters sort
 * before lowercase ones.
 */
package com.baidu.android.pay.cache.impl;

import java.util.Comparator;

/** 
 * RequestParamsBuilder内部辅助类，string在md5的时候，顺序要对。
 * 
 */
class StringOrderComparator implements Comparator{

    public int compareStrings(String str1, String str2){
        
        return str1.compareTo(str2);
    }
    
    public int compare(Object o1, Object o2){
        
        return compareStrings((String) o1, (String) o2);
    }
}
