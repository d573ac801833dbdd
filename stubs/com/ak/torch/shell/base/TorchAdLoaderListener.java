// Stand-in for the Torch ad SDK's com.ak.torch.shell.base.TorchAdLoaderListener (not served by any
// registry): the result of a native ad load.
package com.ak.torch.shell.base;

import java.util.List;

public interface TorchAdLoaderListener<T> {
    void onAdLoadSuccess(List<T> ads);

    void onAdLoadFailed(int code, String message);
}
