/*
 * Handles the close of the single-bill approval page ("wfBillApprovalPage") by reloading the
 * calling view. A list view is refreshed; a bill view is reloaded by its primary key. If the
 * view's "closefromapprovalpage" param is non-empty, or the view has no show parameter, a list
 * view is refreshed a second time.
 */
package kd.bos.workflow.billapproval.plugin.callback;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.bos.mvc.bill.BillView;
import kd.bos.workflow.engine.WfUtils;

/**
 *  通用审批页面回调
 *
 */
public class WfBillApprovalPageCloseCallBack implements ICloseCallBack {
    public static final String WFABILLAPPROVALPAGE = "wfBillApprovalPage";

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        switch (closedCallBackEvent.getActionId()) {
            case WFABILLAPPROVALPAGE:
                this.wfBillApprovalPageCloseCallBackMethod(closedCallBackEvent);
                break;
            default:
                break;
        }
    }

    private void wfBillApprovalPageCloseCallBackMethod(ClosedCallBackEvent e) {
        IFormView view = e.getView();
        if (view instanceof IListView) {
            ((IListView)view).refresh();
        }else if (view instanceof BillView) {
            Object pkValue = view.getModel().getDataEntity().getPkValue();
            if (null != pkValue) {
                ((BillView)view).load(pkValue);
            }
        }
        FormShowParameter formShowParameter = e.getView().getFormShowParameter();
        if (formShowParameter != null) {
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            // A missing param becomes an empty string, which triggers the early return.
            String closeFromApprovalPage = customParams.get("closefromapprovalpage") == null ? "" : customParams.get("closefromapprovalpage").toString();
            if (WfUtils.isEmpty(closeFromApprovalPage)) {
                return;
            }
        }
        if (e.getView() instanceof IListView) {
            IListView listView = (IListView)e.getView();
            listView.refresh();
        }
    }
}
