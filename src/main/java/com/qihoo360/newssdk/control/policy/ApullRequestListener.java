/*
 * Adapts the Apull request manager's callback to the general template type: each Apull template in
 * the response is wrapped in a TemplateApullProxy, and the wrapped list goes to the abstract
 * onApullResponse that subclasses implement.
 */
package com.qihoo360.newssdk.control.policy;

import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.util.ArrayList;
import java.util.List;

public abstract class ApullRequestListener implements ApullRequestManager.Listener {
    public abstract void onApullResponse(ApullRequestBase request, List<TemplateBase> templateList, int errno);

    @Override
    public void onResponse(ApullRequestBase request, List<ApullTemplateBase> templateBaseList, int errno) {
        // A null response list still yields an empty list, so onApullResponse never receives null;
        // request and errno pass through unchanged.
        List<TemplateBase> list = new ArrayList<TemplateBase>();
        if(null != templateBaseList) {
            for(ApullTemplateBase base : templateBaseList) {
                list.add(new TemplateApullProxy(base));
            }
        }
        onApullResponse(request, list, errno);
    }

}
