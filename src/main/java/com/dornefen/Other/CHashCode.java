/*
 * Wraps one int so that two instances are equal, and hash alike, exactly when their stored values
 * match.
 */
package com.dornefen.Other;

public class CHashCode {
    public int hashcode;

    public CHashCode() {
    }

    public CHashCode(int hashcode) {
        this.hashcode = hashcode;
    }

    /**
     * 判断两个此类对象是否相等
     *
     * @param obj CHashCode类对象
     * @return true（hashcode相等）/false（hashcode不相等）
     */
    @Override
    public boolean equals(Object obj) {


        // A null argument fails instanceof and yields false; subclass instances with the same
        // value count as equal.
        return (obj instanceof CHashCode) && ((CHashCode) obj).hashcode == this.hashcode;
    }

    @Override
    public int hashCode() {
        return hashcode;
    }
}
