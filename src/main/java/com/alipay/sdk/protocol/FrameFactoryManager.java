/*
 * Routes frame data through a MiniFrameFactory: convert runs first, then process runs on its
 * result or, when convert returns null, on the original data, and that same object is returned.
 */
package com.alipay.sdk.protocol;

import com.alipay.sdk.exception.AppErrorException;
import com.alipay.sdk.exception.FailOperatingException;
import com.alipay.sdk.exception.NetErrorException;

public class FrameFactoryManager {
    public static FrameData dispatch(FrameData frameData) throws NetErrorException, AppErrorException, FailOperatingException {
        FrameData resolved;
        if (frameData != null) {
            // A new factory is made per call, so no factory state carries over between dispatches.
            MiniFrameFactory miniFrameFactory = new MiniFrameFactory();
            FrameData converted = miniFrameFactory.convert(frameData);
            if (converted == null) {
                resolved = frameData;
            } else {
                resolved = converted;
            }
            miniFrameFactory.process(resolved);
            return resolved;
        }
        // A null frame is reported as an application error instead of reaching the factory.
        throw new AppErrorException(FrameFactoryManager.class, "frame data is null");
    }
}
