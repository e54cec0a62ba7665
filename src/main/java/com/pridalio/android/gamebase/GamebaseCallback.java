/*
 * Reports the end of an operation that has no result; callers here pass a null exception when it
 * succeeded.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
