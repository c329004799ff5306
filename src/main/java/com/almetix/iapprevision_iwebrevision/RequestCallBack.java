/*
 * Declares two operations an implementer must provide: cancelling, with an interrupt flag, and
 * repeating.
 */
package com.almetix.iapprevision_iwebrevision;

public interface RequestCallBack {
    void cancel(boolean interrupt);
    void repeat();

}
