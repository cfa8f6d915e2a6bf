/*
 * Handles the close of the batch approval page ("wfBillBatchApprovalPage") by reading a JSON
 * return with a "success" flag and a "failList" array. On failure it shows the distinct failure
 * messages, or a generic failure tip when the list is blank. On success it shows a success notice,
 * then refreshes a list view or reloads a bill view by primary key. Empty or null return data does
 * nothing.
 */
package kd.bos.workflow.billapproval.plugin.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.bos.mvc.bill.BillView;
import kd.bos.workflow.engine.WfUtils;

/**
 *  通用单据批量审批页面回调
 *
 */
public class WfBillBatchApprovalPageCloseCallBack implements ICloseCallBack {
    public static final String WFBILLBATCHAPPROVALPAGE = "wfBillBatchApprovalPage";


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        switch (closedCallBackEvent.getActionId()) {
            case WFBILLBATCHAPPROVALPAGE:
                this.wfBillBatchApprovalPageCloseCallBackMethod(closedCallBackEvent);
                break;
            default:
                break;
        }
    }

    private void wfBillBatchApprovalPageCloseCallBackMethod(ClosedCallBackEvent e) {
        String returnData = null == e.getReturnData() ? "" : e.getReturnData().toString();
        if (WfUtils.isNotEmpty(returnData)) {
            JSONObject jsonObject = (JSONObject) JSON.parse(returnData);
            Boolean success = jsonObject.getBoolean("success");
            // A missing "success" key is treated as failure.
            boolean isSuccess = false;
            if(success != null){
                isSuccess = success.booleanValue();
            }
            if (!isSuccess) {
                String failList = jsonObject.getString("failList");
                if (StringUtils.isBlank(failList)) {
                    String tips = ResManager.loadKDString("操作失败。", "ApprovalPageBatchPlugin_2", "bos-wf-feature", new Object[]{});
                    e.getView().showTipNotification(tips, 3000);
                    return;
                }

                JSONArray jsonArray = JSONArray.parseArray(failList);
                // The set drops duplicate messages, so repeated errors for several bills appear
                // once; its iteration order is not the array order.
                Set<String> errorMessages = new HashSet<>(jsonArray.size());
                for (int i = 0; i < jsonArray.size(); i++) {
                    errorMessages.add(jsonArray.get(i).toString());
                }
                // Messages are separated by a tab and newline, e.g. ["A","A","B"] gives two lines.
                String errorMessage = errorMessages.stream().collect(Collectors.joining("\t\n"));
                e.getView().showTipNotification(errorMessage, 3000);
            }
            else {
                String successTips = ResManager.loadKDString("操作成功。", "ApprovalPageBatchPlugin_1", "bos-wf-feature", new Object[]{});
                e.getView().showSuccessNotification(successTips);
                if(e.getView() instanceof IListView){
                    IListView listView = (IListView)e.getView();
                    listView.refresh();
                }else if(e.getView() instanceof BillView && null != e.getView().getModel() && null != e.getView().getModel().getDataEntity()){
                    Object pkValue = e.getView().getModel().getDataEntity().getPkValue();
                    if(null != pkValue){
                        ((BillView)e.getView()).load(pkValue);
                    }
                }
            }
        }
    }
}
