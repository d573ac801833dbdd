// Stand-in for the Torch ad SDK's com.ak.torch.shell.base.TorchAdSpace (not served by any
// registry): what a native ad request asks for - the ad space id, how many ads, which sizes.
package com.ak.torch.shell.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TorchAdSpace {

    private final String mAdSpaceId;
    private int mAdNum = 1;
    private final List<int[]> mAdSizes = new ArrayList<int[]>();

    public TorchAdSpace(String adSpaceId) {
        mAdSpaceId = adSpaceId;
    }

    public TorchAdSpace setAdNum(int adNum) {
        mAdNum = adNum;
        return this;
    }

    public TorchAdSpace addAdSize(int width, int height) {
        mAdSizes.add(new int[]{width, height});
        return this;
    }

    public String getAdSpaceId() {
        return mAdSpaceId;
    }

    public int getAdNum() {
        return mAdNum;
    }

    /** 每项是 {宽, 高}。 */
    public List<int[]> getAdSizes() {
        return Collections.unmodifiableList(mAdSizes);
    }
}
